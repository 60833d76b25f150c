/*
 * Base for every analytics tracker in this package. Each instance wraps one Google Analytics
 * Tracker, sets its screen name, and turns calls into screen-view or event hits. Each send path
 * first asks the PreferenceStore whether the do-not-send flag is set, and sends nothing if it is.
 * Subclasses call the protected helpers with fixed category, action and label strings.
 */
package com.dalnovan.planktone.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.dalnovan.common.utils.PreferenceStore;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseTracker {
	private String trackerName;
	protected Tracker tracker;

	protected PreferenceStore optOutChecker;

	public BaseTracker(Context context, String name, Tracker tracker) {
		trackerName = name;

		this.tracker = tracker;

		// Both settings are made once, at construction, on the passed Tracker, so they apply to
		// all later hits sent through it.
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName(trackerName);
		
		optOutChecker = new PreferenceStore(context.getApplicationContext());
	}

	public void sendScreenView() {
		if(optOutChecker.isDoNotSendStat() == false) {
			tracker.send(new ScreenViewBuilder().build());
		}
	}

	protected void trackEvent(String category, String action) {
		if(optOutChecker.isDoNotSendStat() == false) {
			// The flag is checked again inside trackEventWithLabel. The null label is dropped
			// there, so the hit carries only category and action.
			trackEventWithLabel(category, action, null);
		}
	}

	protected void trackEventWithValue(String category, String action, long value) {
		if(optOutChecker.isDoNotSendStat() == false) {
			EventBuilder builder = new EventBuilder();

			builder.setCategory(category)
					.setAction(action)
					.setValue(value);

			tracker.send(builder.build());
		}
	}

	protected void trackEventWithLabel(String category, String action, String label) {
		if(optOutChecker.isDoNotSendStat() == false) {
			EventBuilder builder = new EventBuilder();

			builder.setCategory(category);
			// A null or empty action or label is left off the hit instead of being set.
			if (TextUtils.isEmpty(action) == false) {
				builder.setAction(action);
			}
			if (TextUtils.isEmpty(label) == false) {
				builder.setLabel(label);
			}

			tracker.send(builder.build());
		}
	}

	protected void trackEventWithLabelAndValue(String category, String action, String label, long value) {
		if(optOutChecker.isDoNotSendStat() == false) {
			EventBuilder builder = new EventBuilder();

			// Unlike trackEventWithLabel, this helper has no emptiness checks, so every argument
			// is set as given.
			builder.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value);

			tracker.send(builder.build());
		}
	}
}
