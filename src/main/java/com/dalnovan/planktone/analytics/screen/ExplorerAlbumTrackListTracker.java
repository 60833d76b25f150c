/*
 * Album track list tracker. It shares the "Album" label with the album list, so add events from
 * the two differ only in screen name.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerAlbumTrackListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Album Track List";

	public ExplorerAlbumTrackListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Album", tracker);
	}
}
