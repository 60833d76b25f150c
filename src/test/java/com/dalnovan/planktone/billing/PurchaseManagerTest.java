/*
 * Checks what PurchaseManager reports after BillingTestSupport.reload has loaded the inventory
 * from a freshly installed store, which owns nothing unless a test marks items paid. Each test
 * sets the store's owned items before calling reload, because reload is what lets the manager see
 * them.
 */
package com.dalnovan.planktone.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

	private Application app;
	private BillingTestSupport.StoreService store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// install also releases any manager left over from an earlier test, so each reload here
		// reads the store installed in this setup.
		store = BillingTestSupport.install(app);
	}

	@Test
	public void unpaidListsItemsOwnsNothingAndRefusesPlay() {
		PurchaseManager manager = BillingTestSupport.reload(app);

		assertTrue(manager.isLoaded());
		// With nothing owned, the item count and price still come from the store's listing, while
		// every ownership check is false.
		assertEquals(4, manager.getItemCount());
		Entitlement timeLimit = manager.getEntitlement(PurchaseManager.SKU_TIME_LIMIT);
		assertTrue(timeLimit.isAvailable());
		assertFalse(timeLimit.isPurchased());
		assertEquals("$0.99", timeLimit.getPrice());
		assertFalse(manager.canPlay());
		assertFalse(manager.isPurchased());
	}

	@Test
	public void timeLimitUnlockerLetsPlayButNotTrackSound() {
		// Owning only the time-limit item is enough for canPlay but not for isPurchased, so the
		// two checks depend on different items.
		store.setPaid(PurchaseManager.SKU_TIME_LIMIT);
		PurchaseManager manager = BillingTestSupport.reload(app);

		assertTrue(manager.getEntitlement(PurchaseManager.SKU_TIME_LIMIT).isPurchased());
		assertTrue(manager.canPlay());
		assertFalse(manager.isPurchased());
	}

	@Test
	public void purchaseRecordOfAnotherAppIsTamperedAndUnlocksNothing() {
		// The purchase record names com.example.other instead of the querying package. The item is
		// therefore flagged tampered, counts as not purchased, allows no play, and its description
		// carries the marker.
		store.setPaid(PurchaseManager.SKU_PACKAGE).setRecordsOf("com.example.other");
		PurchaseManager manager = BillingTestSupport.reload(app);

		Entitlement item = manager.getEntitlement(PurchaseManager.SKU_PACKAGE);
		assertTrue(item.isTampered());
		assertFalse(item.isPurchased());
		assertTrue(item.getDescription().contains(item.getCrackMarker()));
		assertFalse(manager.canPlay());
	}
}
