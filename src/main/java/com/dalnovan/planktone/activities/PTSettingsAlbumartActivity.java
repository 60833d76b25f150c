/*
 * Shows the album art settings screen and records each change for analytics. onCreate builds a
 * settings view over the root layout, using the current theme from the preference store, and then
 * attaches the click listeners. Each option responds to a tap on its layout or on its description.
 * Each click first calls the view's action and then reports it to the screen tracker, and a screen
 * view is sent on every resume.
 */
package com.dalnovan.planktone.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.backup.AlbumArtSettingsView;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.AlbumArtSettingTracker;

public class PTSettingsAlbumartActivity extends PTBaseActivity {
	private AlbumArtSettingsView albumartView;
	private PreferenceStore settingsHelper;
	private AlbumArtSettingTracker albumartTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first, ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_activity_setting_albumart);

		// The cast requires the application object to be PlankToneApplication, because the tracker
		// comes from that shared object.
		albumartTracker = new AlbumArtSettingTracker(this,
				((PlankToneApplication) this.getApplication()).getTracker());
		// The preference store is created before the view because the view's constructor needs the
		// current theme and theme package from it.
		settingsHelper = new PreferenceStore(this);
		albumartView = new AlbumArtSettingsView(this, findViewById(R.id.root_view),
				settingsHelper.getCurrentTheme(), settingsHelper.getCurrentThemePackage());
		// Listeners are bound only after albumartView exists, because every listener reads that
		// view's fields.
		bindClickListeners();
	}

	private void bindClickListeners() {
		// One listener instance is shared by the layout and its description, so a tap on either
		// one does the same toggle.
		OnClickListener onClickUseDirImage = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The boolean returned by the toggle is passed straight to the tracker, so the
				// event records the state the toggle produced.
				boolean isUse = albumartView.toggleAlbumArtDir();
				albumartTracker.trackUseDirectoryAlbumArt(isUse);
			}
		};
		albumartView.useDirLayout.setOnClickListener(onClickUseDirImage);
		albumartView.useDirDesc.setOnClickListener(onClickUseDirImage);

		OnClickListener onMusicFirst = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				albumartView.selectMusicFileFirst();
				albumartTracker.trackUseMusicFileFirst();
			}
		};
		albumartView.musicFirstLayout.setOnClickListener(onMusicFirst);
		albumartView.musicFirstDesc.setOnClickListener(onMusicFirst);

		OnClickListener onDirFirst = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				albumartView.selectDirFirst();
				albumartTracker.trackUseDirectoryImageFirst();
			}
		};
		albumartView.dirFirstLayout.setOnClickListener(onDirFirst);
		albumartView.dirFirstDesc.setOnClickListener(onDirFirst);

		OnClickListener onClearCache = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				albumartView.clearAlbumArtCache();
				albumartTracker.trackClearImageCache();
				
				// The confirmation toast appears after the cache clear call returns, and after the
				// event is tracked.
				ToastUtils.showToast(PTSettingsAlbumartActivity.this, 
						getString(R.string.complete_clear_cache));
			}
		};
		albumartView.clearCacheLayout.setOnClickListener(onClearCache);
		albumartView.clearCacheDesc.setOnClickListener(onClearCache);
		
		albumartView.backArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PTSettingsAlbumartActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The screen view is sent on every resume, including a return from another screen, not
		// only on first creation.
		albumartTracker.sendScreenView();
	}
}
