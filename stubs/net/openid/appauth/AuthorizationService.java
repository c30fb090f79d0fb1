// Stand-in for AppAuth for Android net.openid.appauth.AuthorizationService (not served by Maven with its dependencies).
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;

/**
 * Sign-in without a network: the authorization request opens in a browser view, and the code
 * exchange is not available, so every token request reports an AuthorizationException.
 */
public class AuthorizationService {
    public AuthorizationService(Context context) {
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    public Intent getAuthorizationRequestIntent(AuthorizationRequest request) {
        return new Intent(Intent.ACTION_VIEW, request.toUri());
    }

    public void performTokenRequest(TokenRequest request, TokenResponseCallback callback) {
        callback.onTokenRequestCompleted(null,
                new AuthorizationException("token_exchange_unavailable", "No token endpoint is reachable from this build"));
    }
}
