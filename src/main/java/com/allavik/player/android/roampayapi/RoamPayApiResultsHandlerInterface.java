package com.allavik.player.android.roampayapi;

/**
 * Result of a RoamAPI payment call.
 */
public interface RoamPayApiResultsHandlerInterface {

	void onResponse(RoamApiResults response);

	void onError(RoamPayApi.RoamPayApiErrors error);
}
