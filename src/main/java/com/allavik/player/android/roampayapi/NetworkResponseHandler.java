package com.allavik.player.android.roampayapi;

/**
 * Receives the outcome of a NetworkRetriever run, on the retriever's thread.
 */
public interface NetworkResponseHandler {

	/** Connect and read timeout in ms; zero or less means the retriever's default. */
	int getTimeout();

	void notifyNetworkError(NetworkRetriever networkRetriever, Exception e, String message);

	void notifyNetworkError(NetworkRetriever networkRetriever, Exception e, RoamPayApi.RoamPayApiErrors errorMessage);

	/** Returns 1 to stop reading, so the bytes read so far become the response. */
	int notifyNetworkProgress(NetworkRetriever networkRetriever, int bytesLoaded, int totalBytes);

	void notifyNetworkResponse(NetworkRetriever networkRetriever, byte[] response);
}
