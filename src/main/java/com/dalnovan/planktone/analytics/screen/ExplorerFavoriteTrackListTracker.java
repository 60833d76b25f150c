/*
 * Favorite track list tracker with list kind "Favorite", extended with an unfavorite event.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerFavoriteTrackListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Favorite Track List";

	public ExplorerFavoriteTrackListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Favorite", tracker);
	}

	public void trackUnfavorite(int itemCount) {
        // Mirrors the inherited trackSetFavorite, but with label "Off" instead of "On"; the item
        // count is the event value.
        trackEventWithLabelAndValue("Favorite", "Set Favorite", "Off", itemCount);
    }
}
