// Stand-in for MSAL (Microsoft Authentication Library) com.microsoft.identity.client.IAuthenticationResult (msal is not served by Maven with its dependencies).
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
