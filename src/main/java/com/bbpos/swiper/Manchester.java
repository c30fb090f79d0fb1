/*
 * Decodes a Manchester-coded signal from a buffer of 16-bit samples, taken at 44100 per second,
 * into bytes, and checks those bytes against a few fixed record formats. decode keeps only the
 * newest part of the buffer and runs a band-pass filter to find where the signal energy rises
 * above the noise. It then marks edges by one of three modes and turns edge spacing into clock
 * levels, then into bits packed MSB first. The first byte picks the format, and getDecodeResult
 * either returns the bytes after a table-driven CRC-8 check or returns a one-byte error code.
 * decode rewrites the static timing fields at the start of every call, and MaxPeak reads
 * EDGE_DEBOUNCING_LENGTH from them, so those fields are state shared by all calls.
 */
package com.bbpos.swiper;

import android.os.SystemClock;
import android.util.Log;

final class Manchester {

	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	/**
	 * Values accepted for decodeMode. Any other value leaves the edge array all zero, so no edges
	 * are found.
	 */
	private static final int MANCHESTER_DECODE_MODE_ZERO_CROSS = 1;
	private static final int MANCHESTER_DECODE_MODE_PULSE_DETECTION = 2;
	private static final int MANCHESTER_DECODE_MODE_DIFF = 3;

	/**
	 * Each error is returned by decode as a one-element char array. A successful result is never
	 * that short, because it holds at least the length of its format, which is 11 bytes or more.
	 */
	private static final int MANCHESTER_ERROR_CODE_COMM_ERROR = 0xFD;
	private static final int MANCHESTER_ERROR_CODE_CRC_FAIL = 0xFE;
	private static final int MANCHESTER_ERROR_CODE_SWIPE_FAIL = 0xFF;
	private static final int MANCHESTER_ERROR_CODE_UNKNOWN_ERROR = 0xFC;

	static final int MANCHESTER_INPUT_TYPE_HEADER = 0;
	static final int MANCHESTER_INPUT_TYPE_CARD_DATA = 1;

	/**
	 * A format is chosen by comparing its ID with the first decoded byte.
	 */
	static final int MANCHESTER_FORMAT_ID_HEADER = 0;
	static final int MANCHESTER_FORMAT_ID_1 = 1;
	static final int MANCHESTER_FORMAT_ID_7 = 7;
	static final int MANCHESTER_FORMAT_ID_10 = 10;

	/**
	 * Minimum decoded byte count for each format. The byte at index length-1 holds the CRC of all
	 * bytes before it; for the header that is byte 10, checked over bytes 0..9.
	 */
	static final int MANCHESTER_FORMAT_HEADER_LENGTH = 11;
	static final int MANCHESTER_FORMAT_1_LENGTH = 104;
	static final int MANCHESTER_FORMAT_7_LENGTH = 85;
	static final int MANCHESTER_FORMAT_10_LENGTH = 86;

	private static final byte CLOCK_NO_EDGE = 0;
	private static final byte CLOCK_RAISING = 1;
	private static final byte CLOCK_FALLING = 2;
	private static final byte EDGE_TYPE_NO_EDGE = 0;
	private static final byte EDGE_TYPE_RAISING = 1;
	private static final byte EDGE_TYPE_FALLING = 2;
	/**
	 * Multiplied by 7 in decode, this gives the 700 samples skipped after nStart before noise
	 * averaging begins.
	 */
	private static final int INIT_DEBOUNCING_LENGTH = 100;
	/**
	 * Bounds that setPulseThreashold clamps to; the minimum is also the floor a peak must reach in
	 * MaxPeak.
	 */
	private static final int MANCHESTER_PULSE_MAX_HEIGHT = 20000;
	private static final int MANCHESTER_PULSE_MIN_HEIGHT = 5000;

	/**
	 * With integer division: min width 44100/4000 = 11 samples, max width 22, search limit 88,
	 * debounce 5, and preamble wait 22*16*2 = 704 samples. decode recomputes these on each call.
	 */
	private static int MANCHESTER_PULSE_MIN_WIDTH = (44100 / 4000);
	private static int MANCHESTER_PULSE_MAX_WIDTH = (MANCHESTER_PULSE_MIN_WIDTH * 2);
	private static int MANCHESTER_PULSE_MAX_LIMIT = (MANCHESTER_PULSE_MAX_WIDTH * 4);
	private static int EDGE_DEBOUNCING_LENGTH = (MANCHESTER_PULSE_MIN_WIDTH / 2);
	private static int PREAMBLE_WAIT_STABLE_TIME = (MANCHESTER_PULSE_MAX_WIDTH * 16 * 2);

	private static int INIT_CALC_CLOCK_CYCLE = 10;
	/**
	 * decode overwrites this with 0xa7 = 167, which caps the bit reader at 1336 bits.
	 */
	private static int SWIPER_PACKET_BYTE_LENGTH = 104;
	private static float TRANSMIT_TIME = (float) 1.4;
	/**
	 * 1.4 * 44100 = 61740 samples, recomputed in decode from the chosen transmit time.
	 */
	private static int TRANSMIT_DURATION_SAMPLES = (int)(TRANSMIT_TIME * 44100);

	/**
	 * Absolute floor on squared filter output, so a quiet input cannot trigger detection just by
	 * beating the 40x noise ratio.
	 */
	private static int MANCHESTER_BANDPASS_ENERGY_MIN_THRESHOLD = 3125000;

	private static boolean DEBUG_MODE = false;

	private static void log(String str) {
		if (DEBUG_MODE) {
			Log.d(Manchester.LOG_TAG, "" + str);
		}
	}

	/**
	 * Formats the low 8 bits of each char as two lowercase hex digits. Adding 0x100 and dropping
	 * the first digit keeps a leading zero, e.g. 0x0A -> "10a" -> "0a".
	 */
	private static String convert2Str(char[] data) {
		if (data == null)
			return "";
		StringBuilder bqResult = new StringBuilder(data.length);
		for (char tmp : data) {
			bqResult.append(Integer.toString((tmp & 0xff) + 0x100, 16).substring(1));
		}
		return bqResult.toString();
	}

	/*
	 * return value: if error, then it will return error code in char[]; else,
	 * return decoded data
	 */
	public static char[] decode(short[] buffer, int size, int decodeMode,
			int bandpassFreq, int format) {
		long begin_time = SystemClock.uptimeMillis();
		if (decodeMode == MANCHESTER_DECODE_MODE_ZERO_CROSS) {
			log("Decode Method : MANCHESTER_DECODE_MODE_ZERO_CROSS");
		}
		else if (decodeMode == MANCHESTER_DECODE_MODE_PULSE_DETECTION) {
			log("Decode Method : MANCHESTER_DECODE_MODE_PULSE_DETECTION");
		}
		else if (decodeMode == MANCHESTER_DECODE_MODE_DIFF) {
			log("Decode Method : MANCHESTER_DECODE_MODE_DIFF");
		}
		// 200 bytes hold exactly the 1600 bits that manchester_decode can collect.
		char[] trackData = new char[200];
		MANCHESTER_PULSE_MIN_WIDTH = (44100 / 4000);
		MANCHESTER_PULSE_MAX_WIDTH = (MANCHESTER_PULSE_MIN_WIDTH * 2);
		PREAMBLE_WAIT_STABLE_TIME = (MANCHESTER_PULSE_MAX_WIDTH * 16 * 2);

		INIT_CALC_CLOCK_CYCLE = 10;
		SWIPER_PACKET_BYTE_LENGTH = 0xa7;
		// Format 0 widens the window to 5.0 s, which is 220500 samples; any other format uses 1.4
		// s, which is 61740.
		TRANSMIT_TIME = (format == 0) ? (float) 5.0 : (float) 1.4;
		MANCHESTER_PULSE_MAX_LIMIT = (MANCHESTER_PULSE_MAX_WIDTH * 4);
		EDGE_DEBOUNCING_LENGTH = (MANCHESTER_PULSE_MIN_WIDTH / 2);
		TRANSMIT_DURATION_SAMPLES = (int)(TRANSMIT_TIME * 44100);

		// Window kept from the end of the buffer: about (1.4+0.2)*44100 = 70560 samples, or 229320
		// for format 0.
		int nBufSize = (int)((TRANSMIT_TIME + 0.2) * 44100);

		int nOffset = 0, nSize = 0;
		// Only the newest nSize samples are used; a shorter buffer is used whole.
		if (size > nBufSize) {
			nOffset = size - nBufSize;
			nSize = nBufSize;
		}
		else {
			nOffset = 0;
			nSize = size;
		}

		// Working copy, because later steps overwrite samples (zeroing, hard limiting, spike
		// removal) and the caller's buffer must stay as it was.
		short[] data = new short[nSize];
		for (int i = 0; i < nSize; i++) {
			data[i] = buffer[i + nOffset];
		}

		byte[] level = new byte[nSize];
		byte[] edge = new byte[nSize];
		byte[] manchester_decode = new byte[1600];
		for (int n = 0; n < 200; n++)
			trackData[n] = 0;

		// output and energy of the bandpass filter
		double[] after_bandpass = new double[nSize];
		double[] energy_bandpass = new double[nSize];
		int Debouncing_Length = EDGE_DEBOUNCING_LENGTH;

		// Processing starts TRANSMIT_DURATION_SAMPLES before the end, e.g. 70560 - 61740 = 8820.
		// Short buffers start at 100, which keeps the n-4 filter taps inside the array.
		int nStart = 0;
		if (nSize > (TRANSMIT_DURATION_SAMPLES + 100))
			nStart = nSize - TRANSMIT_DURATION_SAMPLES;
		else
			nStart = 100;

		// The filter begins 4 samples after nStart so data[n-4] and after_bandpass[n-4] are valid;
		// filter outputs before that stay zero.
		int nStartEnergyDiffSampleCount = 4;

		// the noise energy is averaged over a window first; the carrier is
		// detected once the energy rises well above that average
		double nEnergyAvenage = 0;
		// Noise window of 11*4*10 = 440 samples, from nStart+700 to nStart+1140.
		int nEnergyCalSize = (MANCHESTER_PULSE_MIN_WIDTH * 4) * 10;
		int nStartEnergyDetect = nStart + INIT_DEBOUNCING_LENGTH * 7;
		int nEndEnergyDetect = nStartEnergyDetect + nEnergyCalSize;

		// H(Z) = sum(B[n]Z^-n) / [ 1 + sum(A[n]Z^-n) ]
		// B[n] - 5.02414229943037e-05 0 -0.000100482845988607 0
		// 5.02414229943037e-05
		// A[n] - 1 -3.81946184925032 5.62701536633424 -3.7811746503032
		// 0.980052508206337
		for (int n = (nStart + nStartEnergyDiffSampleCount); n < nSize; n++) {
			// Difference equation of the filter above. Only taps 0, 2 and 4 appear because the odd
			// B terms are zero; the bracketed sum is the A[n] feedback, subtracted.
			after_bandpass[n] = data[n] * 5.02414229943037e-05
					- data[n - 2] * 0.000100482845988607 + data[n - 4]
					* 5.02414229943037e-05 - (after_bandpass[n - 1]
					* -3.81946184925032 + after_bandpass[n - 2]
					* 5.62701536633424 - after_bandpass[n - 3]
					* 3.7811746503032 + after_bandpass[n - 4]
					* 0.980052508206337);
			energy_bandpass[n] = after_bandpass[n] * after_bandpass[n];
			// The average is computed once, when n reaches the window end, over the half-open
			// range [start, end).
			if (n == nEndEnergyDetect) {
				for (int k = nStartEnergyDetect; k < n; k++)
					nEnergyAvenage += energy_bandpass[k];
				nEnergyAvenage /= nEnergyCalSize;
			}
			// Detection is tested only after the average exists. If nothing ever triggers, nStart
			// keeps its first value and decoding goes on from there.
			if ((n > nEndEnergyDetect)
					&& (energy_bandpass[n] > (40 * nEnergyAvenage))
					&& (energy_bandpass[n] > MANCHESTER_BANDPASS_ENERGY_MIN_THRESHOLD)) {
				// Skips the 704-sample preamble; if that passes the end of the data, decoding
				// fails with a communication error.
				nStart = n + PREAMBLE_WAIT_STABLE_TIME;
				if (nStart > nSize)
					return new char[] { MANCHESTER_ERROR_CODE_COMM_ERROR };
				// Zeroes the five samples before nStart. In zero-cross mode data[nStart] becomes
				// full scale while data[nStart-1] is 0, so an edge is always marked at nStart.
				for (int k = nStart - 5; k < nStart; k++)
					data[k] = 0;
				break;
			}
		}

		// Hard-limits every sample to full positive or full negative scale, so edges become exact
		// level changes.
		if (decodeMode == MANCHESTER_DECODE_MODE_ZERO_CROSS) {
			// zero cross detection
			for (int n = nStart; n < (nSize); n++) {
				if (data[n] >= 0) {
					data[n] = 32767;
				}
				else {
					data[n] = -32768;
				}
			}

			for (int n = (nStart + 1); n < (nSize - 1); n++) {

				// Flips any single sample that disagrees with both neighbours; the second pass
				// does the same for two-sample runs.
				spark_filter(data, n, 3);

			}
			for (int n = (nStart + 1); n < (nSize - 2); n++) {

				spark_filter(data, n, 4);

			}

			// After an edge the index jumps ahead Debouncing_Length-1, and the loop adds 1, so the
			// next check is 5 samples later.
			for (int n = nStart; n < (nSize); n++) {
				if (data[n] > data[n - 1]) {
					edge[n] = EDGE_TYPE_RAISING;
					n += (Debouncing_Length - 1);
				}
				else if (data[n - 1] > data[n]) {
					edge[n] = EDGE_TYPE_FALLING;
					n += (Debouncing_Length - 1);
				}
			}
		}
		else if (decodeMode == MANCHESTER_DECODE_MODE_PULSE_DETECTION) {
			// Edges alternate in type; k remembers the last type marked. Peaks are searched in a
			// narrow window of 16 samples (11*1.5 truncated) and a wide window of 27 (11*2.5).
			MaxPeak peaktemp = new MaxPeak();
			MaxPeak peaktemp1 = new MaxPeak();
			int n;
			int m;
			int x;
			int y;
			int k;
			n = nStart;
			k = 0;
			// Stops 110 samples short of the end so FindMaxPeak's look-ahead of up to peakwidth+2
			// stays inside the array.
			while (n < (nSize - MANCHESTER_PULSE_MIN_WIDTH * 10)) {
				peaktemp.FindMaxPeak(data, n, (int) (MANCHESTER_PULSE_MIN_WIDTH * 1.5));
				peaktemp1.FindMaxPeak(data, n, (int) (MANCHESTER_PULSE_MIN_WIDTH * 2.5));
				x = peaktemp.pos;// the maximum value is (x + n)-->narrow
									// Peak;
				y = peaktemp1.pos;// the maximum value is (y+ n)-->wide peak
				m = peaktemp.value;// narrow Peak Value
				int o = peaktemp1.value;// wide peak value
				// A wide-window offset of 0 means no peak of at least 5000 was found there, so
				// edge marking ends.
				if (y == 0)
					break;// can't find peak;
				else if (x == y)// only edge
				{
					n += x;
					if (k == EDGE_TYPE_RAISING) {
						edge[n] = EDGE_TYPE_FALLING;
						k = EDGE_TYPE_FALLING;
					}
					else {
						edge[n] = EDGE_TYPE_RAISING;
						k = EDGE_TYPE_RAISING;
					}
				}
				else if (x > 0)// two peaks
				{
					// Prefers the wide peak when the narrow one is weak: below 20000 and below 20%
					// of either the wide peak or the previous sample, each clamped to [5000,
					// 20000]. E.g. o = 30000 gives 6000, so m = 5500 jumps to y.
					if ((m < 20000)
							&& ((m < setPulseThreashold(o, 0.2)) || (m < setPulseThreashold(
									data[n - 1], 0.2)))) {
						n += y;
						if (k != EDGE_TYPE_RAISING) {
							edge[n] = EDGE_TYPE_RAISING;
							k = EDGE_TYPE_RAISING;
						}
						else {
							edge[n] = EDGE_TYPE_FALLING;
							k = EDGE_TYPE_FALLING;
						}

					}
					else {
						n += x;
						if (k != EDGE_TYPE_RAISING) {
							edge[n] = EDGE_TYPE_RAISING;
							k = EDGE_TYPE_RAISING;
						}
						else {
							edge[n] = EDGE_TYPE_FALLING;
							k = EDGE_TYPE_FALLING;
						}
					}

				}
				else if (y > 0)// only wide peak;
				{

					n += y;

					if (k != EDGE_TYPE_RAISING) {
						edge[n] = EDGE_TYPE_RAISING;
						k = EDGE_TYPE_RAISING;
					}
					else {
						edge[n] = EDGE_TYPE_FALLING;
						k = EDGE_TYPE_FALLING;
					}
				}
				// The search restarts one sample past the peak just marked.
				n++;// restart to find a pulse peak
			}
		}
		else if (decodeMode == MANCHESTER_DECODE_MODE_DIFF) {
			// manchester encode v2 with diff
			int[] diffdata = new int[nSize];
			for (int n = 1; n < (nSize); n++) {
				diffdata[n] = Math.abs(data[n] - data[n - 1]);
			}
			MaxPeak peaktemp = new MaxPeak();
			MaxPeak peaktemp1 = new MaxPeak();
			int n;
			int m;
			int x;
			int y;
			int k;
			n = nStart;
			k = 0;
			while (n < (nSize - MANCHESTER_PULSE_MIN_WIDTH * 10)) {
				peaktemp.FindMaxPeak(diffdata, n, (int)(MANCHESTER_PULSE_MIN_WIDTH * 1.5));
				peaktemp1.FindMaxPeak(diffdata, n, (int)(MANCHESTER_PULSE_MIN_WIDTH * 2.5));
				x = peaktemp.pos;// the maximum value is (x + n)-->narrow Peak;
				y = peaktemp1.pos;// the maximum value is (y+ n)-->wide peak
				m = peaktemp.value;// narrow Peak Value
				int o = peaktemp1.value;// wide peak value
				if (y == 0)
					break;// can't find peak;
				else if (x == y)// only edge
				{
					n += x;
					if (k != EDGE_TYPE_RAISING) {
						edge[n] = EDGE_TYPE_RAISING;
						k = EDGE_TYPE_RAISING;
					}
					else {
						edge[n] = EDGE_TYPE_FALLING;
						k = EDGE_TYPE_FALLING;
					}
				}
				else if (x > 0)// two peaks
				{
					// Same choice as pulse detection but with ratios 0.3 of the wide peak and 0.5
					// of the previous difference.
					if ((m < 20000)
							&& ((m < setPulseThreashold(o, 0.3)) || (m < setPulseThreashold(
									diffdata[n - 1], 0.5)))) {
						n += y;
						if (k != EDGE_TYPE_RAISING) {
							edge[n] = EDGE_TYPE_RAISING;
							k = EDGE_TYPE_RAISING;
						}
						else {
							edge[n] = EDGE_TYPE_FALLING;
							k = EDGE_TYPE_FALLING;
						}

					}
					else {
						n += x;
						if (k != EDGE_TYPE_RAISING) {
							edge[n] = EDGE_TYPE_RAISING;
							k = EDGE_TYPE_RAISING;
						}
						else {
							edge[n] = EDGE_TYPE_FALLING;
							k = EDGE_TYPE_FALLING;
						}
					}

				}
				else if (y > 0)// only wide peak;
				{

					n += y;

					if (k != EDGE_TYPE_RAISING) {
						edge[n] = EDGE_TYPE_RAISING;
						k = EDGE_TYPE_RAISING;
					}
					else {
						edge[n] = EDGE_TYPE_FALLING;
						k = EDGE_TYPE_FALLING;
					}
				}
				n++;// restart to find a pulse peak
			}
		}

		// nStartBit becomes the first rising edge and then moves to the 11th. With fewer than 11
		// rising edges it stays at the first, or at 0 if there is none.
		int nStartBit = 0;

		int edge_count = 0;

		// find out first edge
		for (int n = nStart; n < (nSize); n++) {
			if (edge[n] == EDGE_TYPE_RAISING)
				edge_count++;
			if (edge_count == 1 && nStartBit == 0) {
				nStartBit = n;
			}
			else if (edge_count == INIT_CALC_CLOCK_CYCLE + 1) {
				// calculate clock cycle
				int clock_cycle = (n - nStartBit) / INIT_CALC_CLOCK_CYCLE;
				nStartBit = n;
				break;
			}
		}

		// Nominal bit length of 22 samples. The cut-offs used below are 0.75x = 16.5, 1.25x =
		// 27.5, 1.75x = 38.5 and 2.5x = 55.
		int edge_width = MANCHESTER_PULSE_MAX_WIDTH;// detect 2 begin pulse
													// width

		level[nStartBit] = CLOCK_RAISING;// first bit is 1
		// nCurrentPulsePos is the start of the pulse being measured; nPhase is the clock level in
		// force.
		int nCurrentPulsePos = nStartBit;// Initial Pulse Position

		int nPhase = CLOCK_RAISING;
		// At each edge, measures the pulse since the last position and the gap to the next edge,
		// then writes clock levels into level[] by the sum of the two.
		for (int n = (nStartBit + 1); n < (nSize - MANCHESTER_PULSE_MAX_LIMIT); n++) {

			if (edge[n] != EDGE_TYPE_NO_EDGE) {
				int nCurrentPulseWidth = (n - nCurrentPulsePos);// Current
																// Pulse With
				// next edge, or the search limit if there is none
				int x;
				// Looks for the next edge, starting 5 samples on and stopping at n+88, so
				// nNextPulseWidth is at most 88.
				for (x = n + Debouncing_Length; x < (n + MANCHESTER_PULSE_MAX_LIMIT)
						&& edge[x] == EDGE_TYPE_NO_EDGE; x++) {
				}
				int nNextPulseWidth = x - n;// Next Pulse Width

				// A gap of at least 27.5 samples ends the run: the last bit is placed by whether
				// the current pulse was a half bit (<16.5) or a full one, then marking stops.
				if (nNextPulseWidth >= edge_width * 1.25) {
					// next edge is far away: settle the last bit and stop
					if (nCurrentPulseWidth < edge_width * 0.75) {
						if (nPhase == CLOCK_RAISING) { // THIS BIT IS 0
							level[n] = CLOCK_FALLING;
							level[n + nCurrentPulseWidth] = CLOCK_RAISING;
						}
						else if (nPhase == CLOCK_FALLING) { // THIS BIT IS 1
							level[n] = CLOCK_RAISING;
							level[n + nCurrentPulseWidth] = CLOCK_FALLING;
						}
					}
					else {
						if (nPhase == CLOCK_RAISING) { // THIS BIT IS 0
							level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_FALLING;
							level[n] = CLOCK_RAISING;
						}
						else if (nPhase == CLOCK_FALLING) { // THIS BIT IS 1
							level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_RAISING;
							level[n] = CLOCK_FALLING;
						}
					}
					break;
				}

				int nPulsePairWidth = nCurrentPulseWidth + nNextPulseWidth;
				// Two half-bit pulses, e.g. 11+11 = 22 < 27.5, form one bit. Levels are written at
				// both edges and the scan resumes at x.
				if (nPulsePairWidth < edge_width * 1.25) {
					// two short pulses make up one bit
					if (nPhase == CLOCK_RAISING) {
						level[n] = CLOCK_FALLING;
						level[x] = CLOCK_RAISING;
					}
					else if (nPhase == CLOCK_FALLING) {
						level[n] = CLOCK_RAISING;
						level[x] = CLOCK_FALLING;
					}
					n = x;
					nCurrentPulsePos = n;
				}
				else {
					// A half and a full pulse, e.g. 22+11 = 33. If the current pulse is the longer
					// one, the mid-bit level falls inside it; otherwise the phase flips at n.
					if (nPulsePairWidth < edge_width * 1.75) {
						if (nCurrentPulseWidth >= nNextPulseWidth) {
							if (nPhase == CLOCK_RAISING) { // THIS BIT IS 0
								level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_FALLING;
								level[n] = CLOCK_RAISING;
							}
							else if (nPhase == CLOCK_FALLING) { // THIS BIT IS 1
								level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_RAISING;
								level[n] = CLOCK_FALLING;
							}
						}
						else {
							// alternating phases
							if (nPhase == CLOCK_RAISING) { // THIS BIT IS 0
								level[n] = CLOCK_FALLING;
								nPhase = CLOCK_FALLING;
							}
							else if (nPhase == CLOCK_FALLING) { // THIS BIT IS 1
								level[n] = CLOCK_RAISING;
								nPhase = CLOCK_RAISING;
							}
						}
					}
					else if (nPulsePairWidth < edge_width * 2.5) {
						if (nPhase == CLOCK_RAISING) { // THIS BIT IS 0
							level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_FALLING;
							level[n] = CLOCK_RAISING;
						}
						else if (nPhase == CLOCK_FALLING) { // THIS BIT IS 1
							level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_RAISING;
							level[n] = CLOCK_FALLING;
						}
					}
					else {
						// A sum of 55 or more ends the scan after placing the current pulse as a
						// half or full bit; a pulse of 27.5 or more places nothing.
						if (nCurrentPulseWidth < edge_width * 0.75) {
							if (nPhase == CLOCK_RAISING) { // THIS BIT IS 0
								level[n] = CLOCK_FALLING;
								level[n + nCurrentPulseWidth] = CLOCK_RAISING;
							}
							else if (nPhase == CLOCK_FALLING) { // THIS BIT IS 1
								level[n] = CLOCK_RAISING;
								level[n + nCurrentPulseWidth] = CLOCK_FALLING;
							}
						}
						else if (nCurrentPulseWidth < edge_width * 1.25) {
							if (nPhase == CLOCK_RAISING) { // THIS BIT IS 0
								level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_FALLING;
								level[n] = CLOCK_RAISING;
							}
							else if (nPhase == CLOCK_FALLING) { // THIS BIT IS 1
								level[nCurrentPulsePos + (nCurrentPulseWidth / 2)] = CLOCK_RAISING;
								level[n] = CLOCK_FALLING;
							}
						}
						break;
					}
					nCurrentPulsePos = n;
					// The loop's increment brings n to x, the next edge.
					n = x - 1;
				}
			}
		}

		// find the first pulse pair wider than a bit; its end decides the
		// level and the edge type used for the data bits
		int nCurrentEdgePos = nStartBit;
		int nEdgePos = nStartBit + 1;
		int nEndByteLastBit;
		byte nBitLevel;
		int nZeroBitEdgeType;
		while (true) {
			// If no wide pair appears before the limit, bits are read from index 1 with level
			// CLOCK_NO_EDGE and falling edges as zeros.
			if (nEdgePos >= nSize - MANCHESTER_PULSE_MAX_LIMIT) {
				nZeroBitEdgeType = EDGE_TYPE_FALLING;
				nBitLevel = CLOCK_NO_EDGE;
				nEndByteLastBit = 0;
				break;
			}
			if (edge[nEdgePos] != EDGE_TYPE_NO_EDGE) {
				int nCurrentPulseWidth = nEdgePos - nCurrentEdgePos;
				for (nEndByteLastBit = nEdgePos + Debouncing_Length; nEndByteLastBit < (nEdgePos + MANCHESTER_PULSE_MAX_LIMIT)
						&& edge[nEndByteLastBit] == EDGE_TYPE_NO_EDGE; nEndByteLastBit++) {
				}
				// The pair reaches 27.5 samples, so the edge at nEndByteLastBit ends the first
				// full bit.
				if (nCurrentPulseWidth + (nEndByteLastBit - nEdgePos) >= edge_width * 1.25) {
					nBitLevel = level[nEndByteLastBit];
					// Zero bits are the edges of the opposite type to the one found here; every
					// other edge type reads as one.
					nZeroBitEdgeType = (edge[nEndByteLastBit] == EDGE_TYPE_FALLING) ? EDGE_TYPE_RAISING
							: EDGE_TYPE_FALLING;
					break;
				}
				nCurrentEdgePos = nEdgePos;
				nEdgePos = nEndByteLastBit - 1;
			}
			nEdgePos++;
		}

		int bitCount = 0;
		// Each sample whose level matches nBitLevel is one bit cell, followed by the 5-sample
		// debounce skip. Reading stops at 1336 bits, and bitCount never exceeds 1600.
		for (int n = (nEndByteLastBit + 1); n < (nSize); n++) {
			if (level[n] == nBitLevel) {
				if (edge[n] == nZeroBitEdgeType) {
					if (bitCount < 1600) {
						manchester_decode[bitCount] = 0x00;
						bitCount++;
						if (bitCount == (SWIPER_PACKET_BYTE_LENGTH * 8))
							break;
					}
				}
				else if (bitCount < 1600) {
					manchester_decode[bitCount] = 0x01;
					bitCount++;
					if (bitCount == (SWIPER_PACKET_BYTE_LENGTH * 8))
						break;
				}
				n += (Debouncing_Length - 1);
			}
		}

		// Packs bits MSB first. nTrackLen counts every byte started, so 12 bits give 2, the second
		// byte partial.
		int nTrackDataIndex = 0;
		int nTrackDataBit = 0x80;
		int nTrackLen = 0;
		for (int k = 0; k < bitCount; k++) {
			if (nTrackDataBit == 0x80)
				nTrackLen++;
			if (manchester_decode[k] > 0)
				trackData[nTrackDataIndex] |= nTrackDataBit;
			nTrackDataBit = nTrackDataBit >> 1;
			if (nTrackDataBit == 0) {
				nTrackDataIndex++;
				nTrackDataBit = 0x80;
			}
		}

		long end_time = SystemClock.uptimeMillis();
		log("Time2 - Time1 : " + Long.toString(end_time - begin_time));
		log("Deocde result: " + convert2Str(trackData));
		log("TrackLen: " + nTrackLen);

		// Formats are tried in this order; the first whose ID equals byte 0 with enough bytes
		// decides, and a CRC failure there returns the CRC error without trying others.
		if (isFormatID(MANCHESTER_FORMAT_ID_HEADER, trackData, nTrackLen)) {
			return getDecodeResult(MANCHESTER_FORMAT_ID_HEADER, trackData,
					nTrackLen);
		}
		else if (isFormatID(MANCHESTER_FORMAT_ID_1, trackData, nTrackLen)) {
			return getDecodeResult(MANCHESTER_FORMAT_ID_1, trackData, nTrackLen);
		}
		else if (isFormatID(MANCHESTER_FORMAT_ID_7, trackData, nTrackLen)) {
			return getDecodeResult(MANCHESTER_FORMAT_ID_7, trackData, nTrackLen);
		}
		else if (isFormatID(MANCHESTER_FORMAT_ID_10, trackData, nTrackLen)) {
			return getDecodeResult(MANCHESTER_FORMAT_ID_10, trackData, nTrackLen);
		}
		else {
			// No format matched. A leading 0xFF gives swipe failure for up to 5 bytes and unknown
			// error for more; anything else is a communication error.
			if (trackData[0] == 0xFF) {
				if (nTrackLen > 5) {
					return new char[] { MANCHESTER_ERROR_CODE_UNKNOWN_ERROR };
				}
				return new char[] { MANCHESTER_ERROR_CODE_SWIPE_FAIL };
			}
			return new char[] { MANCHESTER_ERROR_CODE_COMM_ERROR };
		}
	}

	/**
	 * On a CRC match returns all nTrackLen bytes, which may run past the format length, including
	 * a partial last byte.
	 */
	private static char[] getDecodeResult(int formatID, char[] trackData,
			int nTrackLen) {
		char[] result;
		if (isCRCMatch(formatID, trackData)) {
			result = new char[nTrackLen];
			System.arraycopy(trackData, 0, result, 0, nTrackLen);
		}
		else {
			result = new char[] { MANCHESTER_ERROR_CODE_CRC_FAIL };
		}
		return result;
	}

	/**
	 * An ID without a known length never matches.
	 */
	private static boolean isFormatID(int formatID, char[] trackData,
			int nTrackLen) {
		int formatIDLength = getFormatIDLength(formatID);
		if (formatIDLength < 0)
			return false;

		return trackData[0] == formatID && nTrackLen >= formatIDLength;
	}

	private static boolean isCRCMatch(int formatID, char[] trackData) {
		int formatIDLength = getFormatIDLength(formatID);
		if (formatIDLength < 0)
			return false;

		// CRC over bytes 0..length-2, compared with the byte at length-1; for format 7 that is
		// bytes 0..83 against byte 84.
		int crc = CRC.getCRC8_CCITT(trackData, formatIDLength - 1);
		return crc == trackData[formatIDLength - 1];
	}

	/**
	 * Returns -1 for an ID not listed, which both callers treat as no match.
	 */
	private static int getFormatIDLength(int formatID) {
		int nLength = -1;
		switch (formatID) {
		case MANCHESTER_FORMAT_ID_HEADER:
			nLength = MANCHESTER_FORMAT_HEADER_LENGTH;
			break;
		case MANCHESTER_FORMAT_ID_1:
			nLength = MANCHESTER_FORMAT_1_LENGTH;
			break;
		case MANCHESTER_FORMAT_ID_7:
			nLength = MANCHESTER_FORMAT_7_LENGTH;
			break;
		case MANCHESTER_FORMAT_ID_10:
			nLength = MANCHESTER_FORMAT_10_LENGTH;
			break;

		default:
			break;
		}
		return nLength;
	}

	/**
	 * Table-driven CRC-8 with 256 entries, one for each possible value of the running CRC XOR the
	 * next byte.
	 */
	static class CRC {
		private static final char[] CRC8_CCITT = { 0, 7, 14, 9, 28, 27, 18, 21, 56, 63, 54, 49,
				36, 35, 42, 45, 112, 119, 126, 121, 108, 107, 98, 101, 72, 79, 70, 65, 84, 83, 90,
				93, 224, 231, 238, 233, 252, 251, 242, 245, 216, 223, 214, 209, 196, 195, 202, 205,
				144, 151, 158, 153, 140, 139, 130, 133, 168, 175, 166, 161, 180, 179, 186, 189, 199,
				192, 201, 206, 219, 220, 213, 210, 255, 248, 241, 246, 227, 228, 237, 234, 183, 176,
				185, 190, 171, 172, 165, 162, 143, 136, 129, 134, 147, 148, 157, 154, 39, 32, 41, 46,
				59, 60, 53, 50, 31, 24, 17, 22, 3, 4, 13, 10, 87, 80, 89, 94, 75, 76, 69, 66, 111, 104,
				97, 102, 115, 116, 125, 122, 137, 142, 135, 128, 149, 146, 155, 156, 177, 182, 191, 184,
				173, 170, 163, 164, 249, 254, 247, 240, 229, 226, 235, 236, 193, 198, 207, 200, 221, 218,
				211, 212, 105, 110, 103, 96, 117, 114, 123, 124, 81, 86, 95, 88, 77, 74, 67, 68, 25, 30,
				23, 16, 5, 2, 11, 12, 33, 38, 47, 40, 61, 58, 51, 52, 78, 73, 64, 71, 82, 85, 92, 91, 118,
				113, 120, 127, 106, 109, 100, 99, 62, 57, 48, 55, 34, 37, 44, 43, 6, 1, 8, 15, 26, 29, 20,
				19, 174, 169, 160, 167, 178, 181, 188, 187, 150, 145, 152, 159, 138, 141, 132, 131, 222, 217,
				208, 215, 194, 197, 204, 203, 230, 225, 232, 239, 250, 253, 244, 243 };

		/**
		 * Starts from 0 and, for each byte, replaces the CRC with the table entry at CRC XOR byte;
		 * a length of 0 returns 0. Indices stay in range only for bytes up to 255, which trackData
		 * bytes always are.
		 */
		public static char getCRC8_CCITT(char[] pData, int length) {
			char ucCRC8 = 0;

			for (int ucIndex = 0; ucIndex < length; ucIndex++) {
				ucCRC8 = CRC8_CCITT[ucCRC8 ^ pData[ucIndex]];
			}
			return ucCRC8;
		}
	}

	/**
	 * Works on hard-limited samples only, and reads p-1 through p+spark_width-2. Width 3 flips a
	 * single sample opposite both neighbours, width 4 flips a two-sample run, and other widths
	 * change nothing.
	 */
	private static void spark_filter(short[] pData, int p, int spark_width) {
		if (spark_width < 3)
			return;
		else if (spark_width == 3) {
			if (pData[p - 1] <= -32768 && pData[p] >= 32767 && pData[p + 1] <= -32768)
				pData[p] = -32768;
			else if (pData[p - 1] >= 32767 && pData[p] <= -32768 && pData[p + 1] >= 32767)
				pData[p] = 32767;
		}
		else if (spark_width == 4) {
			if ((pData[p - 1] <= -32768 && pData[p] >= 32767 && pData[p + 1] >= 32767 && pData[p + 2] <= -32768)) {
				pData[p] = -32768;
				pData[p + 1] = -32768;
			}
			else if (pData[p - 1] >= 32767 && pData[p] <= -32768 && pData[p + 1] <= -32768
					&& pData[p + 2] >= 32767) {
				pData[p] = 32767;
				pData[p + 1] = 32767;
			}
		}
	}

	/**
	 * Scales a peak value and clamps it to [5000, 20000], e.g. 10000*0.2 = 2000 becomes 5000 and
	 * 50000*0.5 = 25000 becomes 20000.
	 */
	private static int setPulseThreashold(int wIntentBandPassed, double dTimes) {
		int ret = (int) (wIntentBandPassed * dTimes);
		if (ret >= MANCHESTER_PULSE_MAX_HEIGHT)
			ret = MANCHESTER_PULSE_MAX_HEIGHT;
		else if (ret < MANCHESTER_PULSE_MIN_HEIGHT)
			ret = MANCHESTER_PULSE_MIN_HEIGHT;
		return ret;

	}

	/**
	 * Holds the result of the last FindMaxPeak call, as an offset from the search start and the
	 * peak value.
	 */
	static class MaxPeak {
		int pos, value;

		public MaxPeak() {
			this.pos = 0;
			this.value = 0;

		}

		/**
		 * Scans from position+5 to position+peakwidth-1 for a sample at least as high as its three
		 * predecessors, higher than its three successors, and at least the best so far. Ties move
		 * to the later sample. With no peak, pos is 0 and value 5000.
		 */
		public void FindMaxPeak(int[] data, int position, int peakwidth) {
			int temp = MANCHESTER_PULSE_MIN_HEIGHT;
			int i = position;
			for (int n = position + EDGE_DEBOUNCING_LENGTH; n < (position + peakwidth); n++) {
				// a peak must reach at least 5000 and the highest one found so far
				if ((data[n] >= temp)
						&& (data[n] >= data[n - 1] && data[n] >= data[n - 2] && data[n] >= data[n - 3])
						&& ((data[n] > data[n + 1] && data[n] > data[n + 2]) && data[n] > data[n + 3])) {
					temp = data[n];
					i = n;
				}
			}
			pos = i - position;
			value = temp;
		}

		/**
		 * Same search on raw samples, with the 5000 floor written as a literal.
		 */
		public void FindMaxPeak(short[] data, int position, int peakwidth) {
			short temp = 5000;
			int i = position;
			for (int n = position + EDGE_DEBOUNCING_LENGTH; n < (position + peakwidth); n++) {
				if ((data[n] >= temp)
						&& (data[n] >= data[n - 1] && data[n] >= data[n - 2] && data[n] >= data[n - 3])
						&& ((data[n] > data[n + 1] && data[n] > data[n + 2]) && data[n] > data[n + 3])) {
					temp = data[n];
					i = n;
				}
			}
			pos = i - position;
			value = temp;
		}
	}
}
