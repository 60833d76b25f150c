/*
 * Gives the open source page its screen name "Open Source Page". It defines no events, so only the
 * base class behaviour applies.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class OpenSourcePageTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Open Source Page";

	public OpenSourcePageTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

}
