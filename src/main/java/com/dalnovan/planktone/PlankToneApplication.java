package com.dalnovan.planktone;

import android.app.Application;

import com.dalnovan.common.utils.ImageLoaderConfigs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlankToneApplication extends Application {

	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();

		ImageLoader.getInstance().init(ImageLoaderConfigs.buildLoaderConfig(this));
	}

	/**
	 * The one analytics Tracker of the application, made on first use and handed to every
	 * tracker class after that.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
		}
		return tracker;
	}
}
