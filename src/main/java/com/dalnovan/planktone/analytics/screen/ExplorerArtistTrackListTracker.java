/*
 * Artist track list tracker, labelled "Artist" like the artist list, so both screens feed the same
 * add-event label.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerArtistTrackListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Artist Track List";

	public ExplorerArtistTrackListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Artist", tracker);
	}
}
