/*
 * Shows the store screen and loads the purchase catalog in the background. onCreate builds a
 * StoreTicketView with the current theme and the store tracker. It then starts StoreLoadTask,
 * which gets the PurchaseManager instance off the main thread and refreshes the view's items
 * through publishProgress. Results from activities started for this screen are passed to the view,
 * and a screen view is sent on every resume.
 */
package com.dalnovan.planktone.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.activities.backup.StoreTicketView;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.StorePageTracker;

public class PTStoreActivity extends PTBaseActivity {
	private StoreTicketView storeView;
	private PreferenceStore settingsHelper;
	private PurchaseManager catalog;
	private StorePageTracker storeTracker;
	
	/**
	 * The catalog is fetched on the worker thread, while the item refresh happens in
	 * onProgressUpdate, where views may be touched.
	 */
	private class StoreLoadTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			catalog = PurchaseManager.getInstance(getApplicationContext());
			publishProgress(1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			storeView.refreshItems();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to the view, and super is not called.
		storeView.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_activity_store);
		
		storeTracker = new StorePageTracker(this,
				((PlankToneApplication) this.getApplication()).getTracker());
		
		settingsHelper = new PreferenceStore(this);
		storeView = new StoreTicketView(this, findViewById(R.id.root_view),  
				settingsHelper.getCurrentTheme(), settingsHelper.getCurrentThemePackage(),
				storeTracker);
		
		// Started only after storeView exists, because the progress callback refreshes it.
		new StoreLoadTask().execute();
		storeView.backArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PTStoreActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		storeTracker.sendScreenView();
	}
}
