/*
 * Ties the base tracker to the screen name "Notification Controller" and adds no events of its
 * own.
 */
package com.dalnovan.planktone.analytics;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class NotificationTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Notification Controller";

	public NotificationTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

}
