/*
 * Album list tracker with screen name "Explorer Album List"; its add events are labelled "Album"
 * through the shared parent.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerAlbumListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Album List";

	public ExplorerAlbumListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Album", tracker);
	}
}
