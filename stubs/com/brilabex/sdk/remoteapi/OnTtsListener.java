package com.brilabex.sdk.remoteapi;

/**
 * Stand-in (the SDK's own source is not in the tree): receives the navigation app's
 * text-to-speech text.
 */
public interface OnTtsListener {

    void onTts(String data);
}
