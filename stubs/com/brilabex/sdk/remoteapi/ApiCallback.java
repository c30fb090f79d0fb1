package com.brilabex.sdk.remoteapi;

/**
 * Stand-in (the SDK's own source is not in the tree): what Api reports about the connection to the
 * navigation app's remote service and the events it sends.
 */
public interface ApiCallback {

    void onServiceConnected();

    void onServiceDisconnected();

    void onEvent(int eventId, String data);
}
