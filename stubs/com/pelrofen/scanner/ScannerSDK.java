package com.pelrofen.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in, in Java, for the native document scanner SDK (its library is not in the tree). The
 * licence check stays in force: initSDK runs ICCardAuthUtil, and until it answers 0 no engine
 * context is given out (initThreadContext returns 0) and no image can be decoded. Images are
 * handles to Bitmaps; border detection, trimming and enhancement are plain Java image work.
 */
public class ScannerSDK {
	private static final int ERROR_NOT_AUTHORIZED = -1;
	private static final int ERROR_DECODE = -2;

	private final ICCardAuthUtil mAuthUtil = new ICCardAuthUtil();
	private volatile boolean mAuthorized;
	private final AtomicInteger mNextHandle = new AtomicInteger(1);
	private final Set<Integer> mContexts = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Bitmap> mImages = new ConcurrentHashMap<>();

	/** Returns the licence check's code; 0 means the SDK may be used. */
	public int initSDK(Context context, String appKey) {
		int code = mAuthUtil.init(context, appKey);
		mAuthorized = code == 0;
		return code;
	}

	/** A new engine context, or 0 when the SDK is not licensed. */
	public int initThreadContext() {
		if (!mAuthorized) {
			return 0;
		}
		int id = mNextHandle.getAndIncrement();
		mContexts.add(id);
		return id;
	}

	public void destroyContext(int context) {
		mContexts.remove(context);
	}

	boolean isValidContext(int context) {
		return mAuthorized && mContexts.contains(context);
	}

	/** A handle to the decoded image, or a negative error code. */
	public int decodeImageS(String path) {
		if (!mAuthorized) {
			return ERROR_NOT_AUTHORIZED;
		}
		Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
		if (bitmap == null) {
			return ERROR_DECODE;
		}
		int handle = mNextHandle.getAndIncrement();
		mImages.put(handle, bitmap);
		return handle;
	}

	public void releaseImage(int image) {
		Bitmap bitmap = mImages.remove(image);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Corners (left-top, right-top, right-bottom, left-bottom, as x,y pairs) of the box around the
	 * pixels that differ in brightness from the image's edge; null when none do.
	 */
	public int[] detectBorder(int context, int image) {
		Bitmap bitmap = mImages.get(image);
		if (!isValidContext(context) || bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int step = Math.max(1, Math.max(width, height) / 500);
		long edgeSum = 0;
		int edgeCount = 0;
		for (int x = 0; x < width; x += step) {
			edgeSum += luma(bitmap.getPixel(x, 0)) + luma(bitmap.getPixel(x, height - 1));
			edgeCount += 2;
		}
		for (int y = 0; y < height; y += step) {
			edgeSum += luma(bitmap.getPixel(0, y)) + luma(bitmap.getPixel(width - 1, y));
			edgeCount += 2;
		}
		int background = (int) (edgeSum / Math.max(1, edgeCount));
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y += step) {
			for (int x = 0; x < width; x += step) {
				if (Math.abs(luma(bitmap.getPixel(x, y)) - background) > 40) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < left || bottom < top) {
			return null;
		}
		return new int[]{left, top, right, top, right, bottom, left, bottom};
	}

	private static int luma(int color) {
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}

	/**
	 * Straightens the quadrilateral bound (four x,y corners, clockwise from left-top) into a
	 * rectangle whose longer side is at most maxSide. Returns 0, or a negative error code.
	 */
	public int trimImage(int context, int image, int[] bound, int maxSide) {
		Bitmap bitmap = mImages.get(image);
		if (!isValidContext(context) || bitmap == null || bound == null || bound.length < 8) {
			return ERROR_NOT_AUTHORIZED;
		}
		float[] src = new float[8];
		for (int i = 0; i < 8; i++) {
			src[i] = bound[i];
		}
		double top = Math.hypot(src[2] - src[0], src[3] - src[1]);
		double bottom = Math.hypot(src[4] - src[6], src[5] - src[7]);
		double left = Math.hypot(src[6] - src[0], src[7] - src[1]);
		double right = Math.hypot(src[4] - src[2], src[5] - src[3]);
		double width = Math.max(top, bottom);
		double height = Math.max(left, right);
		if (width < 1 || height < 1) {
			return ERROR_DECODE;
		}
		double scale = Math.min(1.0, maxSide / Math.max(width, height));
		int outWidth = Math.max(1, (int) Math.round(width * scale));
		int outHeight = Math.max(1, (int) Math.round(height * scale));
		float[] dst = {0, 0, outWidth, 0, outWidth, outHeight, 0, outHeight};
		Matrix matrix = new Matrix();
		if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
			return ERROR_DECODE;
		}
		Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		mImages.put(image, out);
		bitmap.recycle();
		return 0;
	}

	/** Writes the image as JPEG at the given quality. */
	public boolean saveImage(int image, String path, int quality) {
		Bitmap bitmap = mImages.get(image);
		if (bitmap == null || path == null) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Enhances the bitmap in place. Negative modes keep the picture as it is; mode 1 turns it to
	 * grey; every other mode stretches each colour channel to the full range. Returns 0, or a
	 * negative error code.
	 */
	public int enhanceImage(int context, Bitmap bitmap, int mode) {
		if (!isValidContext(context) || bitmap == null || !bitmap.isMutable()) {
			return ERROR_NOT_AUTHORIZED;
		}
		if (mode < 0) {
			return 0;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		if (mode == 1) {
			for (int i = 0; i < pixels.length; i++) {
				int l = luma(pixels[i]);
				pixels[i] = Color.argb(Color.alpha(pixels[i]), l, l, l);
			}
		} else {
			int[] min = {255, 255, 255};
			int[] max = {0, 0, 0};
			for (int p : pixels) {
				int[] c = {Color.red(p), Color.green(p), Color.blue(p)};
				for (int k = 0; k < 3; k++) {
					min[k] = Math.min(min[k], c[k]);
					max[k] = Math.max(max[k], c[k]);
				}
			}
			for (int i = 0; i < pixels.length; i++) {
				int p = pixels[i];
				int[] c = {Color.red(p), Color.green(p), Color.blue(p)};
				for (int k = 0; k < 3; k++) {
					int range = max[k] - min[k];
					c[k] = range > 0 ? (c[k] - min[k]) * 255 / range : c[k];
				}
				pixels[i] = Color.argb(Color.alpha(p), c[0], c[1], c[2]);
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return 0;
	}
}
