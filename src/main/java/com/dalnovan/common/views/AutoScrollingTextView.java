/*
 * Keeps a marquee-style text view scrolling. It always reports focus, and it passes only focus
 * gains, for the view and for its window, on to TextView. Losses are dropped, so TextView never
 * sees the event that would stop the marquee.
 */
package com.dalnovan.common.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressWarnings("unused")
public class AutoScrollingTextView extends TextView {

	public AutoScrollingTextView(Context context) {
		super(context);
	}

	public AutoScrollingTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public AutoScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	// Always report focus so marquee text keeps scrolling
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// A loss returns without calling super, so TextView's scrolling state is left running.
		if(focused)
			super.onFocusChanged(focused,direction,previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing window focus is swallowed in the same way as view focus.
		if(hasWindowFocus)
			super.onWindowFocusChanged(hasWindowFocus);
	}
}
