package com.dalnovan.planktone.explorer.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for a song row with a divider; all fields start null until the row's views are assigned.
 */
public class SongRowDividerHolder {
	public View divider;
	public TextView title;
	public TextView subtitle;
	public ImageView image;
}
