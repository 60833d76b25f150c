package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Genre track list tracker that shares the "Genre" label with the genre list; only the screen name
 * tells the two apart.
 */
public class ExplorerGenreTrackListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Genre Track List";

	public ExplorerGenreTrackListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Genre", tracker);
	}
}
