/*
 * Lets a settings screen back up and share the user's per-track sound settings, and gates both
 * backup and restore behind a purchase check. initViews binds the views, starts PurchaseCheckTask
 * to set the purchased flag, loads the current switches from PreferenceStore and wires the click
 * handlers. The backup button opens a fading name dialog pre-filled by generateBackupName. Its
 * save and share buttons start a BackupTask, which writes one encoded SQL insert line per track
 * and reports each stage through numeric progress codes. The restore button opens
 * PTRestoreActivity once a purchase is confirmed.
 */
package com.dalnovan.planktone.activities.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.StorageUtils;
import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.utils.StringCodec;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTRestoreActivity;
import com.dalnovan.planktone.activities.PTStoreActivity;
import com.dalnovan.planktone.billing.Entitlement;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.MediaInfo;
import com.dalnovan.player.orm.Music;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds on InputViewHelper, which supplies findView, rootView, context and activity as used here.
 */
public class BackupSettingView extends InputViewHelper {

	/**
	 * Created by BackupTask on progress code 1 and reused by every later code of the same task, so
	 * code 1 must be published before any other.
	 */
	private ProgressDialog progressDialog;

	private void saveBackup(String fileName) {
		new BackupTask(fileName, false).execute();
	}

	/**
	 * Builds a name from the current year, month, day, hour and minute, with fields appended
	 * without zero padding, so minute 5 appears as 5 and not 05. If a file of that name already
	 * exists in the app directory, it recurses with attempt + 1, which appends "_1", then "_2",
	 * and so on until the name is free. StorageException from resolving the directory reaches the
	 * caller.
	 */
	private String generateBackupName(int attempt) throws StorageException {
		Calendar c = Calendar.getInstance();
		String newBackupName = "TrackSound_" + c.get(Calendar.YEAR)
				+ (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DATE) + "_"
				+ c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE)
				+ (attempt == 0 ? "" : "_" + attempt);
		String dirPath = StorageUtils.getPlanktoneDir();
		// The existence check uses the same directory and extension that BackupTask writes to, so
		// a free name here is also free for the backup file.
		File bkf = new File(dirPath + "/" + newBackupName + ".plankbackup");
		if (bkf.exists()) {
			return generateBackupName(attempt + 1);
		}
		return newBackupName + ".plankbackup";
	}

	private void shareBackup(String fileName) {
		new BackupTask(fileName, true).execute();
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal: O'Brien becomes
	 * O''Brien. String.valueOf turns null into the text null.
	 */
	private static String escapeSqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	public View backArrow;
	public View trackSoundLayout;
	public View trackSoundDesc;
	public View trackSoundCheck;
	public View autoStopLayout;
	public View autoStopDesc;
	public View autoStopCheck;
	public View musicFolderLayout;
	public View musicFolderDesc;
	public View albumArtLayout;
	public View albumArtDesc;
	public View lockScreenLayout;
	public View lockScreenDesc;
	public View lockScreenCheck;

	public View backupTitle;
	public View backupDesc;
	public View restoreTitle;
	public View restoreDesc;
	public View backupDialog;
	public EditText backupNameInput;
	public View saveToDeviceButton;
	public View shareButton;

	/**
	 * Written by PurchaseCheckTask. While it is false, the click handlers query the entitlements
	 * again on each tap instead of trusting it.
	 */
	public boolean purchased = false;

	public BackupSettingView(Activity activity, View root, String theme,
			String themePackage) {
		super(activity, root, theme, themePackage);

		this.initViews();
	}

	public void initViews() {
		// Starts the purchase check before the views are bound. Until it finishes, purchased stays
		// false, so early taps fall through to the direct entitlement check.
		new PurchaseCheckTask().execute();

		backArrow = findView(R.id.setting_actionbar_left_arrow);

		trackSoundLayout = findView(R.id.setting_use_track_sound_layout);
		trackSoundDesc = findView(R.id.setting_use_track_sound_desc);
		trackSoundCheck = findView(R.id.setting_use_track_sound_check);

		autoStopLayout = findView(R.id.setting_use_auto_stop_layout);
		autoStopDesc = findView(R.id.setting_use_auto_stop_desc);
		autoStopCheck = findView(R.id.setting_use_auto_stop_check);

		musicFolderLayout = findView(R.id.setting_music_folder_layout);
		musicFolderDesc = findView(R.id.setting_music_folder_desc);

		albumArtLayout = findView(R.id.setting_albumart_layout);
		albumArtDesc = findView(R.id.setting_albumart_desc);

		lockScreenLayout = findView(R.id.setting_use_lock_screen_layout);
		lockScreenDesc = findView(R.id.setting_use_lock_screen_desc);
		lockScreenCheck = findView(R.id.setting_use_lock_screen_check);

		backupTitle = findView(R.id.setting_backup_track_sound_title);
		backupDesc = findView(R.id.setting_backup_track_sound_desc);
		restoreTitle = findView(R.id.setting_restore_track_sound_title);
		restoreDesc = findView(R.id.setting_restore_track_sound_desc);

		backupDialog = findView(R.id.setting_backup_dialog);
		backupNameInput = (EditText) findView(R.id.setting_backup_input_edit);
		saveToDeviceButton = findView(R.id.setting_backup_save_device);
		shareButton = findView(R.id.setting_backup_share);

		// Starts fully transparent so the first showBackupDialog fades it in from zero.
		backupDialog.setAlpha(0.0f);

		// Visibility is switched at the edges of the fade: it becomes VISIBLE when a show
		// animation starts and GONE when a hide animation ends, so the dialog never blocks touches
		// while hidden.
		showListener = new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				backupDialog.setVisibility(View.VISIBLE);
			}
		};
		hideListener = new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				backupDialog.setVisibility(View.GONE);
			}
		};

		PreferenceStore pref = new PreferenceStore(rootView.getContext());
		trackSoundCheck.setSelected(pref.isTrackSoundOn());
		autoStopCheck.setSelected(pref.isUseAutoStop());
		lockScreenCheck.setSelected(pref.isUseLockScreen());

		// Shared by the backup title and description. When the cached flag is false, it reads the
		// three entitlements directly, and any one of them being purchased is enough to open the
		// dialog. Otherwise a prompt offers the store (OK) or Later.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (purchased) {
					showBackupDialog();
				} else {
					PurchaseManager manager = PurchaseManager
							.getInstance(context);

					Entitlement firstProduct = manager
							.getEntitlement("9ea220b6c373116127c432ba911bffbf");
					Entitlement secondProduct = manager
							.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
					Entitlement thirdProduct = manager
							.getEntitlement("6637d49fde06aa31822360a9ce69778b");
					if ((firstProduct == null || !firstProduct.isPurchased())
							&& (secondProduct == null || !secondProduct.isPurchased())
							&& (thirdProduct == null || !thirdProduct.isPurchased())) {
						final ButtonDialog dialog = new ButtonDialog(
								activity,
								context.getString(R.string.backup_allowed_for_purchaseuser));
						dialog.setOkButton(context.getString(R.string.ok),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												PTStoreActivity.class);
										context.startActivity(intent);
										dialog.dismiss();
									}
								}, View.VISIBLE);
						dialog.setCancelButton(context.getString(R.string.later),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								}, View.VISIBLE);
						dialog.show();
					} else {
						showBackupDialog();
					}

				}
			}
		};

		backupTitle.setOnClickListener(listener);
		backupDesc.setOnClickListener(listener);

		// Tapping the dialog's own background closes it.
		backupDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideBackupDialog();
			}
		});

		saveToDeviceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is whatever is in the field, either the generated default or the user's
				// edit. It is passed on as the file name without re-appending the extension.
				String name = backupNameInput.getText().toString();
				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(context.getApplicationContext(),
							context.getString(R.string.must_enter_a_backup_file_name));
					return;
				}
				saveBackup(name);
				hideBackupDialog();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = backupNameInput.getText().toString();
				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(context.getApplicationContext(),
							context.getString(R.string.must_enter_a_backup_file_name));
					return;
				}
				shareBackup(name);
				hideBackupDialog();
			}
		});

		// Same gate as the backup listener, but a confirmed purchase launches PTRestoreActivity
		// instead of the name dialog.
		OnClickListener restore = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (purchased) {
					Intent intent = new Intent(context, PTRestoreActivity.class);
					context.startActivity(intent);
				} else {
					PurchaseManager manager = PurchaseManager
							.getInstance(context);

					Entitlement firstProduct = manager
							.getEntitlement("9ea220b6c373116127c432ba911bffbf");
					Entitlement secondProduct = manager
							.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
					Entitlement thirdProduct = manager
							.getEntitlement("6637d49fde06aa31822360a9ce69778b");
					if ((firstProduct == null || !firstProduct.isPurchased())
							&& (secondProduct == null || !secondProduct.isPurchased())
							&& (thirdProduct == null || !thirdProduct.isPurchased())) {
						final ButtonDialog dialog = new ButtonDialog(
								activity,
								context.getString(R.string.restore_allowed_for_purchaseuser));
						dialog.setOkButton(context.getString(R.string.ok),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												PTStoreActivity.class);
										context.startActivity(intent);
										dialog.dismiss();
									}
								}, View.VISIBLE);
						dialog.setCancelButton(context.getString(R.string.later),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								}, View.VISIBLE);
						dialog.show();
					} else {
						Intent intent = new Intent(context, PTRestoreActivity.class);
						context.startActivity(intent);
					}
				}
			}
		};
		restoreTitle.setOnClickListener(restore);
		restoreDesc.setOnClickListener(restore);
	}

	public AnimatorListenerAdapter showListener;

	/**
	 * If the directory cannot be resolved, it shows a storage error and returns without animating,
	 * so the dialog stays hidden. Otherwise it fills in a free name and fades the dialog to alpha
	 * 1 over 200 ms.
	 */
	public void showBackupDialog() {
		try {
			String backupName = generateBackupName(0);
			backupNameInput.setText(backupName);
		} catch (StorageException e) {
			Log.e("Setting", e.getMessage(), e);

			new CallbackConfirmDialog(activity,
					context.getString(R.string.err_fail_to_read_write_storage), null);
			return;
		}
		ViewPropertyAnimator animator = ViewPropertyAnimator
				.animate(backupDialog);
		animator.setDuration(200);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setListener(showListener);
		animator.alpha(1.0f);
		animator.start();
	}

	public AnimatorListenerAdapter hideListener;

	/**
	 * Mirror of showBackupDialog: it fades to alpha 0 over 200 ms and then hideListener sets the
	 * view to GONE.
	 */
	public void hideBackupDialog() {
		ViewPropertyAnimator animator = ViewPropertyAnimator
				.animate(backupDialog);
		animator.setDuration(200);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setListener(hideListener);
		animator.alpha(0.0f);
		animator.start();
	}

	// AsyncTask

	private class BackupTask extends
			AsyncTask<Void, Integer, Void> {

		/**
		 * User-chosen name of the file, created inside the app's storage directory.
		 */
		private String fileName;
		/**
		 * Filled in the background before progress code 3 is published, so onProgressUpdate can
		 * size the progress bar from it.
		 */
		private List<MediaInfo> records;
		/**
		 * Chooses what happens on success: a toast with the file path, or a share chooser.
		 */
		private boolean shareAfter;
		private File backupFile;

		public BackupTask(String fileName, boolean isShareAfter) {
			this.fileName = fileName;
			this.shareAfter = isShareAfter;
		}

		/**
		 * Progress codes: 1 opens the dialog, 2 means tracks were found, 3 means records were
		 * built, 4 marks one written line, and 5 means done. The negative codes are failures: -1
		 * no tracks, -2 AbatisException from the music query, -3 storage or write failure. Each
		 * failure path publishes its code and returns null, so code 5 is never published after a
		 * failure.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			publishProgress(1);

			PrintWriter pw = null;
			try {
				List<Music> trackMedias = MusicUtils.getTrackSoundedMusic(context);

				if (trackMedias == null || trackMedias.size() == 0) {
					publishProgress(-1);
					return null;
				}
				publishProgress(2);

				this.records = new ArrayList<MediaInfo>();

				for (Music trackMedia : trackMedias) {
					File file = new File(trackMedia.path);

					MediaInfo mediaInfo = new MediaInfo();
					// The label is quote-escaped here, while the text fields are escaped later at
					// the point where the line is built.
					mediaInfo.label = trackMedia.displayName.replaceAll("'", "''");
					
					// Stores the track file's size in bytes, which ends up in the fileSize column.
					// File.length gives 0 for a missing file.
					mediaInfo.duration = file.length();
					mediaInfo.uri = trackMedia.eqValue;
					mediaInfo.mimeType = trackMedia.tone;
					mediaInfo.volume = trackMedia.gain;
					this.records.add(mediaInfo);
				}
				publishProgress(3);

				try {
					String dirPath = StorageUtils.getPlanktoneDir();
					Logger.log("dirPath + \"/\" + mBackupFileName : " + dirPath
							+ "/" + this.fileName);
					this.backupFile = new File(dirPath + "/" + this.fileName);
					// The PrintWriter opened on the next line truncates the file whether or not it
					// already existed. A FileNotFoundException from it counts as an IOException
					// and maps to code -3.
					this.backupFile.createNewFile();
					pw = new PrintWriter(this.backupFile);
					for (MediaInfo record : records) {
						// Each track becomes one INSERT OR IGNORE statement, with the text values
						// quoted and the size and gain left unquoted. The statement is then
						// encoded with StringCodec and written as a single line, so the file holds
						// one encoded line per track.
						String backupRecord = "INSERT OR IGNORE INTO tm (displayName, fileSize, eqValue, tone, gain) VALUES ('"
								+ record.label
								+ "', "
								+ record.duration
								+ ", '"
								+ escapeSqlLiteral(record.uri)
								+ "', '"
								+ escapeSqlLiteral(record.mimeType)
								+ "', "
								+ record.volume + ");";
						backupRecord = StringCodec.base64Encode(backupRecord);

						pw.println(backupRecord);
						publishProgress(4);
					}
					// PrintWriter keeps its write errors to itself, e.g. a full storage; they are
					// reported as a storage error.
					if (pw.checkError()) {
						throw new IOException("fail to write " + backupFile);
					}
				} catch (StorageException e) {
					Log.e("Setting", e.getMessage(), e);
					publishProgress(-3);
					return null;
				} catch (IOException e) {
					Log.e("Setting", e.getMessage(), e);
					publishProgress(-3);
					return null;
				} finally {
					// Closing here flushes the file before code 5 lets the UI toast or share it,
					// and it also closes the writer on the error returns.
					if (pw != null) {
						pw.close();
					}
				}
				publishProgress(5);
			} catch (AbatisException e) {
				Log.e("Setting", e.getMessage(), e);
				publishProgress(-2);
				return null;
			}
			return null;
		}

		/**
		 * Runs on the UI thread, in the order the codes were published. Every failure code
		 * dismisses the progress dialog before showing its message.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == -1) {
				progressDialog.dismiss();
				new CallbackConfirmDialog(activity,
						context.getString(R.string.there_is_no_track_sound_for_backup), null);
			} else if (values[0] == -2) {
				progressDialog.dismiss();
				new CallbackConfirmDialog(activity,
						context.getString(R.string.err_fail_to_backup), null);
			} else if (values[0] == -3) {
				progressDialog.dismiss();
				new CallbackConfirmDialog(activity,
						context.getString(R.string.err_fail_to_read_write_storage), null);
			} else if (values[0] == 1) {
				// The bar starts out counting the three preparation stages.
				progressDialog = new ProgressDialog(activity,
						context.getString(R.string.now_on_backup));
				progressDialog.progressBar.setMax(3);
				progressDialog.progressBar.setProgress(1);
				progressDialog.show();
			} else if (values[0] == 2) {
				progressDialog.progressBar.setProgress(2);
				progressDialog.messageView.setText(context.getString(R.string.analize_track_sound));
			} else if (values[0] == 3) {
				progressDialog.progressBar.setProgress(3);
				progressDialog.messageView.setText(context.getString(R.string.generate_backup_files));
				// Then it switches to counting written lines: with 12 records the maximum becomes
				// 12 and each code 4 adds one.
				progressDialog.progressBar.setMax(records.size());
				progressDialog.progressBar.setProgress(0);
			} else if (values[0] == 4) {
				progressDialog.progressBar
						.setProgress(progressDialog.progressBar.getProgress() + 1);
			} else if (values[0] == 5) {
				progressDialog.dismiss();
				if (!shareAfter) {
					ToastUtils.showToast(context,
							String.format(
									context.getString(R.string.backup_complete_msg),
									backupFile.getAbsolutePath()));
				} else {
					// Sends the backup file by a file Uri with read permission granted. If no app
					// can handle the send, a toast is shown instead of crashing.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setType("*/*");

					shareIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(backupFile));
					try {
						context.startActivity(Intent.createChooser(shareIntent,
								"Share " + backupFile.getName()));
					} catch (ActivityNotFoundException ex) {
						ToastUtils.showToast(context,
								context.getString(R.string.err_there_is_no_activity_to_share));
					}
				}
			}
		}
	}

	/**
	 * Reads the same three entitlements as the click handlers in the background and stores the
	 * result in purchased.
	 */
	private class PurchaseCheckTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PurchaseManager manager = PurchaseManager
					.getInstance(context);
			Entitlement firstProduct = manager
					.getEntitlement("9ea220b6c373116127c432ba911bffbf");
			Entitlement secondProduct = manager
					.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
			Entitlement thirdProduct = manager
					.getEntitlement("6637d49fde06aa31822360a9ce69778b");
			if ((firstProduct == null || !firstProduct.isPurchased())
					&& (secondProduct == null || !secondProduct.isPurchased())
					&& (thirdProduct == null || !thirdProduct.isPurchased())) {
				publishProgress(-1);
				purchased = false;
			} else {
				purchased = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == -1) {

			}
		}
	}
}
