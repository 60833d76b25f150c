/*
 * Sends "Outlink" events for the terms and privacy links on the legal page. They use the same
 * category as the About screen's links, so all outbound taps share one category.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class LegalPageTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Legal Page";

	public LegalPageTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackTermsLink() {
        trackEvent("Outlink", "goto Terms");
    }

    public void trackPrivacyLink() {
        trackEvent("Outlink", "goto Privacy");
    }
}
