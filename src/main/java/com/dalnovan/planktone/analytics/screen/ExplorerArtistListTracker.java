/*
 * Artist list tracker with list kind "Artist". Its name constant is private, so other classes
 * cannot read it as they can the others.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class ExplorerArtistListTracker extends ExplorerListTracker {
	private static final String TRACKER_NAME = "Explorer Artist List";

	public ExplorerArtistListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Artist", tracker);
	}
}
