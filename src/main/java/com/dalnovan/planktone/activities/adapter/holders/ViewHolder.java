/*
 * Caches one folder row's child views so FolderAdapter looks them up once per inflated row.
 */
package com.dalnovan.planktone.activities.adapter.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public View checkBox;
	public ImageView icon;
	public TextView title;
	public TextView path;
	public TextView songCount;
}
