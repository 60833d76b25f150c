package com.dalnovan.planktone.explorer.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for an artist, genre or playlist row: its name, song count, icon and, on playlists, the
 * edit icon; all fields start null until the row's views are assigned.
 */
public class GroupItemHolder {
	public View editIcon;
	public TextView title;
	public TextView songCount;
	public ImageView image;
}
