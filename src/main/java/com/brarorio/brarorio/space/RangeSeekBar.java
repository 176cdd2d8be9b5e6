/*
 * Draws and drives a horizontal slider with two thumbs that select a sub-range between two fixed
 * Number bounds. Positions are kept as normalized doubles in [0, 1], with min never above max.
 * Touches convert to that scale through screenToNormalized, and drawing converts back through
 * normalizedToScreen. When a finger lifts, the values are snapped through the value type T and the
 * listener receives the typed pair.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块选择区间的 SeekBar，取值在 [absoluteMinValue, absoluteMaxValue] 之间
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * The selected segment and the thumb outlines use one color; the unselected track uses a light
	 * gray.
	 */
	private static final int COLOR_SELECTED = Color.parseColor("#1fa462");
	private static final int COLOR_NORMAL = Color.parseColor("#dddddd");

	/**
	 * One Paint is reused for every shape, so each draw step sets its own style and color before
	 * drawing.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final T mAbsoluteMinValue;
	/**
	 * The bounds are cached as doubles so every mapping is plain double arithmetic whatever T is.
	 */
	private final double mAbsoluteMinValuePrim, mAbsoluteMaxValuePrim;
	/**
	 * Sizes are in pixels, fixed at construction. At density 2.0 the radius is 24 px and the track
	 * is 6 px high.
	 */
	private final float mThumbRadius;
	private final float mLineHeight;

	/**
	 * Invariant: 0 <= mNormalizedMinValue <= mNormalizedMaxValue <= 1, kept by the two normalized
	 * setters.
	 */
	private double mNormalizedMinValue = 0d;
	private double mNormalizedMaxValue = 1d;
	/**
	 * Null means no drag is in progress, so move and up events are ignored.
	 */
	private Thumb mPressedThumb = null;
	private OnRangeSeekBarChangeListener<T> mListener;

	private enum Thumb {
		MIN, MAX
	}

	/**
	 * The runtime class of absoluteMinValue decides which Number type normalizedToValue builds, so
	 * both bounds should be the same type.
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		mAbsoluteMinValue = absoluteMinValue;
		mAbsoluteMinValuePrim = absoluteMinValue.doubleValue();
		mAbsoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		float density = context.getResources().getDisplayMetrics().density;
		mThumbRadius = 12 * density;
		mLineHeight = 3 * density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	private T getSelectedMinValue() {
		return normalizedToValue(mNormalizedMinValue);
	}

	private T getSelectedMaxValue() {
		return normalizedToValue(mNormalizedMaxValue);
	}

	/**
	 * The value is mapped to [0, 1] and then clamped by the setter, so values outside the bounds
	 * pin to an end.
	 */
	public void setSelectedMinValue(T value) {
		setNormalizedMinValue(valueToNormalized(value));
	}

	public void setSelectedMaxValue(T value) {
		setNormalizedMaxValue(valueToNormalized(value));
	}

	private void setNormalizedMinValue(double value) {
		// The value is first limited to the current max and then to [0, 1]. For example, with max
		// 0.4 a request for 0.7 becomes 0.4, so the thumbs never cross.
		mNormalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, mNormalizedMaxValue)));
		invalidate();
	}

	public void setNormalizedMaxValue(double value) {
		// The mirror of the min setter: the value is raised to at least the current min, then
		// clamped to [0, 1].
		mNormalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, mNormalizedMinValue)));
		invalidate();
	}

	/**
	 * Width takes the size from the spec whatever its mode. Height fits one thumb diameter plus
	 * vertical padding, for example 24 + 0 + 0 = 24 px at density 2.0 with no padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (mThumbRadius * 2 + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(width, height);
	}

	/**
	 * The track is inset by one thumb radius at each end so a thumb at 0 or 1 is drawn whole.
	 * Thumbs are drawn last so they sit on top of the track.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() * 0.5f;
		float left = getPaddingLeft() + mThumbRadius;
		float right = getWidth() - getPaddingRight() - mThumbRadius;

		// Resetting to FILL is needed because the last drawThumb call left the Paint in STROKE
		// style.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(COLOR_NORMAL);
		canvas.drawRect(left, centerY - mLineHeight / 2, right, centerY + mLineHeight / 2, mPaint);

		float minX = normalizedToScreen(mNormalizedMinValue);
		float maxX = normalizedToScreen(mNormalizedMaxValue);
		mPaint.setColor(COLOR_SELECTED);
		canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);

		drawThumb(canvas, minX, centerY);
		drawThumb(canvas, maxX, centerY);
	}

	/**
	 * Fills a white disc and then strokes an outline in the selected color over it, both at the
	 * thumb radius minus one pixel.
	 */
	private void drawThumb(Canvas canvas, float x, float y) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, mThumbRadius - 1, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(COLOR_SELECTED);
		canvas.drawCircle(x, y, mThumbRadius - 1, mPaint);
	}

	/**
	 * Returns false when the view is disabled, so no event is consumed. Every other handled path
	 * returns true, except a down that misses both thumbs, which goes to View's default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressedThumb = evalPressedThumb(event.getX());
				if (mPressedThumb == null) {
					return super.onTouchEvent(event);
				}
				setPressed(true);
				if (getParent() != null) {
					// Stops an enclosing scrolling parent from taking over the gesture while a
					// thumb is being dragged.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				trackTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mPressedThumb != null) {
					trackTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPressedThumb != null) {
					// The lift position is applied first, then the drag state is cleared before
					// snapping and notifying.
					trackTouchEvent(event);
					setPressed(false);
					mPressedThumb = null;
					// 停在最近的取值上
					setNormalizedMinValue(valueToNormalized(getSelectedMinValue()));
					// After snapping, the min is rounded before the max, and each setter clamps
					// against the other. With bounds 0..10 as Integer, a min at 0.437 becomes 4
					// and then 0.4. The listener fires only here, never during moves.
					setNormalizedMaxValue(valueToNormalized(getSelectedMaxValue()));
					if (mListener != null) {
						mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel clears the drag but neither snaps nor notifies, so the thumbs stay
				// where the gesture left them.
				setPressed(false);
				mPressedThumb = null;
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * Moves only the thumb picked on down; the X position is already clamped to [0, 1] by
	 * screenToNormalized.
	 */
	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		if (Thumb.MIN.equals(mPressedThumb)) {
			setNormalizedMinValue(value);
		} else if (Thumb.MAX.equals(mPressedThumb)) {
			setNormalizedMaxValue(value);
		}
	}

	/**
	 * Hit testing uses only horizontal distance: a touch within one radius of a thumb's center
	 * selects it, whatever its Y.
	 */
	private Thumb evalPressedThumb(float touchX) {
		boolean minPressed = Math.abs(touchX - normalizedToScreen(mNormalizedMinValue)) <= mThumbRadius;
		boolean maxPressed = Math.abs(touchX - normalizedToScreen(mNormalizedMaxValue)) <= mThumbRadius;
		// When the thumbs overlap, a touch in the right half of the view takes MIN and a touch in
		// the left half takes MAX. With both thumbs at 1.0 the MIN thumb can be dragged left,
		// whereas MAX would be pinned by the min >= max clamp.
		if (minPressed && maxPressed) {
			// 两个滑块重叠时，按触点所在一侧选择
			return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
		} else if (minPressed) {
			return Thumb.MIN;
		} else if (maxPressed) {
			return Thumb.MAX;
		}
		return null;
	}

	/**
	 * Maps [0, 1] onto the inset track. For a width of 300, no padding and radius 24, the usable
	 * width is 252, so 0.5 maps to 24 + 126 = 150.
	 */
	private float normalizedToScreen(double normalizedCoord) {
		float padding = getPaddingLeft() + mThumbRadius;
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
		return (float) (padding + normalizedCoord * width);
	}

	private double screenToNormalized(float screenCoord) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
		// Before layout, or when the view is narrower than two radii, there is no track, so every
		// touch reads as 0.
		if (width <= 0) {
			return 0d;
		}
		double result = (screenCoord - getPaddingLeft() - mThumbRadius) / width;
		return Math.min(1d, Math.max(0d, result));
	}

	/**
	 * A zero-width range returns 0 to avoid dividing by zero. The result is not clamped here, and
	 * callers rely on the setters to clamp it. For example, bounds 100..500 and value 200 give
	 * 0.25.
	 */
	private double valueToNormalized(T value) {
		if (mAbsoluteMaxValuePrim == mAbsoluteMinValuePrim) {
			return 0d;
		}
		return (value.doubleValue() - mAbsoluteMinValuePrim) / (mAbsoluteMaxValuePrim - mAbsoluteMinValuePrim);
	}

	/**
	 * Integer and Long are rounded with Math.round, so 0.45 over 0..10 gives 4.5 and then 5. Float
	 * is narrowed, and any other type yields a Double.
	 */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double value = mAbsoluteMinValuePrim + normalized * (mAbsoluteMaxValuePrim - mAbsoluteMinValuePrim);
		if (mAbsoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		} else if (mAbsoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		} else if (mAbsoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) value);
		}
		return (T) Double.valueOf(value);
	}

	/**
	 * Receives the bar and the snapped typed min and max once per completed drag.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
