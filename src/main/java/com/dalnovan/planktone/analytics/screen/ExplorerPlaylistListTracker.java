package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerPlaylistListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Playlist List";

	public ExplorerPlaylistListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Playlist", tracker);
	}

	/**
	 * Same category and action as ExplorerPlaylistChooserTracker.trackCreatePlaylist, so both
	 * screens count into one event.
	 */
	public void trackCreatePlaylist() {
        trackEvent("Playlist", "Create Playlist");
    }
}
