/*
 * Holds two private token helpers: one logs the token at error level under TAG, and the other has
 * an empty body.
 */
package com.caldetia.servicemanager

import android.util.Log

class MyFirebaseInstanceIDService {

    private fun sendRegistrationToServer(token: String) {
        Log.e(TAG, "sendRegistrationToServer: " + token)
    }


    private fun storeRegIdInPref(token: String) {

    }

    companion object {
        private val TAG = "MyFirebaseInstanceIDService"
    }
}
