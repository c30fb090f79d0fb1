// Stand-in for AppAuth for Android net.openid.appauth.AuthorizationResponse (not served by Maven with its dependencies).
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

public class AuthorizationResponse {
    public final String authorizationCode;
    public final String state;

    AuthorizationResponse(String authorizationCode, String state) {
        this.authorizationCode = authorizationCode;
        this.state = state;
    }

    /** The response carried by the redirect URI ("code", "state"), or null when it has no code. */
    public static AuthorizationResponse fromIntent(Intent data) {
        Uri uri = data.getData();
        if (uri == null || uri.getQueryParameter("code") == null) {
            return null;
        }
        return new AuthorizationResponse(uri.getQueryParameter("code"), uri.getQueryParameter("state"));
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(authorizationCode);
    }
}
