/*
 * Records settings toggles as "Settings" events, turning each boolean into a label.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class SettingPageTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Setting Page";

	public SettingPageTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

    public void trackUseTrackSound(boolean selected) {
        // Track sound uses the labels "Checked"/"Unchecked", while the other two toggles use
        // "On"/"Off", so report filters must match each setting's own pair.
        trackEventWithLabel("Settings", "use Track Sound", selected ? "Checked" : "Unchecked");
    }

    public void trackAutoPause(boolean selected) {
        trackEventWithLabel("Settings", "set Auto Pause", selected ? "On" : "Off");
    }

    public void trackLockscreen(boolean selected) {
        trackEventWithLabel("Settings", "set Use Lockscreen", selected ? "On" : "Off");
    }
}
