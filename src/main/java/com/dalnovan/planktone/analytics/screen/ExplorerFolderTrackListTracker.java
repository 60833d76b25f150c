package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Folder track list tracker. It uses the same "Folder" label as the folder list, so their add
 * counts merge by label.
 */
public class ExplorerFolderTrackListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Folder Track List";

	public ExplorerFolderTrackListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Folder", tracker);
	}
}
