/*
 * Backup and restore page tracker, with all events under the category "Backup Restore".
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class RestorePageTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Restore Page";

	public RestorePageTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackRestore() {
        trackEvent("Backup Restore", "Restore");
    }

    public void trackDeleteBackup() {
        // Delete and send share the action "Manage" and differ only by label, while restore has
        // its own action and no label.
        trackEventWithLabel("Backup Restore", "Manage", "Delete");
    }

    public void trackSendBackup() {
        trackEventWithLabel("Backup Restore", "Manage", "Send");
    }
}
