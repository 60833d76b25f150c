/*
 * Tracker with screen name "MISC" and no events of its own; it offers only what the base class
 * provides.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class MiscTracker extends BaseTracker {
	public static final String TRACKER_NAME = "MISC";

	public MiscTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

}
