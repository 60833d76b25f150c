package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Folder list tracker. Add events from this screen are labelled "Folder" through the shared
 * explorer parent.
 */
public class ExplorerFolderListTracker extends ExplorerListTracker {
	public static final String TRACKER_NAME = "Explorer Folder List";

	public ExplorerFolderListTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, "Folder", tracker);
	}
}
