/*
 * After MSAL reports a successful sign-out, logs it and reinitializes Azure SSO on the Login
 * instance, so a new sign-in can start. A sign-out error is only printed and leaves the login
 * state as it was.
 */
package com.caldetia.servicemanager

import android.util.Log
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException

/**
 * Callback used for `signOut`.
 */
class LoginSignOutCallback(private val login: Login) : ISingleAccountPublicClientApplication.SignOutCallback {
    override fun onSignOut() {
        Log.d("Signout", "Successful out ")
        login.initializeAzureSSO()

    }

    override fun onError(exception: MsalException) {
        exception.printStackTrace()
    }

}
