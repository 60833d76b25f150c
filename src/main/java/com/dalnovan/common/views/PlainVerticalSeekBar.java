/*
 * SeekBar made vertical by swapping width and height in the measure and size callbacks and by
 * rotating the canvas before SeekBar draws. Touch position is mapped so the top gives max and the
 * bottom gives 0. ProgressConverter is the interface the equalizer bars use to turn a progress
 * step into a shown value.
 */
package com.dalnovan.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class PlainVerticalSeekBar extends SeekBar {
	public interface ProgressConverter {
		float toValue(int progress);
	}

	protected PlainVerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 and then shifting by -height maps the horizontal drawing onto the
		// vertical view, with the start of the track at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	// Swap width and height so the bar is laid out vertically
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapping back gives SeekBar the horizontal dimensions it lays its track out in, which
		// matches the rotated drawing.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Inverts y: with max 20 and height 400, a touch at y 100 gives 20 - 5 = 15.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				Log.i("Progress", getProgress() + "");
				// Replays the size so the thumb moves to the new progress.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return true;
		}
		return false;
	}

};
