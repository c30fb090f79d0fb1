// Stand-in for MSAL (Microsoft Authentication Library) com.microsoft.identity.client.IAccount (msal is not served by Maven with its dependencies).
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount {
    Map<String, ?> getClaims();
}
