package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in, in Java, for the scanner SDK's crop view (its library is not in the tree). It shows
 * the picture with a four-corner region drawn over it; the corners can be dragged. The region is
 * kept in coordinates of the shown bitmap, which is the raw image scaled by the factor given to
 * setRegion.
 */
public class ImageEditView extends ImageView {

	public interface OnCornorChangeListener {
		void onPreMove();

		void onPostMove();

		void onCornorChanged();
	}

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] mRegion = new float[8];
	private boolean mRegionVisible;
	private float mScale = 1f;
	private int[] mRawImageBounds;
	private Drawable mDragPoint;
	private float mOffset = 30f;
	private int mDraggedCorner = -1;
	private OnCornorChangeListener mListener;

	public ImageEditView(Context context) {
		this(context, null);
	}

	public ImageEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(4f);
		mLinePaint.setColor(0xFF2196F3);
	}

	/** Drawable resource drawn on each corner. */
	public void setDrapPoint(int drawableId) {
		mDragPoint = getContext().getDrawable(drawableId);
		invalidate();
	}

	public void setRegionVisibility(boolean visible) {
		mRegionVisible = visible;
		invalidate();
	}

	public void setOnCornorChangeListener(OnCornorChangeListener listener) {
		mListener = listener;
	}

	/** Size of a corner handle in pixels; a touch this close to a corner grabs it. */
	public void setOffset(float offset) {
		mOffset = offset;
		invalidate();
	}

	/** Width and height of the raw image the region refers to. */
	public void setRawImageBounds(int[] bounds) {
		mRawImageBounds = bounds.clone();
	}

	public void loadDrawBitmap(android.graphics.Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	/** Corners (x,y pairs) in raw image pixels; shown on the bitmap scaled by scale. */
	public void setRegion(float[] region, float scale) {
		mScale = scale;
		for (int i = 0; i < 8; i++) {
			mRegion[i] = region[i] * scale;
		}
		invalidate();
	}

	/** The corners in raw image pixels, or in view pixels when inView is true. */
	public int[] getRegion(boolean inView) {
		int[] result = new int[8];
		float[] points = inView ? toView(mRegion) : mRegion;
		for (int i = 0; i < 8; i++) {
			float value = inView ? points[i] : points[i] / mScale;
			if (!inView && mRawImageBounds != null) {
				value = Math.max(0, Math.min(value, mRawImageBounds[i % 2]));
			}
			result[i] = Math.round(value);
		}
		return result;
	}

	/** True when an engine context exists and the region is a convex, clockwise quadrilateral. */
	public boolean isCanTrim(int engineContext) {
		if (engineContext == 0) {
			return false;
		}
		int sign = 0;
		for (int i = 0; i < 4; i++) {
			float ax = mRegion[i * 2], ay = mRegion[i * 2 + 1];
			float bx = mRegion[(i + 1) % 4 * 2], by = mRegion[(i + 1) % 4 * 2 + 1];
			float cx = mRegion[(i + 2) % 4 * 2], cy = mRegion[(i + 2) % 4 * 2 + 1];
			float cross = (bx - ax) * (cy - by) - (by - ay) * (cx - bx);
			int s = cross > 0 ? 1 : (cross < 0 ? -1 : 0);
			if (s == 0 || (sign != 0 && s != sign)) {
				return false;
			}
			sign = s;
		}
		return true;
	}

	public void setLinePaintColor(int color) {
		mLinePaint.setColor(color);
	}

	private float[] toView(float[] bitmapPoints) {
		float[] points = bitmapPoints.clone();
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(getPaddingLeft(), getPaddingTop());
		matrix.mapPoints(points);
		return points;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mRegionVisible || getDrawable() == null) {
			return;
		}
		float[] points = toView(mRegion);
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 1; i < 4; i++) {
			path.lineTo(points[i * 2], points[i * 2 + 1]);
		}
		path.close();
		canvas.drawPath(path, mLinePaint);
		if (mDragPoint != null) {
			int half = Math.round(mOffset / 2);
			for (int i = 0; i < 4; i++) {
				int x = Math.round(points[i * 2]);
				int y = Math.round(points[i * 2 + 1]);
				mDragPoint.setBounds(x - half, y - half, x + half, y + half);
				mDragPoint.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mRegionVisible || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			float[] points = toView(mRegion);
			mDraggedCorner = -1;
			float best = mOffset * 2;
			for (int i = 0; i < 4; i++) {
				float d = (float) Math.hypot(points[i * 2] - event.getX(), points[i * 2 + 1] - event.getY());
				if (d <= best) {
					best = d;
					mDraggedCorner = i;
				}
			}
			if (mDraggedCorner < 0) {
				return false;
			}
			if (mListener != null) {
				mListener.onPreMove();
			}
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mDraggedCorner < 0) {
				return false;
			}
			Matrix inverse = new Matrix();
			Matrix matrix = new Matrix(getImageMatrix());
			matrix.postTranslate(getPaddingLeft(), getPaddingTop());
			if (!matrix.invert(inverse)) {
				return false;
			}
			float[] point = {event.getX(), event.getY()};
			inverse.mapPoints(point);
			Drawable drawable = getDrawable();
			mRegion[mDraggedCorner * 2] = Math.max(0, Math.min(point[0], drawable.getIntrinsicWidth()));
			mRegion[mDraggedCorner * 2 + 1] = Math.max(0, Math.min(point[1], drawable.getIntrinsicHeight()));
			if (mListener != null) {
				mListener.onCornorChanged();
			}
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDraggedCorner >= 0) {
				mDraggedCorner = -1;
				if (mListener != null) {
					mListener.onPostMove();
				}
				performClick();
				return true;
			}
			return false;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
