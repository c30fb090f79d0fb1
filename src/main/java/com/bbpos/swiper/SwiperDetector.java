/*
 * Polls the sticky ACTION_HEADSET_PLUG broadcast on its own thread until a headset with a
 * microphone is reported, two minutes pass, or stopDetector is called. run records the outcome in
 * state and isDevicePresent, then broadcasts INTENT_ACTION_DEVICE_DETECTED with an isDevicePresent
 * extra. Other threads follow progress through isDetectingForDevice, the only volatile field.
 */
package com.bbpos.swiper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

// read headset states and check if swiper is present
final class SwiperDetector implements Runnable {

	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	private static final int HEADSET_PLUGGED = 1;
	private static final int MICROPHONE_PRESENT = 1;

	enum DetectorState {
		INTERRUPTED, SUCCESS, FAIL
	}

	static final String INTENT_ACTION_DEVICE_DETECTED = "com.bbpos.swiper.DEVICE_DETECTED";

	// how long to wait for the device to be plugged in
	private static final long MAX_DETECT_DURATION = 2 * 60 * 1000;

	private Context context;
	/**
	 * Volatile so that a stopDetector call from another thread ends the polling loop at its next
	 * check.
	 */
	private volatile boolean isDetectingForDevice;
	private boolean isDevicePresent;
	private DetectorState state;
	private boolean DEBUG_MODE = false;

	public SwiperDetector(Context context) {
		this.context = context;
	}

	private void log(String text) {
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, text);
		}
	}

	boolean isDetectingForDevice() {
		return isDetectingForDevice;
	}

	boolean isDevicePresent() {
		return isDevicePresent;
	}

	void stopDetector() {
		// The loop ends after its current sleep of at most 100 ms, and run still sends the
		// broadcast.
		state = DetectorState.INTERRUPTED;
		isDetectingForDevice = false;
	}

	DetectorState getState() {
		return state;
	}

	@Override
	public void run() {

		// Raises the polling thread's priority.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_HEADSET_PLUG);

		long startTime = System.currentTimeMillis();

		// Reset on each run so an earlier success does not end a new run at once. state is not
		// reset here and keeps its last value until this run sets one.
		isDevicePresent = false;
		isDetectingForDevice = true;
		while (isDevicePresent != true && isDetectingForDevice == true) {
			// check headset state every 100ms and indicate when Swiper is
			// connected

			if ((System.currentTimeMillis() - startTime) > MAX_DETECT_DURATION) {
				log("DetectorTimeout");
				state = DetectorState.FAIL;
				isDetectingForDevice = false;
				break;
			}

			// Registering a null receiver only returns the current sticky headset intent, so each
			// pass reads the latest plug state; the result is null if no such broadcast has been
			// sent.
			Intent stickyIntent = context.registerReceiver(null, filter);
			if (stickyIntent == null) {
				isDevicePresent = false;
			} else {
				int hPlugged = stickyIntent.getExtras().getInt("state");
				int mPresent = stickyIntent.getExtras().getInt("microphone");
				log("sticky intent ACTION_HEADSET_PLUG: HEADSET_PLUGGED("
						+ hPlugged
						+ ")="
						+ (hPlugged == HEADSET_PLUGGED ? "Plugged"
								: "Unplugged")
						+ " MICROPHONE_PRESENT("
						+ mPresent
						+ ")="
						+ (mPresent == MICROPHONE_PRESENT ? "Present"
								: "NotPresent"));
				// Present only when both extras equal 1; a headset without a microphone (state 1,
				// microphone 0) keeps the loop polling.
				isDevicePresent = (hPlugged == HEADSET_PLUGGED && mPresent == MICROPHONE_PRESENT);
			}

			if (isDevicePresent == false) // not present yet, check again after 100ms
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					// An interrupt only prints the trace, and polling continues.
					e1.printStackTrace();
				}
			} else {
				state = DetectorState.SUCCESS;
				isDetectingForDevice = false;
				break;
			}
		}

		log("broadcast INTENT_ACTION_DEVICE_DETECTED");
		// Sent on every exit: success, timeout or stopDetector.
		Intent broadcastIntent = new Intent(INTENT_ACTION_DEVICE_DETECTED);
		broadcastIntent.putExtra("isDevicePresent", isDevicePresent);
		this.context.sendBroadcast(broadcastIntent);
	}
}
