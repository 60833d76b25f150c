/*
 * Holds the add, favorite and rescan events for the explorer screens. Subclasses pass only their
 * screen name and list kind, and may add events of their own.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

/**
 * Shared by the explorer list screens. The list kind, for example "Album", becomes the label of the
 * add events.
 */
public class ExplorerListTracker extends BaseTracker {
	protected String listKind;

	public ExplorerListTracker(Context context, String trackerName, String listKind, Tracker tracker) {
		super(context, trackerName, tracker);

		this.listKind = listKind;
	}

	public void trackAddSongsToNowPlaying(int songCount) {
        // Each add sends two hits. The count is the value of an event that has no label, and the
        // list kind is the label of a second event, so totals are not split by kind.
        trackEventWithValue("Now Playing", "Added Song Cnt", songCount);
        trackEventWithLabel("Explorer", "Add To Now Playing", listKind);
    }

    public void trackAddSongsToPlaylist(int songCount) {
        trackEventWithValue("Playlist", "Add Songs", songCount);
        trackEventWithLabel("Explorer", "Add To Playlist", listKind);
    }

    public void trackSetFavorite(int songCount) {
        // Favorite and rescan each send one hit with both a label and a value. The rescan hit
        // matches MainPlayerTracker's, so both feed one Scanning/Rescan total.
        trackEventWithLabelAndValue("Favorite", "Set Favorite", "On", songCount);
    }

    public void trackRescan(int itemCount) {
        trackEventWithLabelAndValue("File Process", "Scanning", "Rescan", itemCount);
    }
}
