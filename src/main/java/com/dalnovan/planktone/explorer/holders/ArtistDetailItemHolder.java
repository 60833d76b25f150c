package com.dalnovan.planktone.explorer.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.planktone.activities.common.EqualizerHolder;

/**
 * Artist detail row views (album header or song) added on top of EqualizerHolder; the context goes
 * to the parent unchanged and the view fields start null.
 */
public class ArtistDetailItemHolder extends EqualizerHolder {

	public View headerLayout;
	public TextView titleText;
	public View editCheck;
	public View musicLayout;
	public View itemLayout;
	public View editHandle;

	public ArtistDetailItemHolder(Context context) {
		super(context);
	}

}
