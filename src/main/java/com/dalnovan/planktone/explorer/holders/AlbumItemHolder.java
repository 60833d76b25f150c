package com.dalnovan.planktone.explorer.holders;

import android.widget.TextView;

import com.dalnovan.common.views.UrlImageView;

/**
 * Album item holder whose artwork is a UrlImageView, not a plain ImageView; fields start null.
 */
public class AlbumItemHolder {
	public TextView songCount;
	public TextView album;
	public TextView artist;
	public UrlImageView artwork;
}
