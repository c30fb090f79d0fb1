// Stand-in for MSAL (Microsoft Authentication Library) com.microsoft.identity.client.IPublicClientApplication (msal is not served by Maven with its dependencies).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {
    interface ISingleAccountApplicationCreatedListener {
        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
