// Stand-in for AppAuth for Android net.openid.appauth.AuthorizationException (not served by Maven with its dependencies).
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

public class AuthorizationException extends Exception {
    public final String error;
    public final String errorDescription;

    public AuthorizationException(String error, String errorDescription) {
        super(errorDescription != null ? error + ": " + errorDescription : error);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /** The error carried by the redirect URI ("error", "error_description"), or null. */
    public static AuthorizationException fromIntent(Intent data) {
        Uri uri = data.getData();
        if (uri == null || uri.getQueryParameter("error") == null) {
            return null;
        }
        return new AuthorizationException(uri.getQueryParameter("error"), uri.getQueryParameter("error_description"));
    }
}
