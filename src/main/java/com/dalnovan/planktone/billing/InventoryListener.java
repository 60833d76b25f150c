package com.dalnovan.planktone.billing;

import android.os.Bundle;

/**
 * Told on the UI thread when PurchaseManager has loaded the store items and the user's purchases.
 */
public interface InventoryListener {
	void onInventoryLoaded(Bundle inventory);
}
