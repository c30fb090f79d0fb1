/*
 * Static audio helpers with no instances. createTone writes a WAV file: a 44-byte header, then a
 * square wave made of two two-byte patterns. getOutputStream and the writeAudioData overloads open
 * a raw file and append samples to it. calEnergy gives the mean square of a block. notchFilter and
 * bandpassFilter run recursive filters sample by sample. Their state carries across blocks only
 * through the previous inputs and outputs that the caller passes in, so the caller must keep the
 * tail of each block for the next call.
 */
package com.bbpos.swiper;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class AudioCommon {
	private static final String LOG_TAG			= "com.bbpos.swiper.SwiperAPI";
	
	/**
	 * Chooses which pair of two-byte frames createTone alternates between.
	 */
	public static enum ToneType {
		IN_PHASE, ANTI_PHASE
	}
	
	// in-phase tone
	private static final char[] inPhaseTone_P	= {0x0, 0x0};
	/**
	 * In-phase frames have equal bytes, so both flip together between 0x00 and 0xff.
	 */
	private static final char[] inPhaseTone_N	= {0xff, 0xff};

	// anti-phase tone
	private static final char[] antiPhaseTone_P	= {0x0, 0xff};
	/**
	 * Anti-phase frames always hold opposite bytes, and the two swap at each flip.
	 */
	private static final char[] antiPhaseTone_N	= {0xff, 0x0};
	
	/**
	 * Not final but false here, so log() prints nothing and createTone failures show only as a
	 * false return.
	 */
	private static boolean DEBUG_MODE			= false;
	
	private static void log(String msg) {
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, msg);
		}
	}

	private AudioCommon() {
		// Stops instantiation, even through reflection.
		throw new AssertionError();
	}
	
	/**
	 * Create and write a tone file
	 * 
	 * @param 	filePath	target file path
	 * @param 	fileName	target file name
	 * @param 	len			duration of the file (seconds)
	 * @param 	toneType	tone type: In-phase or Anti-phase
	 * @param 	sampleRate	5 or 7 selects the tone period; other values write the header only
	 * 
	 * @return 	true if successfully created, false if any error occurs
	 */
	public static boolean createTone(String filePath, String fileName, int len, ToneType toneType, int sampleRate) {
		boolean success = false;
		// Rejects a null path or name and a non-positive duration before touching the file system.
		if (filePath == null || fileName == null || len <= 0) {
			return false;
		}
		try {
			// make wave file
			File dir = new File(filePath);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					return false;
				}
			}
			
			File file = new File(filePath+"/"+fileName);
			if (file.exists()) {
				// Any existing file is replaced. The results of delete and createNewFile are
				// ignored.
				file.delete();
			}
			file.createNewFile();

			FileOutputStream f = new FileOutputStream(file);
			BufferedOutputStream output = new BufferedOutputStream(f);
			try {

			// wave file header
			char[] waveSamples = new char[44];
			waveSamples[0] = 'R';
			waveSamples[1] = 'I';
			waveSamples[2] = 'F';
			waveSamples[3] = 'F';
			waveSamples[8] = 'W';
			waveSamples[9] = 'A';
			waveSamples[10] = 'V';
			waveSamples[11] = 'E';
			waveSamples[12] = 'f';
			waveSamples[13] = 'm';
			waveSamples[14] = 't';
			waveSamples[15] = 0x20;
			waveSamples[16] = 0x10;
			waveSamples[20] = 1;
			waveSamples[22] = 2;
			waveSamples[24] = 0x44;
			waveSamples[25] = 0xAC;
			waveSamples[28] = 0x88;
			waveSamples[29] = 0x58;
			waveSamples[30] = 0x01;
			waveSamples[32] = 0x02;
			waveSamples[34] = 0x08;
			waveSamples[36] = 'd';
			waveSamples[37] = 'a';
			waveSamples[38] = 't';
			waveSamples[39] = 'a';

			char[] P = null, N = null;

			// both in-phase and anti-phase
			{
				P = (toneType == ToneType.IN_PHASE) ? inPhaseTone_P : antiPhaseTone_P ;
				N = (toneType == ToneType.IN_PHASE) ? inPhaseTone_N : antiPhaseTone_N ;
			}

			// data size is 16 times as wave body
			int datasize = 44100 * len * 16;	
			
			// header only
			byte[] data = new byte[44];			

			// one cycle
			byte[] dataP = new byte[2];
			byte[] dataN = new byte[2];
			// The data size goes little-endian into bytes 40–43. For len=1 it is 44100*1*16 =
			// 705600.
			waveSamples[40] = (char)(datasize & 0xff);
			waveSamples[41] = (char)((datasize >> 8) & 0xff);
			waveSamples[42] = (char)((datasize >> 16) & 0xff);
			waveSamples[43] = (char)((datasize >> 24) & 0xff);
			// The value at offset 4 is the data size plus 40. For len=1 it is 705640, stored
			// little-endian in bytes 4–7.
			datasize += 40;
			waveSamples[4] = (char)(datasize & 0xff);
			waveSamples[5] = (char)((datasize >> 8) & 0xff);
			waveSamples[6] = (char)((datasize >> 16) & 0xff);
			waveSamples[7] = (char)((datasize >> 24) & 0xff);

			// header
			for (int i=0; i<44; i++) {
				// Casting char to byte keeps the low 8 bits, so 0xAC is written as the byte 0xAC.
				data[i] = (byte)(waveSamples[i]);
			}
			for (int i=0; i<2; i++) {
				dataP[i] = (byte)(P[i]);
				dataN[i] = (byte)(N[i]);
			}
			
			output.write(data);	// write header
			// Writes one frame per step, and the frame flips when round(t/4.41) changes parity.
			// t=0..2 gives r below 0.5, so P is written. t=3..6 rounds to 1, giving N. t=7..11
			// rounds to 2, giving P again.
			if (sampleRate == 5) {
				for(int t=0; t<len*44100; t++) {
					double r = ((double)t)/4.41;
					if(((int)Math.round(r))%2 == 0) {
						output.write(dataP);
					} else {
						output.write(dataN);
					}
				}
			} else if (sampleRate == 7) {
				for(int t=0; t<len*44100; t++) {
					// Same scheme with a half-period of 3.15 steps. t=0,1 write P, t=2..4 round to
					// 1 and write N, and t=5 rounds to 2 and writes P.
					double r = ((double)t)/3.15;
					if(((int)Math.round(r))%2 == 0) {
						output.write(dataP);
					} else {
						output.write(dataN);
					}
				}
			}

			} finally {
				// Closing in finally flushes the buffer, and success is set only if the close also
				// succeeds.
				output.close();
			}
			success = true;

		} catch (Exception e) {
			// Any failure, including a partly written file, leads to a false return.
			log(e.getMessage());
		}

		return success;
	}
	

	/**
	 * The caller owns the returned stream and must close it. The method returns null on null
	 * arguments, a failed mkdirs, or any exception.
	 */
	public static DataOutputStream getOutputStream(String filePath, String fileName) {
		if (filePath == null || fileName == null) {
			return null;
		}
		
		BufferedOutputStream bufferedOutputStream = null;
		try {
			// open output stream
			File dir = new File(filePath);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					return null;
				}
			}
			
			File file = new File(filePath+"/"+fileName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream outputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			
			return new DataOutputStream(bufferedOutputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static boolean writeAudioData(DataOutputStream dataOutputStream, short[] audioData) {
		try {
	        for (short singleShort : audioData) {
	            // Each sample is written low byte first. For example, -2 (0xFFFE) becomes 0xFE
	            // then 0xFF.
	            dataOutputStream.write((byte) (singleShort & 0xff));
	            dataOutputStream.write((byte) ((singleShort >>> 8) & 0xff));
	        }
	        return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean writeAudioData(DataOutputStream dataOutputStream, byte[] audioData) {
		try {
	        dataOutputStream.write(audioData);
	        return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static double calEnergy(short[] samples, int len) {
		if (len == 0) {
			return 0;
		}
		
		// calculate energy of audio input data within an interval
		double energy = 0;
		// Sums the squares of every element of samples, not only the first len, then divides by
		// len. For {3,4} with len=2 the result is 25/2 = 12.5.
		for (short sample : samples) {
			// The int product is at most 32768² = 2^30, so it cannot overflow.
			energy += (double) (sample * sample);
		}
		
		energy /= len;
		return energy;
		
	}

	public static double calEnergy(double[] samples, int len) {
		// calculate energy of audio input data within an interval
		if (len == 0) {
			return 0;
		}
		
		double energy = 0;
		for (double sample : samples) {
			energy += sample * sample;
		}
		
		energy /= len;
		return energy;	
	}

	public static double[] notchFilter(double[] input, double prevInput1, double prevInput2, double prevOutput1, double prevOutput2, int len) {
		double[] output = new double[len];

		// first input
		output[0] = calFreq(input[0], prevInput1, prevInput2, prevOutput1, prevOutput2);

		// second input
		output[1] = calFreq(input[1], input[0], prevInput1, output[0], prevOutput1);
		
		for (int i = 2; i < len; i++) {
			output[i] = calFreq(input[i], input[i-1], input[i-2], output[i-1], output[i-2]);
		}
		return output;
	}
	
	public static double[] notchFilter(double[] input, double[] prevInput, double[] prevOutput, int len) {
		
		double[] output = new double[len];
		
		for (int i = 0; i < len; i++) {
			
			double input0 = input[i];
			double input1 = 0;
			double input2 = 0;
			double output1 = 0;
			double output2 = 0;
			
			// The history arrays need at least four entries, and their last two act as the
			// previous samples. At i=0 the method reads index 3 as lag 1 and index 2 as lag 2. At
			// i=1 it reads only index 3, for lag 2.
			if (i-1 < 0)
				input1 = prevInput[i+4-1];
			else
				input1 = input[i-1];
			
			if (i-2 < 0)
				input2 = prevInput[i+4-2];
			else
				input2 = input[i-2];
			
			if (i-1 < 0)
				output1 = prevOutput[i+4-1];
			else
				output1 = output[i-1];
			
			if (i-2 < 0)
				output2 = prevOutput[i+4-2];
			else
				output2 = output[i-2];
			
			output[i] = calFreq(input0, input1, input2, output1, output2);
		}
		return output;
	}
	
	public static void bandpassFilter(short input[], short[] prevInput, 
			double[] output, double[] prevOutput, int interval) {
		
		// History is taken from the tail of prevInput and prevOutput, so each needs at least four
		// entries for the lags used at i=0.
		int prevInputLen = prevInput.length;
		int prevOutputLen = prevOutput.length;
		
		for (int i = 0; i < interval; i++) {
			
			double input0 = input[i];
			double input1 = 0;
			double input2 = 0;
			double output0 = 0;
			double output1 = 0;
			double output2 = 0;
			double output3 = 0;
			
			// Only input lags 2 and 4 are used. At i=0 the method reads prevInput[len-2] and
			// prevInput[len-4].
			if (i-2 < 0)
				input1 = prevInput[prevInputLen + i - 2];
			else
				input1 = input[i-2];
			
			if (i-4 < 0)
				input2 = prevInput[prevInputLen + i - 4];
			else
				input2 = input[i-4];
			
			if (i-1 < 0)
				output0 = prevOutput[prevOutputLen + i - 1];
			else 
				output0 = output[i-1];
						
			if (i-2 < 0)
				output1 = prevOutput[prevOutputLen + i - 2];
			else
				output1 = output[i-2];
			
			if (i-3 < 0)
				output2 = prevOutput[prevOutputLen + i - 3];
			else
				output2 = output[i-3];
			
			if (i-4 < 0)
				output3 = prevOutput[prevOutputLen + i - 4];
			else
				output3 = output[i-4];

			// Results go into the caller's output array in place, which must hold at least
			// interval entries.
			output[i] = calFreq(input0, input1, input2,
					output0, output1, output2, output3);
		}
		
		return;
	}
	
	// calculate 2nd order filter
	private static double calFreq(double x0, double x1, double x2, double y1, double y2) {

		// y0 = b0·x0 + b1·x1 + b2·x2 − (a1·y1 + a2·y2), with b0 = b2 and b1 = a1 = −1.5029…
		return (x0*0.992926477784699) - (x1*1.50291105503341) + (x2*0.992926477784699) -
		((y1*-1.50291105503341) + (y2*0.985852955569397));

	}
	
	// calculate 4th order filter
	private static double calFreq(double x0, double x2, double x4, 
			double y1, double y2, double y3, double y4) {
		
		// The numerator uses only even input lags, and its middle weight is twice the outer ones:
		// 2 × 5.024e-5 ≈ 1.0048e-4. The denominator uses all four output lags.
		return (x0*5.02414229943037e-005) - (x2*0.000100482845988607) + (x4*5.02414229943037e-005) -
				((y1*-3.81946184925032) + (y2*5.62701536633424) - 
				(y3*3.7811746503032) + (y4*0.980052508206337));
	}
}
