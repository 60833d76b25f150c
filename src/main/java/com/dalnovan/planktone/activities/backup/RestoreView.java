/*
 * Lists backup files, offers share and delete from a fading menu, and restores each track's EQ,
 * tone and gain from a chosen backup. `RestoreTask` reads the chosen file line by line,
 * base64-decodes each line and keeps only lines that match `BACKUP_RECORD`. It loads those into a
 * temporary table `tm`. It then copies the settings into `music_track_sound` for each library
 * track whose file exists and whose name and current size match a record. The background work
 * reports its stage to `showRestoreProgress` on the UI thread as integer codes. `CheckBackupTask`
 * sets `hasBackupData`, which must be true before tapping a listed file opens it.
 */
package com.dalnovan.planktone.activities.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.sonix.android.orm.AbatisException;
import asia.sonix.android.orm.AbatisService;

import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.StringCodec;
import com.dalnovan.common.utils.UriPathResolver;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTRestoreActivity;
import com.dalnovan.planktone.analytics.screen.RestorePageTracker;
import com.dalnovan.planktone.billing.Entitlement;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.orm.Music;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestoreView extends InputViewHelper {

    public View backArrow;
    public View browseButton;
    public LinearLayout backupFileList;
    /**
     * One inflated row per file from the last `showBackupFiles` call. The array is replaced on
     * each call, but the rows stay in `backupFileList` until it is cleared.
     */
    public View[] backupItems;
    public View menuPanel;
    public TextView menuTitle;
    public View menuDeleteButton;
    public View menuShareButton;
    /**
     * Both listeners are built in `initViews` and reused by every show and hide animation.
     * `showMenu` and `hideMenu` must not run before `initViews`.
     */
    public AnimatorListenerAdapter showMenuAnimListener;
    public AnimatorListenerAdapter hideMenuAnimListener;
    private ProgressDialog busyDialog;
    private final String tag = "Restore";
    private RestorePageTracker restoreTracker;
    /**
     * Stays false until `CheckBackupTask` finds a purchased entitlement. Until then, taps on a
     * listed file are ignored.
     */
    private boolean hasBackupData = false;

    /** A backup line as BackupSettingView writes it: one track's name, file size, EQ, tone and gain. */
    private static final Pattern BACKUP_RECORD = Pattern.compile("INSERT OR IGNORE INTO tm \\(displayName, fileSize, eqValue, tone, gain\\) VALUES "
            + "\\('((?:[^']|'')*)', (\\d+), '((?:[^']|'')*)', '((?:[^']|'')*)', ([^',()]*)\\);");

    public RestoreView(Activity activity, View rootView, String theme, String themePackage, RestorePageTracker restoreTracker) {
        super(activity, rootView, theme, themePackage);
        this.restoreTracker = restoreTracker;
        initViews();
    }

    /**
     * The path is stored as the tag of both menu buttons, which is how their click handlers know
     * which file to act on. The panel fades to full opacity over 200 ms, and the show listener
     * makes it visible when the fade starts.
     */
    private void showMenu(String path) {
        menuTitle.setText(path);
        menuDeleteButton.setTag(path);
        menuShareButton.setTag(path);

        ViewPropertyAnimator showMenuAnim = ViewPropertyAnimator.animate(menuPanel);
        showMenuAnim.setListener(showMenuAnimListener);
        showMenuAnim.setDuration(200);
        showMenuAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        showMenuAnim.alpha(1);
        showMenuAnim.start();
    }

    /**
     * Fades the panel to transparent over 200 ms. The hide listener sets it to `GONE` only at the
     * end, so the fade stays visible.
     */
    private void hideMenu() {
        ViewPropertyAnimator hideMenuAnim = ViewPropertyAnimator.animate(menuPanel);
        hideMenuAnim.setListener(hideMenuAnimListener);
        hideMenuAnim.setDuration(200);
        hideMenuAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        hideMenuAnim.alpha(0);
        hideMenuAnim.start();
    }

    public void initViews() {
        // Checks the entitlements that allow restoring from the listed files.
        new CheckBackupTask().execute();

        backArrow = findView(R.id.setting_actionbar_left_arrow);
        browseButton = findView(R.id.restore_browse_btn);
        backupFileList = (LinearLayout) findView(R.id.restore_backup_file_layout);
        menuPanel = findView(R.id.restore_menu_dialog);
        menuTitle = (TextView) findView(R.id.restore_menu_title);
        menuDeleteButton = findView(R.id.restore_menu_delete);
        menuShareButton = findView(R.id.restore_menu_send);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // The panel starts transparent, so the first `showMenu` fades it in rather than popping it
        // up.
        menuPanel.setAlpha(0);
        showMenuAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                menuPanel.setVisibility(View.VISIBLE);
            }
        };
        hideMenuAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                menuPanel.setVisibility(View.GONE);
            }
        };

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the same kind of request: pick content of any type. The
                // result returns to the activity under request code 11.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    activity.startActivityForResult(intent, 11);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    activity.startActivityForResult(intent, 11);
                }
            }
        });

        menuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        menuShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path was set as this button's tag by `showMenu`. The file is shared as a
                // file URI with read permission granted. If no app can receive it, a toast is
                // shown instead. The share is tracked and the menu closes in either case.
                String path = (String) v.getTag();
                File f = new File(path);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("*/*");
                Uri uri = Uri.fromFile(new File(path));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    context.startActivity(Intent.createChooser(shareIntent, "Share " + f.getName()));
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(context, context.getString(R.string.err_there_is_no_activity_to_share));
                }

                restoreTracker.trackSendBackup();
                hideMenu();
            }
        });
        menuDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is emptied before the activity rescans, because `showBackupFiles` only
                // appends rows. Skipping this step would show each file twice.
                String path = (String) v.getTag();
                File f = new File(path);
                f.delete();
                backupFileList.removeAllViews();
                ((PTRestoreActivity) activity).scanBackupFiles();

                restoreTracker.trackDeleteBackup();
                hideMenu();
            }
        });
    }

    /**
     * A null URI shows an error toast and starts nothing. Otherwise the restore is tracked,
     * playback is paused if it is playing, and a new `RestoreTask` runs for the URI.
     */
    public void openBackupFile(Uri selectedUri) {

        if (selectedUri == null) {
            ToastUtils.showToast(context, context.getString(R.string.err_fail_to_find_backup_file));
        } else {
            restoreTracker.trackRestore();
            SoundPlayer player = SoundPlayer.getInstance();
            if (player != null) {
                if (player.getState() == SoundPlayer.PlayState.PLAYING) {
                    player.pause();
                }
            }
            new RestoreTask(selectedUri).execute();
        }
    }

    /**
     * Each file gets one row. The row and its menu button both carry the file's absolute path as a
     * tag, which the shared listeners read. An empty list adds no rows and leaves `backupItems`
     * empty.
     */
    public void showBackupFiles(List<File> files) {
        final View.OnClickListener clickOpen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on a row does nothing until `CheckBackupTask` has set this flag.
                if (!hasBackupData) return;

                String path = (String) v.getTag();
                if (!TextUtils.isEmpty(path)) {
                    openBackupFile(Uri.fromFile(new File(path)));
                }
            }
        };
        final View.OnClickListener clickMenu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String path = (String) v.getTag();
                if (!TextUtils.isEmpty(path)) {
                    showMenu(path);
                }
            }
        };

        backupItems = new View[files.size()];
        int i = 0;
        for (File f : files) {
            backupItems[i] = LayoutInflater.from(context).inflate(R.layout.pt_activity_restore_item, null, false);
            TextView name = (TextView) backupItems[i].findViewById(R.id.restore_item_text);
            name.setText(f.getName());
            backupItems[i].setTag(f.getAbsolutePath());
            backupItems[i].setOnClickListener(clickOpen);

            backupItems[i].findViewById(R.id.restore_item_menu).setTag(f.getAbsolutePath());
            backupItems[i].findViewById(R.id.restore_item_menu).setOnClickListener(clickMenu);
            backupFileList.addView(backupItems[i]);
            i++;
        }
    }

    /**
     * `backupMusic` is filled in the background and read by progress code 2, which sets the
     * progress bar's maximum. `backupFile` is set only when the URI is turned into a file path.
     */
    private class RestoreTask extends AsyncTask<Void, Integer, Void> {

        private List<Music> backupMusic;
        private Uri backupUri;
        private File backupFile;

        public RestoreTask(Uri uri) {
            backupUri = uri;
        }

        /**
         * Codes reported to `showRestoreProgress`: 1 opens the dialog, 2 prepares the bar, 3
         * advances it, 4 finishes. Failures are -1 for a read error, -2 for no matching lines, -3
         * for a table or other error, and -4 when the music query fails. Each failure returns at
         * once.
         */
        protected Void restoreFromBackup(Void... params) {

            try {
                Logger.log("uri : " + backupUri.toString());
                List<ContentValues> records = new ArrayList<ContentValues>();

                // Code 1 is published before any other code, so the dialog exists when codes 2 to
                // 4 arrive.
                publishProgress(1);

                BufferedReader reader = null;
                try {

                    // A content URI from this provider authority is read as a stream through the
                    // content resolver. Any other URI is turned into a file path and read from
                    // disk.
                    if (backupUri.toString().startsWith("content://com.google.android.apps.docs.storage")) {
                        InputStream is = context.getContentResolver().openInputStream(backupUri);
                        reader = new BufferedReader(new InputStreamReader(is));
                    } else {
                        String filePath = UriPathResolver.getPath(context, backupUri);
                        backupFile = new File(filePath);
                        reader = new BufferedReader(new FileReader(backupFile));
                    }

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Every line is decoded before matching. Lines that do not match after
                        // decoding are skipped without an error, so a file with no valid lines
                        // ends with code -2.
                        String decodedLine = StringCodec.base64Decode(line);
                        Logger.log(decodedLine);
                        // Only the values of a line written by the backup are taken; no line runs as SQL.
                        Matcher record = BACKUP_RECORD.matcher(decodedLine);
                        if (record.matches()) {
                            ContentValues values = new ContentValues();
                            // Doubled apostrophes are turned back into single ones, so the stored
                            // name equals the real display name. Gain is kept as text, as the
                            // regex captured it.
                            values.put("displayName", record.group(1).replace("''", "'"));
                            values.put("fileSize", Long.valueOf(record.group(2)));
                            values.put("eqValue", record.group(3).replace("''", "'"));
                            values.put("tone", record.group(4).replace("''", "'"));
                            values.put("gain", record.group(5));
                            records.add(values);
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.e(tag, e.getMessage(), e);
                    publishProgress(-1);
                    return null;
                } catch (IOException e) {
                    Log.e(tag, e.getMessage(), e);
                    publishProgress(-1);
                    return null;
                } finally {
                    // The reader is closed on both success and failure. An error while closing is
                    // only logged and does not change the result.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e(tag, e.getMessage(), e);
                        }
                    }
                }

                // An empty result stops here, before `tm` is dropped or created, so the database
                // is not touched.
                if (records.size() == 0) {
                    publishProgress(-2);
                    return null;
                }
                AbatisService abatis = AbatisService.getInstance(context.getApplicationContext());
                try {
                    // `tm` is dropped and rebuilt so that rows from an earlier restore cannot mix
                    // in. The unique constraint keeps at most one row per name and size pair, so
                    // each later lookup finds at most one row. The batch runs the named statement
                    // `insertBackupTrackSound` once per record.
                    abatis.executeSql("DROP TABLE IF EXISTS tm;");
                    abatis.executeSql("CREATE TABLE tm (displayName TEXT, fileSize INTEGER, eqValue TEXT, tone TEXT, gain TEXT, CONSTRAINT restore_ux1 UNIQUE (displayName, fileSize) );");
                    abatis.executeBatchIgnoreException("insertBackupTrackSound", records.toArray(new ContentValues[0]));
                } catch (AbatisException e) {
                    Log.e(tag, e.getMessage(), e);
                    publishProgress(-3);
                    return null;
                }
                try {
                    // Loads every library track through the named query `getAllMusic`. The loop
                    // below uses each track's `path`, `id` and `displayName`.
                    backupMusic = abatis.executeForDAOList("getAllMusic", null, Music.class);
                } catch (AbatisException e) {
                    Log.e(tag, e.getMessage(), e);
                    publishProgress(-4);
                    return null;
                }
                publishProgress(2);
                // For example, with three tracks the bar's maximum is 3. Code 3 is published once
                // per track, even when its file is gone, so the bar always ends full.
                for (Music music : backupMusic) {
                    File musicFile = new File(music.path);
                    if (musicFile.exists()) {
                        // A track matches on its display name and its file's current length. A
                        // track whose size changed since the backup finds no row in `tm`, and
                        // nothing is written for it. Apostrophes in the name are doubled so the
                        // quoted literal matches the stored name.
                        String updateSql = "INSERT OR REPLACE INTO music_track_sound (id, eqValue, tone, gain) SELECT '" + music.id + "', eqValue, tone, gain FROM tm WHERE displayName = '" + music.displayName.replace("'", "''") + "' AND fileSize = " + musicFile.length() + ";";
                        try {
                            abatis.executeSql(updateSql);
                        } catch (AbatisException e) {
                            // A failure for one track is logged and the loop goes on to the next.
                            Log.e(tag, e.getMessage(), e);
                        }
                    }
                    publishProgress(3);
                }
                try {
                    // `tm` is removed after the copy. A failure here is only logged, and the
                    // restore still reports success with code 4.
                    abatis.executeSql("DROP TABLE IF EXISTS tm;");
                } catch (AbatisException e) {
                    Log.e(tag, e.getMessage(), e);
                }
                publishProgress(4);
            } catch (Exception e) {
                Log.e(tag, e.getMessage(), e);
                publishProgress(-3);
                return null;
            }
            return null;
        }

        /**
         * Runs on the UI thread. Codes -4 and -3 show the same application-error toast. Each
         * failure code dismisses the dialog only if one exists, so a failure before code 1 is
         * handled still does not crash.
         */
        protected void showRestoreProgress(Integer... params) {
            if (params[0] == -4) {
                ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.err_fail_to_restore_becase_application_error));
                if (busyDialog != null) {
                    busyDialog.dismiss();
                }
            } else if (params[0] == -3) {
                ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.err_fail_to_restore_becase_application_error));
                if (busyDialog != null) {
                    busyDialog.dismiss();
                }
            } else if (params[0] == -2) {
                ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.err_fail_to_restore_becase_there_is_no_backup_data));
                if (busyDialog != null) {
                    busyDialog.dismiss();
                }
            } else if (params[0] == -1) {
                ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.err_fail_to_restore_because_wrong_backupfile));
                if (busyDialog != null) {
                    busyDialog.dismiss();
                }
            } else if (params[0] == 1) {
                busyDialog = new ProgressDialog(activity, context.getString(R.string.analize_backup_file));
                busyDialog.show();
            } else if (params[0] == 2) {
                // Code 2 sets the bar's maximum to the number of library tracks and resets it to
                // 0. Each code 3 then adds one.
                busyDialog.messageView.setText(context.getString(R.string.prepare_restoring));
                busyDialog.progressBar.setMax(backupMusic.size());
                busyDialog.progressBar.setProgress(0);
            } else if (params[0] == 3) {
                busyDialog.messageView.setText(context.getString(R.string.now_restoring));
                busyDialog.progressBar.setProgress(busyDialog.progressBar.getProgress() + 1);
            } else if (params[0] == 4) {
                // Code 4 closes the dialog and shows the completion toast before the playlist is
                // reloaded. A reload failure is only logged.
                busyDialog.dismiss();
                ToastUtils.showToast(context, context.getString(R.string.complete_restoring));

                // 실제 플레이 중인 곡들도 셋팅 정보를 새로운 값으로 갱신한다.
                MusicPlaylist playlist = MusicPlaylist.getInstance();
                if (playlist != null) {
                    try {
                        playlist.loadMusic();
                    } catch (ErrorCodeException e) {
                        Log.e(tag, e.getMessage(), e);
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... p) {
            return restoreFromBackup(p);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showRestoreProgress(values);
        }
    }

    /**
     * Runs once, started from `initViews`. If any of the three entitlements is found and
     * purchased, `hasBackupData` becomes true. A missing entitlement counts the same as one that
     * is not purchased.
     */
    private class CheckBackupTask extends AsyncTask<Void, Integer, Void> {

        protected Void scanForBackups(Void... params) {
            PurchaseManager pm = PurchaseManager.getInstance(context);

            Entitlement firstEntitlement = pm.getEntitlement("9ea220b6c373116127c432ba911bffbf");
            Entitlement secondEntitlement = pm.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
            Entitlement thirdEntitlement = pm.getEntitlement("6637d49fde06aa31822360a9ce69778b");

            // One purchased entitlement is enough. If none is, `hasBackupData` stays false and
            // rows keep ignoring taps.
            if ((firstEntitlement != null && firstEntitlement.isPurchased()) || (secondEntitlement != null && secondEntitlement.isPurchased()) || (thirdEntitlement != null && thirdEntitlement.isPurchased())) {
                hasBackupData = true;
            } else {
                publishProgress(-1);
            }
            return null;
        }

        protected void showScanProgress(Integer... params) {
            if (params[0] == -1) {
            }
        }

        @Override
        protected Void doInBackground(Void... p) {
            return scanForBackups(p);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showScanProgress(values);
        }
    }
}
