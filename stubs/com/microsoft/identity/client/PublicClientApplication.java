// Stand-in for MSAL (Microsoft Authentication Library) com.microsoft.identity.client.PublicClientApplication (msal is not served by Maven with its dependencies).
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sign-in without a network: the client is built from the JSON config file (it needs a
 * "client_id"), no account is ever signed in, and every interactive sign-in or token request
 * reports an error through its callback.
 */
public class PublicClientApplication implements ISingleAccountPublicClientApplication {
    private static final String ERROR_UNAVAILABLE = "sign_in_unavailable";

    private final String clientId;

    private PublicClientApplication(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public static void createSingleAccountPublicClientApplication(
            Context context, File configFile, ISingleAccountApplicationCreatedListener listener) {
        String clientId;
        try {
            String json = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
            clientId = new JSONObject(json).getString("client_id");
        } catch (IOException | JSONException e) {
            listener.onError(new MsalException("invalid_configuration", "Cannot read MSAL configuration: " + e.getMessage()));
            return;
        }
        listener.onCreated(new PublicClientApplication(clientId));
    }

    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        callback.onAccountLoaded(null);
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        callback.onError(new MsalException(ERROR_UNAVAILABLE, "Microsoft sign-in is not available in this build"));
    }

    @Override
    public void signOut(SignOutCallback callback) {
        callback.onSignOut();
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        AuthenticationCallback callback = parameters.getCallback();
        if (callback != null) {
            callback.onError(new MsalException(ERROR_UNAVAILABLE, "Microsoft sign-in is not available in this build"));
        }
    }
}
