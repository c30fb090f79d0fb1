/*
 * Logs the outcome of a session activation: a fixed debug message on response, with the results
 * unused, and the error code on failure.
 */
package com.allavik.player.android.roampayapi;

import android.util.Log;

public class ActivateSessionHandler implements ActivateSessionHandlerInterface {


    @Override
    public void onResponse(InitiateSessionResults initiateSessionResults) {
        Log.d("CreateActivity", "Activate Results come back...sessionUserName is=" );
    }

    public void onError(RoamPayApi.RoamPayApiErrors errorCode) {
        Log.e("CreateActivity", "ActivateSessionHandler: " + errorCode.toString());
    }
}
