/*
 * Sends one "File Process" / "Choose Folder" event, with no label or value, when a folder is
 * chosen.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class ChooseFolderTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Choose Folder Page";

	public ChooseFolderTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackChooseFolder() {
        trackEvent("File Process", "Choose Folder");
    }
}
