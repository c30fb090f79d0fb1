// Stand-in for AppAuth for Android net.openid.appauth.AuthorizationServiceConfiguration (not served by Maven with its dependencies).
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationServiceConfiguration {
    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;

    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
    }
}
