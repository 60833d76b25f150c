/*
 * Records taps on the About screen's outbound links as "Outlink" events whose actions begin with
 * "goto", with no label or value. Each one sends nothing while the do-not-send flag is set.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class AboutTracker extends BaseTracker {
	public static final String TRACKER_NAME = "About";

	public AboutTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackForumLink() {
        trackEvent("Outlink", "goto Forum");
    }

    public void trackTwitterLink() {
        trackEvent("Outlink", "goto Twitter");
    }

    public void trackFacebookLink() {
        trackEvent("Outlink", "goto Facebook");
    }

    public void trackLandingPageLink() {
        trackEvent("Outlink", "goto Landing Page");
    }
}
