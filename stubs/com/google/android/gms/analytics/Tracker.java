// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker (Play services
// analytics, not served by any registry). It sends nothing over the network: each hit is written
// to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private static final String TAG = "Analytics";

	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();

	public Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	private boolean advertisingIdCollection;

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void set(String key, String value) {
		synchronized (fields) {
			if (value == null) {
				fields.remove(key);
			} else {
				fields.put(key, value);
			}
		}
	}

	/** The fields set on this Tracker (the screen name among them) ride on every hit. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>();
		synchronized (fields) {
			hit.putAll(fields);
		}
		if (params != null) {
			hit.putAll(params);
		}
		hit.put("&tid", trackingId);
		Log.i(TAG, "hit " + hit);
	}
}
