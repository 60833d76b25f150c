/*
 * Decides at launch whether to build the music library or start directly, then hands off to the
 * main screen. On first run it checks storage permission, scans for music in ScanMusicTask and
 * reads each file's tags in OrganizeMusicTask. On later runs it removes missing music and goes
 * straight to binding the player service. The background tasks report through publishProgress
 * codes, so all UI changes happen in onProgressUpdate on the main thread. Once the service
 * connects, the main activity opens after a short delay and this one finishes.
 */
package com.dalnovan.planktone.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.dialog.Callback;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.StartPageTracker;
import com.dalnovan.planktone.services.PlankTonePlayerService;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class PTStartActivity extends PTBaseActivity {
	private ProgressBar progressBar;
	private TextView progressDesc;
	private View progressLayout;
	/**
	 * Read once in onCreate, then used for every tag read in OrganizeMusicTask.
	 */
	private String defaultEncoding;
	private PlankTonePlayerService playerService;
	private ServiceConnection serviceConnection;
	private Intent playerIntent;

	public String screenName = "Start Screen";
	private StartPageTracker startTracker;
	
	/**
	 * Set true when the service connects and false when it disconnects.
	 */
	private boolean serviceBound = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_activity_start);

		startTracker = new StartPageTracker(this,
				((PlankToneApplication) this.getApplication()).getTracker());

		progressLayout = findViewById(R.id.act_start_progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.act_start_progress);
		progressDesc = (TextView) findViewById(R.id.act_start_progress_desc);

		PreferenceStore settingsHelper = new PreferenceStore(PTStartActivity.this);
		defaultEncoding = settingsHelper.getDefaultEncoding();

		// Either branch runs through the view's message queue 100 ms later, so the work starts
		// after onCreate has returned.
		if (settingsHelper.isFirst()) {
			findViewById(R.id.act_start_ci).postDelayed(new Runnable() {
				@Override
				public void run() {
					checkPermissionAndScan();
				}
			}, 100);
		}
		else {
			findViewById(R.id.act_start_ci).postDelayed(new Runnable() {
				@Override
				public void run() {
					initPlayerAndStart();
				}
			}, 100);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if a connection was created, and clears it so a later call cannot unbind
		// twice.
		if(serviceConnection!=null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}


	@SuppressLint("NewApi") private void checkPermissionAndScan() {
		try {
			// checkSelfPermission only exists on platforms with runtime permissions
			boolean compatible = false;
			try {
				// getMethod finds inherited public methods, and it either returns a Method or
				// throws. Platforms with runtime permissions have checkSelfPermission, and on
				// older ones the lookup throws, so storage is scanned without asking.
				compatible = this.getClass().getMethod("checkSelfPermission", new Class[]{ String.class }) != null;
			}
			catch (NoSuchMethodException nsme) {
				compatible = false;
			}
			
			if (compatible) {
				// Only read access is checked here, although both read and write access are
				// requested.
				if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestStoragePermission();
				}
				else {
					progressLayout.setVisibility(View.VISIBLE);
					progressDesc.setText(String.format(getString(R.string.find_music_files)));
					new ScanMusicTask().execute();
				}
			}
			else {
				progressLayout.setVisibility(View.VISIBLE);
				progressDesc.setText(String.format(getString(R.string.find_music_files)));
				new ScanMusicTask().execute();
			}
		}
		catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	@SuppressLint("NewApi") private void requestStoragePermission() {
		// Request code 1 is the code that onRequestPermissionsResult handles.
		requestPermissions(new String[]{ 
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Only the first result, for read access, decides the outcome. An empty result
				// array is treated as a denial and finishes the activity, while a grant re-runs
				// the check, which now passes and starts the scan.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startTracker.trackPermitMediaAccess(true);
					checkPermissionAndScan();
				}
				else {
					startTracker.trackPermitMediaAccess(false);
					finish();
				}
				return;
			}
		}
	}

	// Progress codes: -1 storage error, 0 music found, 1 no music found or a database error
	private class ScanMusicTask extends AsyncTask<Void, Object, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<Music> musicList = MusicUtils.scanMusicLibrary(PTStartActivity.this);
				if (musicList != null && musicList.size() > 0) {
					startTracker.trackFirstScan(musicList.size());
					// The found list travels as the second progress value, so the main thread can
					// hand it to the organize task.
					publishProgress(0, musicList);
				}
				else {
					startTracker.trackFirstScan(0);
					publishProgress(1);
				}
			}
			catch (AbatisException e) {
				Logger.logException(e.getMessage(), e);
				// The library can't be read now, so the player starts with what it has.
				publishProgress(1);
			}
			catch (StorageException e) {
				Logger.logException(e.getMessage(), e);
				// The exception itself is passed along so the UI can choose a dialog by its error
				// code.
				publishProgress(-1, e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			if ((Integer) values[0] == -1) {
				StorageException se = (StorageException) values[1];
				// Error code 0 gives a dialog whose callback still binds the player service; any
				// other code gives a dialog whose callback finishes the activity.
				if (se.getErrorCode() == 0) {
					new CallbackConfirmDialog(PTStartActivity.this,
							getString(R.string.err_storage_is_busy_and_try_it_lator), 
							new Callback() {
						@Override
						public void onComplete() {
							bindPlayerService();
						}
					});
				}
				else {
					new CallbackConfirmDialog(PTStartActivity.this,
							getString(R.string.err_fail_to_read_write_storage), 
							new Callback() {
						@Override
						public void onComplete() {
							finish();
						}
					});
				}
			}
			else if ((Integer) values[0] == 0) {
				@SuppressWarnings("unchecked")
				List<Music> musicList = (List<Music>) values[1];
				startOrganizeTask(musicList);
			}
			else if ((Integer) values[0] == 1) {
				// With nothing new to organize, the service is bound 300 ms later without showing
				// tag progress.
				progressLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						bindPlayerService();
					}
				}, 300);
			}
		};
	}

	private void startOrganizeTask(List<Music> musicList) {
		progressLayout.setVisibility(View.VISIBLE);
		new OrganizeMusicTask(musicList).execute();
	}

	private class OrganizeMusicTask extends AsyncTask<Void, Integer, Void> {
		private List<Music> musicList;
		private String progressTitle;

		public OrganizeMusicTask(List<Music> musicList) {
			this.musicList = musicList;
			// This constructor runs on the main thread here, because it is called from
			// onProgressUpdate, so it may set the bar's maximum to the number of files.
			progressBar.setMax(this.musicList.size());
			this.progressTitle = getString(R.string.organize_music_library);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The index counts every file, including ones whose read failed, so progress reaches
			// the list size. For example, 3 files publish 1, 2 and 3.
			int index = 0;
			for (Music m : musicList) {
				try {
					MusicUtils.readMetadataWithBass(PTStartActivity.this, m, defaultEncoding);
				}
				catch (Exception e) {
					Logger.logException(e.getMessage(), e);
					// skip files that fail to read and keep going
				}
				publishProgress(++index);
			}
			try {
				// All tags are written in one call, after every file has been read.
				MusicUtils.updateMusicTags(PTStartActivity.this, musicList);
			}
			catch (AbatisException e) {
				Logger.logException(e.getMessage(), e);
				// A database failure shows the error text, but the completion value below is still
				// published, so the service is still bound.
				publishProgress(-1);
			}
			// The list size plus one signals completion; with 3 files this publishes 4.
			publishProgress(musicList.size() + 1);
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			if (values[0] < 0) {
				progressDesc.setText(String.format(
						getString(R.string.err_when_organize_new_music)));
			}
			else {
				progressBar.setProgress(values[0]);
				progressDesc.setText(this.progressTitle + " (" + values[0] + "/"
						+ this.musicList.size() + ")");
				// A value equal to the list size means every file is read but the tags are not yet
				// written, so "finishing" is shown. Size plus one replaces the progress text with
				// "complete" and binds the service.
				if (values[0] == musicList.size()) {
					progressDesc.setText(getString(R.string.finishing));
				}
				else if(values[0]==musicList.size()+1) {
					progressDesc.setText(getString(R.string.complete));
					bindPlayerService();
				}
			}
		}
	}

	private void initPlayerAndStart() {
		// Runs on the main thread before binding, so any removal is done before the main screen
		// opens.
		MusicUtils.removeMissingMusic(this);
		bindPlayerService();
	}

	private void openMainActivityDelayed() {
		PTStartActivity.this.findViewById(R.id.act_start_ci).postDelayed(
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(PTStartActivity.this, PTMainAppActivity.class);
						// Clears any activities above an existing main activity, and finish
						// removes this start screen from the back stack.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}, 500);
	}
	
	private void bindPlayerService() {
		// playerIntent marks that binding has begun, so the service is bound and started at most
		// once. Later calls only schedule the main screen again. Starting the service as well as
		// binding it keeps it running after onDestroy unbinds.
		if(this.playerIntent==null) {
			Logger.logDebug("mPlayerIntent == null");
			this.playerIntent = new Intent(getApplicationContext(), PlankTonePlayerService.class);
			this.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder binder) {
					// The cast relies on the service returning its LocalBinder, which gives direct
					// access to the service object.
					PlankTonePlayerService.LocalBinder localBinder = 
							(PlankTonePlayerService.LocalBinder) binder;
					playerService = localBinder.getService();
					serviceBound = true;
					// The main screen opens from here on the first bind, so it waits until the
					// service is actually connected.
					openMainActivityDelayed();
				}

				@Override
				public void onServiceDisconnected(ComponentName arg0) {
					serviceBound = false;
				}
			};
			bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			startService(playerIntent);
		}
		else {
			Logger.logDebug("mPlayerIntent != null and service : " + playerService);
			openMainActivityDelayed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("PlankTone", String.format("Setting screen name : %s", screenName));
		startTracker.sendScreenView();
	}
}
