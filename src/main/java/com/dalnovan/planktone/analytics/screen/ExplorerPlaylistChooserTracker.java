/*
 * Tracker for the playlist chooser, which creates playlists and adds single songs.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class ExplorerPlaylistChooserTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Explorer Choose Playlist";

	public ExplorerPlaylistChooserTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackCreatePlaylist() {
        trackEvent("Playlist", "Create Playlist");
    }

    public void trackAddSongToPlaylist() {
        // An add from the chooser always counts as one song. It uses the same category and action
        // as the explorer lists' trackAddSongsToPlaylist, but without that method's second,
        // labelled event.
        trackEventWithValue("Playlist", "Add Songs", 1);
    }
}
