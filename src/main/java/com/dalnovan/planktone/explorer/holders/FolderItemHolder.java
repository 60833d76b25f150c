package com.dalnovan.planktone.explorer.holders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one folder row's views; nothing here fills the fields, so they stay null until
 * set.
 */
public class FolderItemHolder {
	public TextView title;
	public TextView path;
	public TextView songCount;
	public ImageView image;
}
