package com.bbpos.swiper;

import android.content.Context;

/**
 * Public entry to the card swiper. It runs one Swiper session at a time and reports progress to
 * the listener; the states and results are the ones Swiper and SwiperRecorder produce.
 */
public class SwiperController {

	public enum SwiperControllerState {
		STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING, STATE_DECODING
	}

	public enum DecodeResult {
		DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
	}

	public interface SwiperStateChangedListener {
		void onWaitingForDevice();

		void onWaitingForCardSwipe();

		void onInterrupted();

		void onTimeout();

		void onError(String message);

		void onDecodingStart();

		void onDecodeCompleted(String encTrack, String ksn, String formatID, String maskedPAN,
				String trackPrefix, String expiryDate, String partialTrack);

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onDecodeError(DecodeResult decodeResult);

		void onNoDeviceDetected();
	}

	private final Swiper swiper;

	public SwiperController(Context context, SwiperStateChangedListener listener) {
		swiper = new Swiper(context, listener);
	}

	public void startSwiper() {
		swiper.startSwiper();
	}

	public void stopSwiper() {
		swiper.stopSwiper();
	}

	public SwiperControllerState getSwiperState() {
		return swiper.getSwiperState();
	}
}
