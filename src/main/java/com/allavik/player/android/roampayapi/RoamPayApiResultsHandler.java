/*
 * Results handler that only logs: an error by its enum name, and a response with a fixed message
 * that ignores its content.
 */
package com.allavik.player.android.roampayapi;

import android.util.Log;

public class RoamPayApiResultsHandler implements RoamPayApiResultsHandlerInterface {
	private static final String LOG_TAG = RoamPayApiResultsHandler.class.getName();
	
	public void onError(RoamPayApi.RoamPayApiErrors error) {
		Log.e(LOG_TAG, error.name());
	}

	public void onResponse(RoamApiResults response){
		Log.d(LOG_TAG, "RoamApiResults come back...=");
	}
}
