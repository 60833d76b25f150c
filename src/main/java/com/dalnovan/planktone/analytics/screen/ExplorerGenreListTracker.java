package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Genre list tracker. Its list kind "Genre" becomes the label on now-playing and playlist add
 * events.
 */
public class ExplorerGenreListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Genre List";

	public ExplorerGenreListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Genre", tracker);
	}
}
