/*
 * Playlist track list tracker. It inherits the explorer add events with label "Playlist" and adds
 * reorder and removal events.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerPlaylistTrackListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Playlist Track List";

	public ExplorerPlaylistTrackListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Playlist", tracker);
	}

	public void trackReorder() {
        trackEvent("Playlist", "Reorder");
    }

    public void trackRemoveSongs(int songCount) {
        // The removed song count is the event value; no label is set.
        trackEventWithValue("Playlist", "Remove Songs", songCount);
    }
}
