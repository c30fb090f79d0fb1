package com.allavik.player.android.roampayapi;

/**
 * Result of activating a RoamPay session.
 */
public interface ActivateSessionHandlerInterface {

	void onResponse(InitiateSessionResults initiateSessionResults);

	void onError(RoamPayApi.RoamPayApiErrors errorCode);
}
