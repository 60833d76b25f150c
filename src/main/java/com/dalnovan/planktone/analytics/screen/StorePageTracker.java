package com.dalnovan.planktone.analytics.screen;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class StorePageTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Store Page";

	public StorePageTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}
	
	/**
	 * The purchase screen's name becomes the action and the price the label, under the fixed
	 * category "Store". Product and productAction ride on the same hit as ecommerce data. Like
	 * the other helpers, it sends nothing while the do-not-send flag is set.
	 */
	public void trackStoreItem(String screen, String price, Product product, ProductAction productAction) {
		if(optOutChecker.isDoNotSendStat()) {
			return;
		}
		EventBuilder builder = new EventBuilder();
		builder.setCategory("Store").setAction(screen).setLabel(price);

		builder.addProduct(product);
		builder.setProductAction(productAction);

		tracker.send(builder.build());
	}

	/**
	 * Purchase clicks share one category and action. Only the label names which unlocker was
	 * chosen.
	 */
	public void trackPurchaseCoreUnlocker() {
        trackEventWithLabel("Store", "Click Purchase", "Core Unlocker");
    }

    public void trackPurchaseTrackSoundUnlocker() {
        trackEventWithLabel("Store", "Click Purchase", "Track Sound Unlocker");
    }

    public void trackPurchasePackageUnlocker() {
        trackEventWithLabel("Store", "Click Purchase", "Package Unlocker");
    }

    public void trackPurchaseSalesPackageUnlocker() {
        trackEventWithLabel("Store", "Click Purchase", "Sales Package Unlocker");
    }

    public void trackAbnormalPurchase() {
        trackEvent("Store", "Try abnormal purchase");
    }
}
