// Stand-in for MSAL (Microsoft Authentication Library) com.microsoft.identity.client.AcquireTokenParameters (msal is not served by Maven with its dependencies).
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class AcquireTokenParameters {
    private final Activity activity;
    private final List<String> scopes;
    private final IAccount account;
    private final AuthenticationCallback callback;

    private AcquireTokenParameters(Builder builder) {
        activity = builder.activity;
        scopes = builder.scopes;
        account = builder.account;
        callback = builder.callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public IAccount getAccount() {
        return account;
    }

    public AuthenticationCallback getCallback() {
        return callback;
    }

    public static final class Builder {
        private Activity activity;
        private List<String> scopes = new ArrayList<>();
        private IAccount account;
        private AuthenticationCallback callback;

        public Builder startAuthorizationFromActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(this);
        }
    }
}
