// Stand-in for AppAuth for Android net.openid.appauth.AuthState (not served by Maven with its dependencies); for the app's azure.AuthStateManager.
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

/** The latest authorization code, access token and error, kept as JSON between runs. */
public class AuthState {
    private String authorizationCode;
    private String accessToken;
    private String error;

    public AuthState() {
    }

    public void update(AuthorizationResponse response, AuthorizationException ex) {
        if (ex != null) {
            error = ex.getMessage();
            return;
        }
        if (response != null) {
            authorizationCode = response.authorizationCode;
            accessToken = null;
            error = null;
        }
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        if (ex != null) {
            error = ex.getMessage();
            return;
        }
        if (response != null) {
            accessToken = response.accessToken;
            error = null;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * AppAuth also counts an ID token as authorized, but here only an access token does.
     */
    public boolean isAuthorized() {
        return accessToken != null && error == null;
    }

    /**
     * Only the code, the token and the error message are kept, while AppAuth's JSON also holds the
     * configuration and the full responses.
     */
    public String jsonSerializeString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("authorizationCode", authorizationCode);
            json.putOpt("accessToken", accessToken);
            json.putOpt("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static AuthState jsonDeserialize(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        AuthState state = new AuthState();
        state.authorizationCode = json.optString("authorizationCode", null);
        state.accessToken = json.optString("accessToken", null);
        state.error = json.optString("error", null);
        return state;
    }
}
