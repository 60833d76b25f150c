/*
 * Tracker for the all-songs track list. Add events from this screen are labelled "Songs" rather
 * than after the screen name.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerAllSongTrackListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer AllSong Track List";

	public ExplorerAllSongTrackListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Songs", tracker);
	}
}
