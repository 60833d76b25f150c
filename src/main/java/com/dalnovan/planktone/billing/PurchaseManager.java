package com.dalnovan.planktone.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dalnovan.common.utils.Logger;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application's one link to the store's billing service (in-app billing v3, type "inapp").
 * It binds the service, loads the store items and the user's purchases, and answers what the
 * user owns.
 */
public class PurchaseManager {

	public static final String SKU_TIME_LIMIT = "9ea220b6c373116127c432ba911bffbf";
	public static final String SKU_TRACK_SOUND = "af3a119a5f2dee913309a908804eb1d7";
	public static final String SKU_PACKAGE = "595cb289801d2c58fafe0d4251f1c30d";
	public static final String SKU_SALES_PACKAGE = "6637d49fde06aa31822360a9ce69778b";

	private static final List<String> SKUS = Arrays.asList(SKU_TIME_LIMIT, SKU_TRACK_SOUND, SKU_PACKAGE, SKU_SALES_PACKAGE);

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final long LOAD_WAIT_MS = 10000;

	private static PurchaseManager instance;

	private final Context appContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Entitlement> entitlements = new HashMap<String, Entitlement>();
	private final List<InventoryListener> pendingListeners = new ArrayList<InventoryListener>();

	private IInAppBillingService billingService;
	private boolean bound;
	private boolean connecting;
	private boolean loading;
	private boolean loaded;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (PurchaseManager.this) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				connecting = false;
				loading = true;
			}
			loadInventory();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (PurchaseManager.this) {
				billingService = null;
			}
		}
	};

	/** The intent that reaches the store's billing service. */
	public static Intent createBindIntent() {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		return intent;
	}

	/**
	 * The one instance, bound to the billing service on first use. Called off the UI thread, it
	 * waits (a few seconds at most) until the items and purchases are loaded, so the caller can
	 * read the entitlements right away.
	 */
	public static PurchaseManager getInstance(Context context) {
		PurchaseManager manager;
		synchronized (PurchaseManager.class) {
			if (instance == null) {
				instance = new PurchaseManager(context.getApplicationContext());
			}
			manager = instance;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			manager.awaitLoaded();
		}
		return manager;
	}

	private PurchaseManager(Context appContext) {
		this.appContext = appContext;
		bind();
	}

	private void bind() {
		Runnable bindTask = new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					ok = appContext.bindService(createBindIntent(), connection, Context.BIND_AUTO_CREATE);
				} catch (RuntimeException e) {
					Logger.logException(e.getMessage(), e);
					ok = false;
				}
				synchronized (PurchaseManager.this) {
					bound = ok;
					connecting = ok;
				}
				if (!ok) {
					// No store on this device: nothing can be loaded, so the waiting ones are told so.
					finishLoading(null, new Bundle());
				}
			}
		};
		synchronized (this) {
			connecting = true;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			bindTask.run();
		} else {
			mainHandler.post(bindTask);
		}
	}

	private synchronized void awaitLoaded() {
		long deadline = System.currentTimeMillis() + LOAD_WAIT_MS;
		while (!loaded && (connecting || loading)) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	/**
	 * Loads the items and purchases on a worker thread; the listener hears of it on the UI
	 * thread.
	 */
	public void queryInventory(InventoryListener listener) {
		synchronized (this) {
			if (listener != null) {
				pendingListeners.add(listener);
			}
			if (connecting) {
				// loadInventory runs once the service is connected
				return;
			}
		}
		loadInventory();
	}

	private void loadInventory() {
		final IInAppBillingService service;
		synchronized (this) {
			service = billingService;
		}
		if (service == null) {
			finishLoading(null, new Bundle());
			return;
		}
		synchronized (this) {
			loading = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Entitlement> items = null;
				Bundle inventory = new Bundle();
				try {
					items = readInventory(service, inventory);
				} catch (RemoteException e) {
					Logger.logException(e.getMessage(), e);
				} catch (RuntimeException e) {
					Logger.logException(e.getMessage(), e);
				}
				finishLoading(items, inventory);
			}
		}, "PurchaseManager").start();
	}

	/**
	 * Store items from getSkuDetails, owned items from getPurchases (all pages of it). The owned
	 * items' purchase records are checked against this application and item.
	 */
	private Map<String, Entitlement> readInventory(IInAppBillingService service, Bundle inventory) throws RemoteException {
		String packageName = appContext.getPackageName();

		if (service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE) != 0) {
			return null;
		}

		Map<String, String> ownedData = new HashMap<String, String>();
		String continuationToken = null;
		do {
			Bundle purchases = service.getPurchases(API_VERSION, packageName, ITEM_TYPE, continuationToken);
			if (purchases == null || purchases.getInt("RESPONSE_CODE", 6) != 0) {
				return null;
			}
			ArrayList<String> ownedSkus = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> dataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			if (ownedSkus != null) {
				for (int i = 0; i < ownedSkus.size(); i++) {
					ownedData.put(ownedSkus.get(i), dataList != null && i < dataList.size() ? dataList.get(i) : null);
				}
			}
			continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null);

		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(SKUS));
		Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE, query);
		if (details == null || details.getInt("RESPONSE_CODE", 6) != 0) {
			return null;
		}
		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");

		Map<String, Entitlement> items = new HashMap<String, Entitlement>();
		if (detailsList != null) {
			for (String json : detailsList) {
				Map<String, Object> detail = parse(json);
				if (detail == null || !(detail.get("productId") instanceof String)) {
					continue;
				}
				String sku = (String) detail.get("productId");
				boolean owned = ownedData.containsKey(sku);
				boolean tampered = owned && !isOwnPurchase(ownedData.get(sku), packageName, sku);
				items.put(sku, new Entitlement(sku, asString(detail.get("price")),
						asString(detail.get("description")), true, owned, tampered));
			}
		}

		inventory.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedData.keySet()));
		inventory.putStringArrayList("DETAILS_LIST", detailsList);
		return items;
	}

	/** The purchase record names this application and this item, and a completed purchase. */
	private static boolean isOwnPurchase(String purchaseData, String packageName, String sku) {
		Map<String, Object> data = parse(purchaseData);
		if (data == null) {
			return false;
		}
		Object state = data.get("purchaseState");
		return packageName.equals(data.get("packageName")) && sku.equals(data.get("productId"))
				&& (state == null || (state instanceof Number && ((Number) state).intValue() == 0));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new ObjectMapper().readValue(json, HashMap.class);
		} catch (IOException e) {
			Logger.logException(e.getMessage(), e);
			return null;
		}
	}

	private static String asString(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * A failed load (items null) keeps what was loaded before; either way the waiting callers
	 * and listeners are released.
	 */
	private void finishLoading(Map<String, Entitlement> items, final Bundle inventory) {
		final List<InventoryListener> listeners;
		synchronized (this) {
			if (items != null) {
				entitlements.clear();
				entitlements.putAll(items);
				loaded = true;
			}
			connecting = false;
			loading = false;
			listeners = new ArrayList<InventoryListener>(pendingListeners);
			pendingListeners.clear();
			notifyAll();
		}
		if (!listeners.isEmpty()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (InventoryListener listener : listeners) {
						listener.onInventoryLoaded(inventory);
					}
				}
			});
		}
	}

	/** The item of this SKU, or null while it is not loaded or not offered by the store. */
	public synchronized Entitlement getEntitlement(String sku) {
		return entitlements.get(sku);
	}

	public synchronized int getItemCount() {
		return entitlements.size();
	}

	public synchronized boolean isLoaded() {
		return loaded;
	}

	private synchronized boolean owns(String sku) {
		Entitlement item = entitlements.get(sku);
		return item != null && item.isPurchased();
	}

	/** The track sound is unlocked: by its own item or by one of the packages. */
	public boolean isPurchased() {
		return owns(SKU_TRACK_SOUND) || owns(SKU_PACKAGE) || owns(SKU_SALES_PACKAGE);
	}

	/**
	 * Playback may start: only when an item that lifts the time limit (the time-limit unlocker or
	 * one of the packages) is owned.
	 */
	public boolean canPlay() {
		return owns(SKU_TIME_LIMIT) || owns(SKU_PACKAGE) || owns(SKU_SALES_PACKAGE);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The billing service for buy intents; null while it is not connected. */
	public synchronized IInAppBillingService getBillingService() {
		return billingService;
	}

	/** Unbinds the billing service; the next getInstance binds anew. */
	public void release() {
		synchronized (PurchaseManager.class) {
			if (instance == this) {
				instance = null;
			}
		}
		boolean wasBound;
		synchronized (this) {
			wasBound = bound;
			bound = false;
			billingService = null;
			connecting = false;
			notifyAll();
		}
		if (wasBound) {
			try {
				appContext.unbindService(connection);
			} catch (RuntimeException e) {
				Logger.logException(e.getMessage(), e);
			}
		}
	}
}
