/*
 * Records album art setting changes as "Settings" events.
 */
package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class AlbumArtSettingTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Albumart Setting";

	public AlbumArtSettingTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

    public void trackUseDirectoryAlbumArt(boolean selected) {
        // The boolean becomes the label "On" or "Off". The two priority choices below send only an
        // action, because the action name already says which one was picked.
        trackEventWithLabel("Settings", "use directory album art", selected ? "On" : "Off");
    }

    public void trackUseMusicFileFirst() {
        trackEvent("Settings", "use music file first");
    }

    public void trackUseDirectoryImageFirst() {
        trackEvent("Settings", "use directory image first");
    }

	public void trackClearImageCache() {
        trackEvent("Settings", "clear image cache");
    }
}
