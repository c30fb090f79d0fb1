/*
 * Runs an audio-jack card reader session. A detector runs on its own thread, and a detected-device
 * broadcast starts a recorder thread whose reported states are mapped to listener callbacks.
 * Control flows from startSwiper to startDetector, then through ServiceReceiver broadcasts into
 * startRecorder and the on* methods, most of which call resetSwiper to return to idle and
 * unregister the receiver. The state field gates starting and stopping, and endTime carries the
 * end of one session into the next recorder's power-up delay. A ToneGenerator thread started by
 * the constructor writes tone files to external storage; that thread is handed to each recorder
 * and joined in deleteSwiper.
 */
package com.bbpos.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

final class Swiper {
	
	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";
	
	/**
	 * The version tag is part of both tone file names, and removeUnusedFiles deletes files lacking
	 * it, so changing it makes existing tone files be deleted and regenerated.
	 */
	static final String INPUT_FILE_VERSION = "11102431v5";
	
	static final String INPUT_FILE_INPHASE = "inphase" + INPUT_FILE_VERSION + ".wav";
	static final String INPUT_FILE_ANTIPHASE = "outphase" + INPUT_FILE_VERSION + ".wav";
	
	/**
	 * Used by startRecorder as a power-up window: if the last session ended 1200 ms ago, the next
	 * recorder gets 3000 - 1200 = 1800 ms; after 3000 ms or more it gets 0.
	 */
	private static final long BLACKBERRY_OUTPUT = 3L; // seconds
	/**
	 * Passed as the length argument to AudioCommon.createTone for every tone file created.
	 */
	private static final int INPUT_FILE_LENGTH = 126; 
	
	/**
	 * Millisecond timestamp stamped when the recorder reports an ending or decoding state; 0 means
	 * no earlier session, which skips the power-up delay.
	 */
	private long endTime = 0;
	
	private static final int HEADSET_UNPLUGGED = 0;
	private static final int HEADSET_PLUGGED = 1;
	private static final int MICROPHONE_PRESENT = 1;
	
	/**
	 * Tracks whether routeChangeReceiver is registered; setDetectDeviceChange keeps the two in
	 * sync.
	 */
	private boolean detectDeviceChange;

	/**
	 * Registered only between startSwiper and resetSwiper, so it handles detection results, plug
	 * events and recorder states for the current session only.
	 */
	private class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bbpos.swiper.DEVICE_DETECTED")) {
				if(detector ==  null){
					return;
				}
				// Only SUCCESS with isDevicePresent true starts recording; SUCCESS with false
				// leaves the state unchanged and sends no callback.
				if (detector.getState() == SwiperDetector.DetectorState.SUCCESS) {
					boolean isDetected = intent.getBooleanExtra("isDevicePresent", false);
					if (isDetected) {
						startRecorder();
					}
				} else if (detector.getState() == SwiperDetector.DetectorState.INTERRUPTED) {
					onInterrupted();
				} else {
					onNoDeviceDetected();
				}
			} else if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
				// Plug events count only while recording; an unplug blocks here until the
				// recording thread finishes.
				if (state == SwiperController.SwiperControllerState.STATE_RECORDING) {
					int status = intent.getExtras().getInt("state");
					int microphone = intent.getExtras().getInt("microphone");
					log("received ACTION_HEADSET_PLUG: " + (status == HEADSET_UNPLUGGED ? "Unplugged" : "Plugged") + " " +
							(microphone == MICROPHONE_PRESENT ? "Present" : "NotPresent"));
					if (status == HEADSET_UNPLUGGED) {
						stopRecorder();
					}
				}
			} else if (intent.getAction().equals("com.bbpos.swiper.STOP_RECORDING")) {
				if (recorder == null) {
					return;
				}
				SwiperRecorder.RecorderState state = recorder.getRecorderState();
				log("received RECORDSTATE_RECORDING: " + state);
				// RECORDING_CARD and DECODING_CARD are progress reports that keep the session
				// open; every other case ends it through resetSwiper. The success and fail cases
				// leave endTime alone, so the time stamped at DECODING_CARD drives the next
				// power-up delay.
				switch (state) {
				case NO_DEVICES_DETECTED:
					endTime = System.currentTimeMillis();
					onNoDeviceDetected();
					break;
					
				case DECODE_CARD_SUCCESS:
					onDecodeCompleted();
					break;
					
				case DECODE_CARD_FAIL:
					onDecodeError(recorder.getDecodeResult());
					break;

				case RECORDING_CARD:
					onWaitingForCardSwipe();
					break;
					
				case DECODING_CARD:
					endTime = System.currentTimeMillis();
					onDecodingStart();
					break;
					
				case INTERRUPTED:
					endTime = System.currentTimeMillis();
					onInterrupted();
					break;
					
				case TIMEOUT:
					endTime = System.currentTimeMillis();
					onTimeout();
					break;
					
				// Both states share one path; if the message extra is absent, null is passed to
				// the listener.
				case FAIL_TO_START:
				case ERROR:
					String message = intent.getStringExtra("message");
					endTime = System.currentTimeMillis();
					onError(message);
					break;
				}
			}
		}
	}
	
	/**
	 * Active only while device-change detection is enabled, independent of any session; it reports
	 * a plug only when the headset also has a microphone, so headphones without one count as
	 * unplugged.
	 */
	private class RouteChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("android.intent.action.HEADSET_PLUG")){
                int status = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");

                boolean isPlugged = (status == HEADSET_PLUGGED && microphone == MICROPHONE_PRESENT);
                if (isPlugged) {
                    stateChangedListener.onDevicePlugged();
                } else {
                    stateChangedListener.onDeviceUnplugged();
                }
            }
		}
	}
	
	private ServiceReceiver serviceReceiver;
	private RouteChangeReceiver routeChangeReceiver;
	private Context context;

	private SwiperDetector detector;
	private SwiperRecorder recorder;
	private Thread detectThread = null;
	private Thread recordThread = null;
	private volatile Thread createThread = null;

	private SwiperController.SwiperStateChangedListener stateChangedListener;

	private SwiperController.SwiperControllerState state = SwiperController.SwiperControllerState.STATE_IDLE;
	private ToneGenerator toneGenerator;
	private boolean DEBUG_MODE = false;
	private boolean HAS_HEADER = false;
	private boolean ANTI_PHASE = false;

	/**
	 * Tone generation starts immediately on construction, so files are usually ready before the
	 * first recording.
	 */
	public Swiper(Context context, SwiperController.SwiperStateChangedListener stateChangedListener) {
		this.context = context;
		this.stateChangedListener = stateChangedListener;
		detectDeviceChange = false;

		if (DEBUG_MODE == true) {
			log("============================");
			log("MANUFACTURER: "+ Build.MANUFACTURER);
			log("BRAND       : "+ Build.BRAND);
			log("PRODUCT     : "+ Build.PRODUCT);
			log("MODEL       : "+ Build.MODEL);
			log("============================");
		}

        // The frequency defaults to 5 and becomes 7 for two specific device models; it is used
        // only by the ToneGenerator.
        int freq = 5;
        if((Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.MODEL.equalsIgnoreCase("MB860")) ||
                (Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.MODEL.equalsIgnoreCase("DROID X2")))
            freq = 7;
        log("freq: " + freq);

		// pre-create tone files
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.context.getPackageName() + "/files";
		toneGenerator = new ToneGenerator(dir, freq);
		createThread = new Thread(toneGenerator);
		createThread.start();
	}
	
	private void log(String message) {
		if (DEBUG_MODE == true) {
			Log.d(LOG_TAG, message);
		}
	}

	/**
	 * Works only from idle; calls while a session runs are ignored.
	 */
	void startSwiper() {
		if (state == SwiperController.SwiperControllerState.STATE_IDLE) {
			registerServiceReceiver();
			startDetector(); // start SwiperDetector
		}
	}

	/**
	 * Stops whichever thread matches the current state, blocking until it exits, then resets to
	 * idle whatever the state was.
	 */
	void stopSwiper() {
		if (state == SwiperController.SwiperControllerState.STATE_WAITING_FOR_DEVICE) {
			stopDetector(); // stop SwiperDetector
		} else if (state == SwiperController.SwiperControllerState.STATE_RECORDING || state == SwiperController.SwiperControllerState.STATE_DECODING) {
			stopRecorder(); // stop SwiperRecorder
		}
		resetSwiper();
	}

	SwiperController.SwiperControllerState getSwiperState() {
		return state;
	}
	
	/**
	 * Registering a null receiver returns the last sticky HEADSET_PLUG intent without registering
	 * anything; null means none has been broadcast yet.
	 */
	boolean isDevicePresent() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		Intent intent = this.context.registerReceiver(null, filter);

		if (intent == null) {
			return false;
		} else {
			int status = intent.getExtras().getInt("state");
			int microphone = intent.getExtras().getInt("microphone");
			return (status == HEADSET_PLUGGED && microphone == MICROPHONE_PRESENT);
		}
	}

	boolean detectDeviceChange() {
		return this.detectDeviceChange;
	}
	
	/**
	 * Acts only on an actual change, so enabling twice never registers two receivers.
	 */
	void setDetectDeviceChange(boolean detect) {
		if (this.detectDeviceChange != detect) {
			if (detect == true) {
				routeChangeReceiver = new RouteChangeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				this.context.registerReceiver(routeChangeReceiver, filter);
			} else {
				if (this.detectDeviceChange == true) {
					if (routeChangeReceiver != null) {
						this.context.unregisterReceiver(routeChangeReceiver);
						routeChangeReceiver = null;
					}
				}
			}
		}
		this.detectDeviceChange = detect;
	}
	
	/**
	 * Besides ending any session, this stops the generator through its flag and waits for it. The
	 * flag is checked only before each file, so a file already being written finishes first.
	 */
	void deleteSwiper() {
		log("deleteSwiper()");
		if (state != SwiperController.SwiperControllerState.STATE_IDLE) {
			stopSwiper();
		} else {
			resetSwiper();
		}
		
		if (routeChangeReceiver != null) {
			this.context.unregisterReceiver(routeChangeReceiver);
			routeChangeReceiver = null;
		}
		
		if (toneGenerator != null) {
			toneGenerator.stop();
		}
		
		try {
			// The volatile field is copied to a local because the generator thread sets it to null
			// when done, which could happen between the check and the join.
			Thread thread = createThread;
			if (thread != null && thread.isAlive()) {
				thread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void resetSwiper() {
		log("resetSwiper()");
		// Setting idle before the listener callbacks that follow lets a listener call startSwiper
		// from inside a callback.
		state = SwiperController.SwiperControllerState.STATE_IDLE;

		unregisterServiceReceiver();

		System.gc();
	}


	/**
	 * Ignored while recording or decoding, so repeated detection broadcasts do not start a second
	 * recorder.
	 */
	private void startRecorder() {
		if (state == SwiperController.SwiperControllerState.STATE_RECORDING || state == SwiperController.SwiperControllerState.STATE_DECODING) {
			return;
		}

		log("startRecorder()");
		log("===== FSK output =====");
		
		long powerUpTime = 0;
		log("endTime = " + endTime);
		if (endTime > 0) {
			long timeDiff = System.currentTimeMillis() - endTime;
			log("timeDiff = " + timeDiff);
			log("bbOutput = " + BLACKBERRY_OUTPUT * 1000);
			if (timeDiff < BLACKBERRY_OUTPUT * 1000) {
				powerUpTime = BLACKBERRY_OUTPUT * 1000 - timeDiff;
			}
		}
		log("powerUpTime = " + powerUpTime);
		
		// Joins the previous recorder thread before the recorder field is replaced.
		stopRecorder(); // old recorder should be stop when new recorder starts working
		
		// The recorder gets the generator thread, which is null once tone generation has finished.
		recorder = new SwiperRecorder(context, powerUpTime, createThread, INPUT_FILE_VERSION);
		state = SwiperController.SwiperControllerState.STATE_RECORDING;
		recordThread = new Thread(recorder);
		recordThread.start();
	}

	private void stopRecorder() {
		log("stopRecorder()");
		if (recorder != null) {
			recorder.stopRecorder();
		}
		try {
			if (recordThread != null && recordThread.isAlive()) {
				recordThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void startDetector() {
		if (state == SwiperController.SwiperControllerState.STATE_IDLE) {
			log("startDetector()");
			detector = new SwiperDetector(this.context);
			// Here the call reaches the new detector only if it is already detecting, and joins
			// any previous detection thread still alive before the new one starts.
			stopDetector();
			state = SwiperController.SwiperControllerState.STATE_WAITING_FOR_DEVICE;
			detectThread = new Thread(detector);
			detectThread.start();
			onWaitingForDevice();
		}
	}

	private void stopDetector() {
		if (this.detector != null && this.detector.isDetectingForDevice()) {
			this.detector.stopDetector();
		}
		try {
			if (detectThread != null && detectThread.isAlive()) {
				detectThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void registerServiceReceiver() {
		if (serviceReceiver == null) {
			serviceReceiver = new ServiceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bbpos.swiper.DEVICE_DETECTED");
			filter.addAction("com.bbpos.swiper.STOP_RECORDING");
			filter.addAction("android.intent.action.HEADSET_PLUG");
			// On API 33 and above the receiver is registered as not exported.
			if (Build.VERSION.SDK_INT >= 33) {
				this.context.registerReceiver(serviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.context.registerReceiver(serviceReceiver, filter);
			}
			log("register ServiceReceiver");
		}
	}

	private void unregisterServiceReceiver() {
		if (serviceReceiver != null) {
			this.context.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			log("unregister ServiceReceiver");
		}
	}

	private void onWaitingForDevice() {
		log("onWaitingForDevice()");
		stateChangedListener.onWaitingForDevice();
	}

	private void onWaitingForCardSwipe() {
		log("onWaitingForCardSwipe()");
		stateChangedListener.onWaitingForCardSwipe();
	}

	private void onNoDeviceDetected() {
		log("onNoDeviceDetected()");
		resetSwiper();
		stateChangedListener.onNoDeviceDetected();
	}

	private void onError(String message) {
		log("onError(): " + message);
		resetSwiper();
		stateChangedListener.onError(message);
	}
	
	private void onInterrupted() {
		log("onInterrupted()");
		resetSwiper();
		stateChangedListener.onInterrupted();
	}

	private void onTimeout() {
		log("onTimeout()");
		resetSwiper();
		stateChangedListener.onTimeout();
	}
	
	private void onDecodingStart() {
		log("onDecodingStart()");
		state = SwiperController.SwiperControllerState.STATE_DECODING;
		stateChangedListener.onDecodingStart();
	}

	/**
	 * All results are read from the recorder before resetSwiper, and the listener is called only
	 * after the session is idle.
	 */
	private void onDecodeCompleted() {
		log("onCardDecodeCompleted");

		String encTrack = recorder.getEncTrack();
		String ksn = recorder.getKsn();
		String formatID = recorder.getFormatID();
		String maskedPAN = recorder.getMaskedPAN();
		String expiryDate = recorder.getExpiryDate();
		String partialTrack = recorder.getPartialTrack();

		// for format 7, the part before '^' is passed separately
		int index;
		String trackPrefix;
		// The format check ignores case. For format "7" with partial track "AB12^CD", the prefix
		// is "AB12"; for other formats, or with no '^', the prefix is the whole partial track.
		if (formatID.equalsIgnoreCase("7") && (index = partialTrack.indexOf("^")) != -1) {
			trackPrefix = partialTrack.substring(0, index);
		} else {
			trackPrefix = partialTrack;
		}

		resetSwiper();

		stateChangedListener.onDecodeCompleted(encTrack, ksn, formatID, maskedPAN, trackPrefix, expiryDate, partialTrack);
	}

	private void onDecodeError(SwiperController.DecodeResult errorState) {
		log("onDecodeError()");
		resetSwiper();
		stateChangedListener.onDecodeError(errorState);
	}
	
	/**
	 * Writes the tone files once per version tag. The flags are false as they stand, so only the
	 * in-phase file is created.
	 */
	private class ToneGenerator implements Runnable {
		private String saveDir;
		private int freq;
		private boolean isRunning;
		
		public ToneGenerator(String saveDir, int freq) {
			this.saveDir = saveDir;
			this.freq = freq;
		}
		
		public void stop() {
			isRunning = false;
		}
		
		@Override
		public void run() {
			isRunning = true;
			// Without mounted external storage, nothing is removed or created, but createThread is
			// still cleared.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				removeUnusedFiles();
				if (HAS_HEADER == true) {
					create(AudioCommon.ToneType.ANTI_PHASE, freq);
					create(AudioCommon.ToneType.IN_PHASE, freq);
				} else {
					if (ANTI_PHASE == true) {
						create(AudioCommon.ToneType.ANTI_PHASE, freq);
					} else {
						create(AudioCommon.ToneType.IN_PHASE, freq);
					}
				}
			}
			isRunning = false;
			// Clearing createThread marks generation as finished for deleteSwiper and for
			// recorders made later.
			createThread = null;
		}
		
		private void create(AudioCommon.ToneType toneType, int freq) {
			if (isRunning != true) {
				log("Tone5kGenerator: [STOP] deleteSwiper is called");
				return;
			}
			String inputFile;
			if (toneType == AudioCommon.ToneType.ANTI_PHASE) {
				inputFile = INPUT_FILE_ANTIPHASE;
			} else {
				inputFile = INPUT_FILE_INPHASE;
			}
			File file = new File(this.saveDir + "/" + inputFile);
			
			// An existing file is kept as is, so generation costs time only on first use of a
			// version.
			if (file.exists()) {
				log("Tone5kGenerator: " + inputFile + " exists!");
				return;
			}
			
			log("Tone5kGenerator: [START] creating " + inputFile);
			long startTime = System.currentTimeMillis();
			AudioCommon.createTone(this.saveDir, inputFile, INPUT_FILE_LENGTH, toneType, freq);
			long finishTime = System.currentTimeMillis();
			log("Tone5kGenerator: [END] creating " + inputFile + " (" + ((finishTime - startTime) / (double) 1000) + "s)");
		}
		
		private void removeUnusedFiles() {
			log("Tone5kGenerator: [START] removing files: ");
			long startTime = System.currentTimeMillis();
			File folder = new File(this.saveDir);
			// Selects every file lacking the version tag, except names ending in "Track", which
			// are always kept; listFiles returns null when the folder does not exist, hence the
			// check below.
			File[] files = folder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith("Track")) {
						return false;
					}
					return !filename.contains(INPUT_FILE_VERSION);
				}
			});
			if (files != null) {
				for (File file : files) {
					log(file.getName());
					file.delete();
				}
			}
			long finishTime = System.currentTimeMillis();
			log("Tone5kGenerator: [END] removing files (" + ((finishTime - startTime) / (double) 1000) + "s)");
		}
	}
}
