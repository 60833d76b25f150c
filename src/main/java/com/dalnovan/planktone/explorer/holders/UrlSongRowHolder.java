package com.dalnovan.planktone.explorer.holders;

import android.widget.TextView;

import com.dalnovan.common.views.UrlImageView;

/**
 * Song row holder whose artwork is a UrlImageView, not a plain ImageView; fields start null.
 */
public class UrlSongRowHolder {
	public TextView title;
	public TextView artist;
	public TextView duration;
	public UrlImageView artwork;
}
