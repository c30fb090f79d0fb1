package com.brilabex.sdk.remoteapi;

/**
 * Stand-in (the SDK's own source is not in the tree): told when the navigation app mutes or
 * unmutes its sound.
 */
public interface OnSoundListener {

    void onSound(boolean mute);
}
