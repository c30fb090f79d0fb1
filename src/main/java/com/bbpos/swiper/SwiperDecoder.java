/*
 * Turns raw audio sample buffers into decoded frames and reads fields out of those frames. decode
 * runs Manchester.decode once per mode in decodeMode. It returns the first frame whose first char
 * and length match an accepted layout; if none does, it returns a kept failed frame.
 * getDecodeError maps a failed frame's first char to a DecodeResult. The field getters read the
 * same char array and use its first char (0x01, 0x07 or 0x0a) to pick fixed offsets for the KSN,
 * partial track, masked PAN, expiry and encrypted track. All methods are static, and the only
 * shared state is the DEBUG_MODE flag that gates logging.
 */
package com.bbpos.swiper;

import android.os.Build;
import android.util.Log;

// decoding, related utility functions
final class SwiperDecoder {
	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	/**
	 * decode returns this for null sample data, a null decoder result or an exception, so callers
	 * get a zero-length array rather than null.
	 */
	private static final char[] EMPTY_ARRAY = new char[0];

	/**
	 * First-char error codes in a decoded frame; getDecodeError maps them to DecodeResult, and
	 * decode names them in its failure log.
	 */
	private static final int MANCHESTER_ERROR_CODE_SWIPE_FAIL = 0xff;
	private static final int MANCHESTER_ERROR_CODE_CRC_FAIL = 0xfe;
	private static final int MANCHESTER_ERROR_CODE_COMM_ERROR = 0xfd;

	private static final int MANCHESTER_DECODE_MODE_ZERO_CROSS = 0x01;
	private static final int MANCHESTER_DECODE_MODE_PULSE_DETECTION = 0x02;
	private static final int MANCHESTER_DECODE_MODE_DIFF = 0x03;
	
	/**
	 * Passed as sampleLen to decode, this value also enables the three longer frame layouts in the
	 * success check.
	 */
	private static final int MANCHESTER_DATA_FORMAT_1_2K_104BYTES = 0x01;
	
	private static final int DEVICE_TYPE_UNKNOWN = 0;
	private static final int DEVICE_TYPE_G3 = 2;
	private static final int DEVICE_TYPE_MAGGIE = 3;
	
	/**
	 * Static and not final; while it is false, log drops every message.
	 */
	private static boolean DEBUG_MODE = false;

	/**
	 * decode tries the modes in this order, and an entry's index is also its slot in decode's
	 * result1.
	 */
	private static final int[] decodeMode = new int[] {
			MANCHESTER_DECODE_MODE_ZERO_CROSS,
			MANCHESTER_DECODE_MODE_PULSE_DETECTION,
			MANCHESTER_DECODE_MODE_DIFF };
	

	private static void log(String text) {
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, text);
		}
	}

	static String convert2Str(byte[] array) {
		if (array == null) {
			return "";
		}
		StringBuilder strBuffer = new StringBuilder(array.length);
		for (byte b : array) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair, e.g.
			// 0x0A gives 0x10A, then "10a", then "0a". The & 0xff maps negative bytes to 0..255,
			// and the output is lower-case.
			strBuffer.append(Integer.toString((b & 0xff) + 0x100, 16)
					.substring(1));
		}
		return strBuffer.toString();
	}
	
	static String convert2Str(char[] array) {
		if (array == null) {
			return "";
		}
		StringBuilder strBuffer = new StringBuilder(array.length);
		for (char b : array) {
			// Only the low eight bits of each char are printed.
			strBuffer.append(Integer.toString((b & 0xff) + 0x100, 16)
					.substring(1));
		}
		return strBuffer.toString();
	}

	public SwiperDecoder() {
	}

	/**
	 * sampleLen goes to Manchester.decode and also sets which frames count as success. A value of
	 * 0 accepts only a frame starting 0x00 with at least 11 chars. A value of 1 accepts 0x01 with
	 * at least 104, 0x07 with at least 85, or 0x0a with at least 86.
	 */
	static char[] decode(short[] sampleData, int sampleLen) {
		char[] result = null;
		if (sampleData == null) {
			return EMPTY_ARRAY;
		}

		// One slot per decode mode, each holding a copy of that mode's rejected frame so a
		// fallback can be returned after every mode fails.
		char[][] result1 = new char[3][];

		try {	
				for (int i = 0; i < decodeMode.length; i++) {
					result = Manchester.decode(sampleData, sampleData.length,
							decodeMode[i], 1, sampleLen);

					log("[SwiperDecoder] decoder: 2K, decodeMethod: "
							+ decodeMode[i]);
					log("[SwiperDecoder] decoder result: "
							+ convert2Str(result));

					// A null from any mode ends the search at once, without trying the remaining
					// modes.
					if (result == null) {
						return EMPTY_ARRAY;
					}

					// A 0xff swipe-fail frame is returned immediately, also skipping the remaining
					// modes.
					if (result[0] == 0xff) {
						log("[ReaderDecoder] SWIPE_FAIL");
						return result;
					}

					int count = result.length;

					// Example: with sampleLen 1, a 90-char frame starting 0x07 succeeds because 90
					// >= 85. The same frame starting 0x01 is kept as a fallback because 90 < 104.
					if ((sampleLen == 0
							&& result[0] == 0x00 && count >= 11)
							|| (sampleLen == MANCHESTER_DATA_FORMAT_1_2K_104BYTES
							&& result[0] == 0x01 && count >= 104)
							|| (sampleLen == MANCHESTER_DATA_FORMAT_1_2K_104BYTES
									&& result[0] == 0x07 && count >= 85)
							|| (sampleLen == MANCHESTER_DATA_FORMAT_1_2K_104BYTES
									&& result[0] == 0x0a && count >= 86)) {
						log("[SwiperDecoder] SUCC");
						return result;
					} else {
						if (result1[i] == null && result != null) {
							// The rejected frame is copied into the slot for mode index i.
							result1[i] = new char[result.length];
							System.arraycopy(result, 0, result1[i],
									0, result.length);
						}
					}

				}
		} catch (Exception e) {
			// Any exception from the mode loop makes decode return the empty array.
			e.printStackTrace();
			return EMPTY_ARRAY;
		}

		// When the manufacturer is "motorola" (ignoring case), the fallback is the frame from
		// index 1, the pulse-detection attempt; every other manufacturer gets the zero-cross
		// attempt at index 0.
		String buildline = android.os.Build.MANUFACTURER;
		if (buildline.equalsIgnoreCase("motorola")) {
			char ucResult1 = result1[MANCHESTER_DECODE_MODE_ZERO_CROSS][0];

			// The label comes from the fallback frame's first char: 0xff BadSwipe, 0xfe CRC, 0xfd
			// CommErr, 0xfc unknown, and anything else other.
			log("[SwiperDecoder] FAIL: "
					+ decodeMode[MANCHESTER_DECODE_MODE_PULSE_DETECTION]
					+ "|"
					+ (ucResult1 == MANCHESTER_ERROR_CODE_SWIPE_FAIL ? "BadSwipe"
							: (ucResult1 == MANCHESTER_ERROR_CODE_CRC_FAIL ? "CRC"
									: (ucResult1 == MANCHESTER_ERROR_CODE_COMM_ERROR ? "CommErr"
											: (ucResult1 != 0xfc ? "other"
													: "unknown")))));

			return result1[MANCHESTER_DECODE_MODE_ZERO_CROSS];
		} else {
			char ucResult1 = result1[0][0];

			log("[SwiperDecoder] FAIL: "
					+ decodeMode[MANCHESTER_DECODE_MODE_PULSE_DETECTION]
					+ "|"
					+ (ucResult1 == MANCHESTER_ERROR_CODE_SWIPE_FAIL ? "BadSwipe"
							: (ucResult1 == MANCHESTER_ERROR_CODE_CRC_FAIL ? "CRC"
									: (ucResult1 == MANCHESTER_ERROR_CODE_COMM_ERROR ? "CommErr"
											: (ucResult1 != 0xfc ? "other"
													: "unknown")))));

			return result1[0];
		}
	}

	/**
	 * Any char other than the three error codes, valid format IDs included, maps to
	 * DECODE_UNKNOWN_ERROR.
	 */
	static SwiperController.DecodeResult getDecodeError(char ucError) {
		switch (ucError) {
		case MANCHESTER_ERROR_CODE_SWIPE_FAIL:
			return SwiperController.DecodeResult.DECODE_SWIPE_FAIL;
		case MANCHESTER_ERROR_CODE_CRC_FAIL:
			return SwiperController.DecodeResult.DECODE_CRC_ERROR;
		case MANCHESTER_ERROR_CODE_COMM_ERROR:
			return SwiperController.DecodeResult.DECODE_COMM_ERROR;
		default:
			return SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
		}
	}

    static String getFormatID(char[] ucResult) {
    	// The result is decimal, not hex: a frame starting 0x0a gives "10".
    	return Integer.toString(ucResult[0]);
    }
	
	// identify the device type from the header and format ID
	static int getDeviceType(char[] ucResult) {
		String tmpString;
		
		log("[getSwiperType] ucResult: " + convert2Str(ucResult));
		
		if (ucResult == null)
			return DEVICE_TYPE_UNKNOWN;
		
		if (ucResult.length >= 11 && ucResult[0] == 0x00) {
			tmpString = new String();
			// Each nibble becomes '0'-'9' by adding 0x30, or 'A'-'F' by adding 0x37 (10 + 0x37 is
			// 'A'), giving upper-case hex.
			tmpString += (char) (((ucResult[0] & 0xf0) >> 4) < 10 ? ((ucResult[0] & 0xf0) >> 4) + 0x30
					: ((ucResult[0] & 0xf0) >> 4) + 0x37);
			tmpString += (char) ((ucResult[0] & 0x0f) < 10 ? (ucResult[0] & 0x0f) + 0x30
					: (ucResult[0] & 0x0f) + 0x37);
			String header = tmpString;
			log("Header: " + header);
			tmpString = new String();
			tmpString += (char) (((ucResult[2] & 0xf0) >> 4) < 10 ? ((ucResult[2] & 0xf0) >> 4) + 0x30
					: ((ucResult[2] & 0xf0) >> 4) + 0x37);
			tmpString += (char) ((ucResult[2] & 0xf) < 10 ? (ucResult[2] & 0xf) + 0x30
					: (ucResult[2] & 0xf) + 0x37);
			String formatID = tmpString;
			log("formatID: " + formatID);
			if (header.equals("00") && (formatID.equals("06") || formatID.equals("86"))) {
				log("deviceType: maggie");
				return DEVICE_TYPE_MAGGIE;
			} else if (header.equals("00") && formatID.equals("07")) {
				log("deviceType: g3");
				return DEVICE_TYPE_G3;
			}
			
			return DEVICE_TYPE_UNKNOWN;
		}
		
		return DEVICE_TYPE_UNKNOWN;
    }

	// KSN as an upper-case hex string
	static String getKSN(char[] ucResult) {
		int ksnLen;
		int startPos;
		String tmpString1 = new String();

		if (ucResult[0] == 0x0a) // 16F2
		{
			ksnLen = 10;
			startPos = 35;
		} else if (ucResult[0] == 0x07) // Ehanced
		{
			ksnLen = 10;
			startPos = 34;
		} else if (ucResult[0] == 0x01) // regular
		{
			ksnLen = 8;
			startPos = 31;
		} else {
			return null;
		}

		if (startPos + ksnLen > ucResult.length) {
			return null;
		}

		for (int i = 0; i < ksnLen; i++) {
			tmpString1 += (char) (((ucResult[startPos + i] & 0xf0) >> 4) < 10 ? ((ucResult[startPos
					+ i] & 0xf0) >> 4) + 0x30
					: ((ucResult[startPos + i] & 0xf0) >> 4) + 0x37);
			tmpString1 += (char) ((ucResult[startPos + i] & 0x0f) < 10 ? (ucResult[startPos
					+ i] & 0x0f) + 0x30
					: (ucResult[startPos + i] & 0x0f) + 0x37);
		}

		return tmpString1;
	}

	// 26 raw characters of the partial track
	static String getPartialTrack(char[] ucResult) {
		int ch1StartPos;
		String tmpString1 = new String();

		if (ucResult[0] == 0x0a) {
			ch1StartPos = 9;
		} else if (ucResult[0] == 0x07) {
			ch1StartPos = 8;
		} else if (ucResult[0] == 0x01) // regular
		{
			ch1StartPos = 5;
		} else {
			return null;
		}

		// check length
		if (ch1StartPos + 26 > ucResult.length) {
			return null;
		}
		for (int i = 0; i < 26; i++) {
			tmpString1 += ucResult[ch1StartPos + i];
		}
		return tmpString1;
	}

	// masked account number: leading and trailing digits with the hidden
	// digits replaced by 'X'
	static String getMaskedPAN(char[] ucResult) {
		String BinTemp = new String();
		int AcctNumDigits;

		if (ucResult[0] == 0x0a) {
			AcctNumDigits = ucResult[1] - 0x0a;
			BinTemp += (char) (((ucResult[2] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[2] & 0x0f) + 0x30);
			BinTemp += (char) (((ucResult[3] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[3] & 0x0f) + 0x30);
			BinTemp += (char) (((ucResult[4] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[4] & 0x0f) + 0x30);
			// A length char below the offset makes the count negative, so no X are added.
			for (int i = 0; i < (AcctNumDigits); i++) {
				BinTemp += 'X';
			}
			BinTemp += (char) (((ucResult[5] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[5] & 0x0f) + 0x30);
			BinTemp += (char) (((ucResult[6] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[6] & 0x0f) + 0x30);
		} else if (ucResult[0] == 0x07) // Ehanced
		{
			AcctNumDigits = ucResult[1] - 0x08;
			BinTemp += (char) (((ucResult[2] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[2] & 0x0f) + 0x30);
			BinTemp += (char) (((ucResult[3] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[3] & 0x0f) + 0x30);
			for (int i = 0; i < (AcctNumDigits); i++) {
				BinTemp += 'X';
			}
			BinTemp += (char) (((ucResult[4] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[4] & 0x0f) + 0x30);
			BinTemp += (char) (((ucResult[5] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[5] & 0x0f) + 0x30);
		} else if (ucResult[0] == 0x01) // regular
		{
			BinTemp += (char) (((ucResult[1] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[1] & 0x0f) + 0x30);
			BinTemp += (char) (((ucResult[2] & 0xf0) >> 4) + 0x30);
			BinTemp += (char) ((ucResult[2] & 0x0f) + 0x30);
		} else {
			return null;
		}
		return BinTemp;
	}

	// four-digit expiry date
	static String getExpiryDate(char[] ucResult) {
		String tmpString = new String();
		byte index = 0;

		if (ucResult[0] == 0x0a) // 16F2
		{
			index = 7;
		} else if (ucResult[0] == 0x07) // Ehanced
		{
			index = 6;
		} else if (ucResult[0] == 0x01) // regular
		{
			index = 3;
		} else {
			return null;
		}

		tmpString += (char) (((ucResult[index] & 0xf0) >> 4) + 0x30);
		tmpString += (char) ((ucResult[index] & 0x0f) + 0x30);
		tmpString += (char) (((ucResult[index + 1] & 0xf0) >> 4) + 0x30);
		tmpString += (char) ((ucResult[index + 1] & 0x0f) + 0x30);

		return tmpString;
	}

	// encrypted track: Base64 for the regular format, hex otherwise
	static String getEncTrack(char[] ucResult) {
		int len;
		int startPos;

		if (ucResult[0] == 0x0a)
		{
			len = 40;
			startPos = 45;
		} else if (ucResult[0] == 0x07) // Ehanced
		{
			len = 40;
			startPos = 44;
		} else if (ucResult[0] == 0x01) // regular
		{
			len = 64;
			startPos = 39;
		} else {
			return null;
		}

		if (startPos + len > ucResult.length) {
			return null;
		}

		byte[] encTrack = new byte[len];
		for (int i = startPos; i < startPos + len; i++) {
			// The cast keeps only the low eight bits of each char.
			encTrack[i - startPos] = (byte) (ucResult[i]);
		}

		String tmpString;

		// Format 0x01 is Base64-encoded through Base64Coder; the other formats become 80
		// lower-case hex digits through convert2Str.
		if (ucResult[0] == 0x01) {
			tmpString = new String(Base64Coder.encode(encTrack));
		} else {
			tmpString = convert2Str(encTrack);
		}
		return tmpString;
	}
}
