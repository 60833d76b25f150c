package com.dalnovan.planktone.explorer.holders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one song row's views; nothing here fills the fields, so they stay null until
 * set.
 */
public class SongRowHolder {
	public TextView title;
	public TextView artist;
	public TextView duration;
	public ImageView image;
}
