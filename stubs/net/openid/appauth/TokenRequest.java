// Stand-in for AppAuth for Android net.openid.appauth.TokenRequest (not served by Maven with its dependencies).
package net.openid.appauth;

public class TokenRequest {
    public final String authorizationCode;

    TokenRequest(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }
}
