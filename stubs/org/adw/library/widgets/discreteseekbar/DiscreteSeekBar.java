// Stand-in for discreteSeekBar's org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (no
// registry serves it), written from the player panel's calls: a seek bar holding an int value in
// [min, max] with a numeric transformer and a progress listener. A touch reports start, the
// values, then stop; the bar is drawn as a plain track and thumb.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar that keeps an int clamped to [min, max], sets it from the touch position across the
 * padded width, and reports start, changes and stop to one listener; onDraw paints a gray track, a
 * blue filled part and a thumb circle.
 */
public class DiscreteSeekBar extends View {

	public static abstract class NumericTransformer {
		public abstract int transform(int value);

		public String transformToString(int value) {
			return String.valueOf(value);
		}

		public boolean useStringTransform() {
			return false;
		}
	}

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	private int min = 0;
	private int max = 100;
	private int value = 0;
	private NumericTransformer numericTransformer;
	private OnProgressChangeListener listener;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DiscreteSeekBar(Context context) {
		this(context, null);
	}

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		trackPaint.setColor(Color.GRAY);
		progressPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		setClickable(true);
	}

	/**
	 * The transformer is stored but never read here, whereas the library uses it to format the
	 * value in the bubble indicator it shows while dragging; this stub draws no indicator.
	 */
	public void setNumericTransformer(NumericTransformer transformer) {
		numericTransformer = transformer;
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	/** Clamped to [min, max]; the listener hears only of a change. */
	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	public int getProgress() {
		return value;
	}

	public void setMax(int max) {
		this.max = max;
		if (this.min > max) {
			this.min = max;
		}
		if (value < min || value > max) {
			setProgress(min);
		}
		invalidate();
	}

	public int getMax() {
		return max;
	}

	private void setProgress(int progress, boolean fromUser) {
		int clamped = Math.max(min, Math.min(max, progress));
		if (clamped != value) {
			value = clamped;
			if (listener != null) {
				listener.onProgressChanged(this, value, fromUser);
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				setProgressFromX(event.getX());
				return true;
			case MotionEvent.ACTION_MOVE:
				setProgressFromX(event.getX());
				return true;
			case MotionEvent.ACTION_UP:
				setProgressFromX(event.getX());
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/** Without a laid-out width the value stays as it is. */
	private void setProgressFromX(float x) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		float fraction = Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width));
		setProgress(min + Math.round(fraction * (max - min)), true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (32 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float cy = getHeight() / 2f;
		float stroke = 2 * getResources().getDisplayMetrics().density;
		float fraction = max > min ? (float) (value - min) / (max - min) : 0f;
		float x = left + fraction * (right - left);
		canvas.drawRect(left, cy - stroke / 2, right, cy + stroke / 2, trackPaint);
		canvas.drawRect(left, cy - stroke / 2, x, cy + stroke / 2, progressPaint);
		canvas.drawCircle(x, cy, stroke * 3, progressPaint);
	}
}
