package com.dalnovan.planktone.billing;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only: makes the billing stand-in reachable under Robolectric the way the store app's
 * service is on a device (the service that PurchaseManager's bind intent reaches), and lets a
 * test give the user items. Only tests (and the launcher under src/test) use this.
 */
public final class BillingTestSupport {

	/** The store stand-in, with the items a test has given the user. */
	public static final class StoreService extends InAppBillingService {
		private final Set<String> owned = new LinkedHashSet<String>();
		private String ownerPackage;

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (owned) {
				for (String sku : owned) {
					items.add(sku);
					data.add("{\"orderId\":\"test-order-" + sku + "\",\"packageName\":\""
							+ (ownerPackage != null ? ownerPackage : packageName) + "\",\"productId\":\"" + sku
							+ "\",\"purchaseTime\":0,\"purchaseState\":0,\"developerPayload\":\"\","
							+ "\"purchaseToken\":\"test-token-" + sku + "\"}");
					signatures.add("");
				}
			}
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return result;
		}

		/** The user owns these items (PurchaseManager.SKU_*); reload() to let the app see it. */
		public StoreService setPaid(String... skus) {
			synchronized (owned) {
				owned.addAll(Arrays.asList(skus));
			}
			return this;
		}

		/** Purchase records name another application, as a copied or forged record would. */
		public StoreService setRecordsOf(String packageName) {
			ownerPackage = packageName;
			return this;
		}
	}

	private BillingTestSupport() {
	}

	/**
	 * Registers a fresh store stand-in (nothing owned) for the billing bind intent, and drops a
	 * PurchaseManager left from an earlier test.
	 */
	public static StoreService install(Application application) {
		releaseManager();
		StoreService service = new StoreService();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				PurchaseManager.createBindIntent(),
				new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.CLASS_NAME),
				service);
		return service;
	}

	/**
	 * The PurchaseManager after a fresh load of the items and purchases, running the main looper
	 * until the load is reported.
	 */
	public static PurchaseManager reload(Application application) {
		PurchaseManager manager = PurchaseManager.getInstance(application);
		final boolean[] done = new boolean[1];
		manager.queryInventory(new InventoryListener() {
			@Override
			public void onInventoryLoaded(Bundle inventory) {
				done[0] = true;
			}
		});
		long deadline = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (!done[0]) {
			throw new AssertionError("the billing inventory did not load");
		}
		return manager;
	}

	private static void releaseManager() {
		try {
			Field field = PurchaseManager.class.getDeclaredField("instance");
			field.setAccessible(true);
			PurchaseManager old = (PurchaseManager) field.get(null);
			if (old != null) {
				old.release();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
