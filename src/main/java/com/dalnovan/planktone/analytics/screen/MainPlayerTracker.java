/*
 * Tracks the main player screen: rescans, sound preset changes, and moves to the sound settings,
 * now playing and player views.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class MainPlayerTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Main Player";

	public MainPlayerTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackRescanFromMainPlayer(int itemCount) {
        // Uses the same category, action and label as the explorer rescan, so rescans from either
        // place add to one total, with the item count as the value.
        trackEventWithLabelAndValue("File Process", "Scanning", "Rescan", itemCount);
    }

	/**
	 * isTrackSound picks the category, track or general sound setting. presetName becomes the
	 * label and is dropped when null or empty.
	 */
	public void trackPresetChange(boolean isTrackSound, String presetName) {
		
		if(isTrackSound) {
			trackEventWithLabel("Sound Setting - Track", "Preset", presetName);
		}
		else {
			trackEventWithLabel("Sound Setting - General", "Preset", presetName);
		}
	}
	
	/**
	 * The three movement events share the category "MainPlayer Movement" and differ only in
	 * action; none carries a label or value.
	 */
	public void trackGotoSoundSettings() {
        trackEvent("MainPlayer Movement", "Goto Sound Setting");
    }
	public void trackGotoNowPlaying() {
        trackEvent("MainPlayer Movement", "Goto Now Playing");
    }
	public void trackGotoPlayer() {
        trackEvent("MainPlayer Movement", "Goto Player");
    }
}
