/*
 * Mirrors the single-account MSAL client's current account into the Login screen. Both a loaded
 * account and a changed account overwrite login.currentAccount, which becomes null when no one is
 * signed in. Errors are only printed.
 */
package com.caldetia.servicemanager

import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException

class LoginCurrentAccountCallback(private val login: Login) : ISingleAccountPublicClientApplication.CurrentAccountCallback {
    override fun onAccountLoaded(activeAccount: IAccount?) {
        // You can use the account data to update your UI or your app database.

        login.currentAccount = activeAccount
    }

    override fun onAccountChanged(priorAccount: IAccount?, currentAccount: IAccount?) {
        // The prior account is not used; only the new one is kept.
        login.currentAccount = currentAccount

    }

    override fun onError(exception: MsalException) {
        exception.printStackTrace()
    }

}
