/*
 * Horizontal gain slider whose thumb is a bitmap with the current value drawn on it. Each setThumb
 * call decodes the thumb resource, writes (progress - 10) / 10 in its middle, installs it and pads
 * the bar by half the thumb width. setProgress and relayout replay the current size through
 * onSizeChanged so SeekBar repositions the thumb, and refresh rebuilds the label before
 * repositioning.
 */
package com.dalnovan.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dalnovan.planktone.R;

public class HorizontalGainSeekBar extends SeekBar {

	/**
	 * Half the thumb bitmap's width, taken once on the first setThumb; -1 means it has not been
	 * measured yet.
	 */
	private int thumbInset = -1;

	public HorizontalGainSeekBar(Context context) {
		super(context);
		init();
	}

	public HorizontalGainSeekBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	public HorizontalGainSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init();
	}

	private void init() {

	}
	
	public void refresh() {
		// setThumb ignores its argument, so null just triggers a rebuild from the current
		// progress.
		setThumb(null);
		relayout();
	}
	
	public void relayout() {
		// Skipped while the view has no width yet, since there is no track to place the thumb on.
		if (getWidth() > 0) onSizeChanged(getWidth(),getHeight(),0,0);
	}
	
	/**
	 * This only moves the thumb. The label text changes only when setThumb or refresh runs.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		relayout();
	}

	// Draws the current gain value onto the thumb bitmap
	@Override
	public void setThumb(Drawable thumb) {
		// The argument is not used; every call makes a fresh mutable copy of the resource so text
		// can be drawn on it.
		Bitmap canvasBitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.horizontal_seekbar_thumb_drawable)
				.copy(Bitmap.Config.ARGB_8888,true);
		Canvas canvas = new Canvas(canvasBitmap);

		// Progress 25 gives "1.5", progress 10 gives "0.0" and progress 0 gives "-1.0".
		String progressText = String.valueOf((getProgress() - 10f)/10f);

		Paint textPaint = new Paint();
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.eq_bar_thumb_text_size));
		textPaint.setColor(0xff4a4a4a);

		int textWidth = (int) textPaint.measureText(progressText);
		// ascent is negative, so subtracting half of descent + ascent moves the baseline down and
		// centers the glyphs vertically.
		int coordY = (int) (canvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));

		canvas.drawText(progressText, (canvasBitmap.getWidth() - textWidth) / 2, coordY, textPaint);

		if( thumbInset < 0 ) {
			Drawable th = new BitmapDrawable(getResources(), canvasBitmap);
			thumbInset = th.getIntrinsicWidth() / 2;
			super.setThumb(th);
		}
		else {
			super.setThumb(new BitmapDrawable(getResources(), canvasBitmap));
		}
		// Padding both sides by half the thumb width keeps the thumb inside the view at progress 0
		// and at max.
		setPadding(thumbInset, 0, thumbInset, 0);
	}

}
