// Stand-in for AppAuth for Android net.openid.appauth.TokenResponse (not served by Maven with its dependencies).
package net.openid.appauth;

public class TokenResponse {
    public final String accessToken;

    TokenResponse(String accessToken) {
        this.accessToken = accessToken;
    }
}
