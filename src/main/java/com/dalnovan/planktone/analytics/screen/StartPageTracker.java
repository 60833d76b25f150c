/*
 * Start page tracker for the first media scan and the answer to the media access permission
 * request.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class StartPageTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Start Page";

	public StartPageTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackFirstScan(int itemCount) {
        // The label "First" sets the first scan apart from the "Rescan" events sent elsewhere
        // under the same category and action; the item count is the value.
        trackEventWithLabelAndValue("File Process", "Scanning", "First", itemCount);
    }

    public void trackPermitMediaAccess(boolean selected) {
        trackEventWithLabel("Permission", "permit Access Media", selected ? "Allow" : "Deny");
    }
}
