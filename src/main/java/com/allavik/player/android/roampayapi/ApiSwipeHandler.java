package com.allavik.player.android.roampayapi;

import com.bbpos.swiper.SwiperController;

/**
 * This abstract class is the default handling of the swipe events from the swiper
 * device. Methods can be overridden here. By default every call back method does
 * nothing, so users only override the ones they are interested in.
 */
public abstract class ApiSwipeHandler implements SwiperController.SwiperStateChangedListener {

    public void onWaitingForCardSwipe() {
    }

    public void onWaitingForDevice() {
    }

    public void onDecodingStart() {
    }

    public void onTimeout() {
    }

    public void onError(String errorState) {
    }

    public void onNoDeviceDetected() {
    }

    public void onInterrupted() {
    }

    /**
     * The call back method used to relay the results of decoding the card swipe. This
     * method can be overridden to process based on the users need.
     */
    @Override
    public void onDecodeCompleted(String formatID, String maskedPAN, String encryptedTracks,
                                        String expiryDate, String cardholderName, String ksn,
                                        String serviceCode) {
    }

    public void onDeviceReady(String mDeviceType) {
    }

    /**
     * Handle Errors from attempting to decode.
     */
    public void onDecodeError(String errorState) {
    }
}
