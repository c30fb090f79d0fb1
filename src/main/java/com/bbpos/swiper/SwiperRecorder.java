/*
 * Runs on its own thread, started after construction; another thread may call stopRecorder at any
 * time, and the volatile isRecording and stopRequested flags carry that request into the waits and
 * the read loop. The session first waits for the thread that writes the tone file, then sleeps
 * powerUpTime ms before opening any audio. The audio is then read twice through readBurst, once
 * for the header and once for the card. The track, KSN and decodeResult fields are written before
 * the volatile state write in setState, so a reader that calls getRecorderState first sees them.
 * The tone and the AudioRecord are released in the finally block on every exit from run.
 */
package com.bbpos.swiper;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * One recording session on the headset jack. It plays the power tone made by Swiper's tone
 * generator, waits for the reader's header burst (format 0x00), then records the card burst and
 * decodes it with SwiperDecoder. Every state change is broadcast as STOP_RECORDING, and Swiper
 * reads the new state back through getRecorderState.
 */
final class SwiperRecorder implements Runnable {

	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	static final String INTENT_ACTION_STOP_RECORDING = "com.bbpos.swiper.STOP_RECORDING";

	enum RecorderState {
		RECORDING_CARD, DECODING_CARD, DECODE_CARD_SUCCESS, DECODE_CARD_FAIL, NO_DEVICES_DETECTED,
		INTERRUPTED, TIMEOUT, FAIL_TO_START, ERROR
	}

	private static final int SAMPLE_RATE = 44100;
	// energy (mean square) of a buffer that holds a reader burst
	private static final double BURST_ENERGY_THRESHOLD = 3125000;
	// a burst ends after this much quiet
	private static final long BURST_END_QUIET_MS = 300;
	// the longest burst kept, a little over one card transmission
	private static final int MAX_BURST_SAMPLES = 3 * SAMPLE_RATE;
	private static final long HEADER_TIMEOUT_MS = 5 * 1000;
	private static final long SWIPE_TIMEOUT_MS = 30 * 1000;

	private static final int FORMAT_HEADER = 0;
	private static final int FORMAT_CARD_DATA = 1;
	private static final int DEVICE_TYPE_UNKNOWN = 0;

	private final Context context;
	private final long powerUpTime;
	private final Thread createThread;
	private final String version;

	private volatile boolean isRecording;
	private volatile boolean stopRequested;
	private volatile RecorderState state;
	private SwiperController.DecodeResult decodeResult;
	private String encTrack;
	private String ksn;
	private String formatID;
	private String maskedPAN;
	private String expiryDate;
	private String partialTrack;

	SwiperRecorder(Context context, long powerUpTime, Thread createThread, String version) {
		this.context = context;
		this.powerUpTime = powerUpTime;
		this.createThread = createThread;
		this.version = version;
	}

	RecorderState getRecorderState() {
		return state;
	}

	SwiperController.DecodeResult getDecodeResult() {
		return decodeResult;
	}

	String getEncTrack() {
		return encTrack;
	}

	String getKsn() {
		return ksn;
	}

	String getFormatID() {
		return formatID;
	}

	String getMaskedPAN() {
		return maskedPAN;
	}

	String getExpiryDate() {
		return expiryDate;
	}

	String getPartialTrack() {
		return partialTrack;
	}

	/** Ends the session; run reports INTERRUPTED unless it had already finished. */
	void stopRecorder() {
		stopRequested = true;
		isRecording = false;
	}

	private void setState(RecorderState newState, String message) {
		state = newState;
		Intent intent = new Intent(INTENT_ACTION_STOP_RECORDING);
		intent.setPackage(context.getPackageName());
		if (message != null) {
			intent.putExtra("message", message);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void run() {
		isRecording = true;
		// A stopRecorder call made before run starts still wins, because stopRequested stays set
		// after run sets isRecording to true.
		if (stopRequested) {
			isRecording = false;
		}
		MediaPlayer tone = null;
		AudioRecord audioRecord = null;
		try {
			// the tone file must be complete before it is played
			if (createThread != null && createThread.isAlive()) {
				createThread.join();
			}
			if (powerUpTime > 0) {
				Thread.sleep(powerUpTime);
			}
			// A stop that arrives during the join or the sleep is reported as INTERRUPTED before
			// any audio is opened.
			if (!isRecording) {
				setState(RecorderState.INTERRUPTED, null);
				return;
			}

			// With version "2", the path ends in "/files/inphase2.wav" under the app's external
			// data directory.
			File toneFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/" + context.getPackageName() + "/files/inphase" + version + ".wav");
			if (!toneFile.exists()) {
				setState(RecorderState.FAIL_TO_START, "Power tone " + toneFile.getName() + " is missing");
				return;
			}
			tone = new MediaPlayer();
			tone.setDataSource(toneFile.getAbsolutePath());
			// Looping keeps the tone playing through both bursts until it is released in finally.
			tone.setLooping(true);
			tone.prepare();
			tone.start();

			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize reports an unsupported configuration with a negative error code, so
			// zero or less means the input cannot be used.
			if (bufferSize <= 0) {
				setState(RecorderState.FAIL_TO_START, "Audio input is not available");
				return;
			}
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				setState(RecorderState.FAIL_TO_START, "Audio input cannot be opened");
				return;
			}
			audioRecord.startRecording();
			// bufferSize counts bytes, and each 16-bit sample takes two, so 3584 bytes would give
			// a buffer of 1792 samples.
			short[] buffer = new short[bufferSize / 2];

			short[] header = readBurst(audioRecord, buffer, HEADER_TIMEOUT_MS);
			if (header == null) {
				// readBurst returns null both on timeout and on stop; only stopRecorder clears
				// isRecording, so the flag tells the two apart.
				setState(isRecording ? RecorderState.NO_DEVICES_DETECTED : RecorderState.INTERRUPTED, null);
				return;
			}
			char[] headerResult = SwiperDecoder.decode(header, FORMAT_HEADER);
			// The header burst is decoded as format 0, and a device type of 0 is treated as no
			// reader answering.
			if (SwiperDecoder.getDeviceType(headerResult) == DEVICE_TYPE_UNKNOWN) {
				setState(RecorderState.NO_DEVICES_DETECTED, null);
				return;
			}

			setState(RecorderState.RECORDING_CARD, null);
			// The same read buffer is reused, and the card burst gets a longer wait than the
			// header.
			short[] card = readBurst(audioRecord, buffer, SWIPE_TIMEOUT_MS);
			if (card == null) {
				setState(isRecording ? RecorderState.TIMEOUT : RecorderState.INTERRUPTED, null);
				return;
			}

			setState(RecorderState.DECODING_CARD, null);
			decode(card);
		} catch (InterruptedException e) {
			setState(RecorderState.INTERRUPTED, null);
		} catch (Exception e) {
			Log.e(LOG_TAG, "recorder failed", e);
			// IllegalStateException from a failed read in readBurst ends up here with its message.
			setState(RecorderState.ERROR, e.getMessage());
		} finally {
			isRecording = false;
			if (audioRecord != null) {
				// stop is called only on an AudioRecord that is still recording; release follows
				// in either case.
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
			}
			if (tone != null) {
				tone.release();
			}
		}
	}

	/**
	 * Reads until a burst of energy has come and gone, and returns its samples. Null when the
	 * time runs out or stopRecorder is called first.
	 */
	private short[] readBurst(AudioRecord audioRecord, short[] buffer, long timeoutMs) {
		long start = System.currentTimeMillis();
		// The burst array is sized for 3 s, which is 132300 samples at 44100 Hz.
		short[] burst = new short[MAX_BURST_SAMPLES];
		int burstLen = 0;
		long lastLoud = 0;
		// A stopRecorder call ends this loop, and the method returns null.
		while (isRecording) {
			int read = audioRecord.read(buffer, 0, buffer.length);
			if (read < 0) {
				throw new IllegalStateException("Audio input failed: " + read);
			}
			// An empty read loops again without checking the timeout.
			if (read == 0) {
				continue;
			}
			long now = System.currentTimeMillis();
			short[] chunk = new short[read];
			System.arraycopy(buffer, 0, chunk, 0, read);
			boolean loud = AudioCommon.calEnergy(chunk, read) > BURST_ENERGY_THRESHOLD;
			if (loud) {
				lastLoud = now;
			}
			// Once a burst has started, every later chunk is appended, loud or quiet, so the quiet
			// tail is kept with it.
			if (burstLen > 0 || loud) {
				int copy = Math.min(read, MAX_BURST_SAMPLES - burstLen);
				System.arraycopy(chunk, 0, burst, burstLen, copy);
				burstLen += copy;
				// With 1792-sample chunks (about 41 ms each), roughly eight quiet chunks after the
				// last loud one end the burst.
				if (burstLen == MAX_BURST_SAMPLES || now - lastLoud >= BURST_END_QUIET_MS) {
					short[] result = new short[burstLen];
					System.arraycopy(burst, 0, result, 0, burstLen);
					return result;
				}
			} else if (now - start > timeoutMs) {
				return null;
			}
		}
		return null;
	}

	private void decode(short[] samples) {
		char[] result = SwiperDecoder.decode(samples, FORMAT_CARD_DATA);
		// An empty result gives -1, which matches none of the accepted leading codes.
		int format = result.length > 0 ? result[0] : -1;
		if (format == 0x01 || format == 0x07 || format == 0x0a) {
			encTrack = SwiperDecoder.getEncTrack(result);
			ksn = SwiperDecoder.getKSN(result);
			formatID = SwiperDecoder.getFormatID(result);
			maskedPAN = SwiperDecoder.getMaskedPAN(result);
			expiryDate = SwiperDecoder.getExpiryDate(result);
			partialTrack = SwiperDecoder.getPartialTrack(result);
			// Success needs encTrack, ksn and partialTrack; maskedPAN and expiryDate may still be
			// null.
			if (encTrack != null && ksn != null && partialTrack != null) {
				setState(RecorderState.DECODE_CARD_SUCCESS, null);
				return;
			}
		}
		// An empty result is mapped with the fixed code 0xfc. When fields are missing, any values
		// already read stay in their fields.
		decodeResult = SwiperDecoder.getDecodeError(result.length > 0 ? result[0] : 0xfc);
		setState(RecorderState.DECODE_CARD_FAIL, null);
	}
}
