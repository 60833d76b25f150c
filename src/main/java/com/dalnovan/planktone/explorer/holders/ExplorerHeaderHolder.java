package com.dalnovan.planktone.explorer.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.planktone.activities.common.EqualizerHolder;

/**
 * Header views added on top of EqualizerHolder; the context goes to the parent unchanged and the
 * view fields start null.
 */
public class ExplorerHeaderHolder extends EqualizerHolder {

	public View headerLayout;
	public TextView titleText;
	public View rescanLayout;
	public View editLayout;
	public View checkLayout;
	public View arrowLayout;

	public ExplorerHeaderHolder(Context context) {
		super(context);
	}

}
