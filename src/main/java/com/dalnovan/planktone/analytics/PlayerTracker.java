/*
 * Sends "Player Control" events for playback, pause, next and previous, each labelled "Headset
 * Remote".
 */
package com.dalnovan.planktone.analytics;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class PlayerTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Player Service";

	public PlayerTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackPlayback() {
        trackEventWithLabel("Player Control", "Playback", "Headset Remote");
    }

    public void trackPause() {
        trackEventWithLabel("Player Control", "Pause", "Headset Remote");
    }

    public void trackNext() {
        trackEventWithLabel("Player Control", "Next", "Headset Remote");
    }

    public void trackPrevious() {
        // The action is the short form "Prev", so reports list it under that name, not "Previous".
        trackEventWithLabel("Player Control", "Prev", "Headset Remote");
    }
}
