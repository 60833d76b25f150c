/*
 * Hosts the main player screen, with a PlayerFragment in the content frame, a sliding
 * sound-settings menu on the left and a now-playing menu on the right. onCreate builds or restores
 * the two menu fragments. It also wires SlidingMenu callbacks that cover and uncover the player
 * and report navigation to the tracker. scanStorage checks read permission and requests it with
 * code 1; onRequestPermissionsResult reruns the scan once permission is granted. MusicScanTask
 * then scans and tags music off the UI thread, drives a shared progress dialog through coded
 * progress values, and finally offers to prepend the found music to the playlist.
 */
package com.dalnovan.planktone.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.StorageUtils;
import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.ConfirmDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.eqdialog.EqDialog;
import com.dalnovan.planktone.activities.nowplaying.NowPlayingFragment;
import com.dalnovan.planktone.activities.nowplaying.PlayerFragment;
import com.dalnovan.planktone.activities.nowplaying.SoundSettingFragment;
import com.dalnovan.planktone.analytics.screen.MainPlayerTracker;
import com.dalnovan.planktone.services.PlankTonePlayerService;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.orm.Music;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.util.List;

public class PTMainAppActivity extends SlidingFragmentActivity {
    private SoundSettingFragment leftMenuFragment;
    private NowPlayingFragment rightMenuFragment;
    private Bundle savedInstanceState;
    /**
     * Shared by scanStorage and MusicScanTask. The task creates it on its -1000 progress value and
     * later steps update or dismiss it, and scanStorage dismisses any earlier one before a new
     * scan.
     */
    private ProgressDialog progressDialog;
    private PlayerFragment contentFragment;
    /**
     * Read from preferences once in onCreate and passed to every metadata read in MusicScanTask.
     */
    private String defaultEncoding;
    private EqDialog eqDialog;

    private MainPlayerTracker menuTracker;
    private PreferenceStore preferences;
    /**
     * Set when onKeyUp consumes the back key to close a dialog or panel.
     */
    private boolean backHandled = false;
    /**
     * Set by scanStorage from a reflective method lookup, and decides whether storage permission
     * is checked and requested.
     */
    private boolean usesRuntimePermissions;

    @SuppressLint("NewApi")
    private void requestStoragePermission() {
        // Request code 1 is the one onRequestPermissionsResult handles. READ_EXTERNAL_STORAGE is
        // listed first because only grantResults[0] is checked there.
        requestPermissions(new String[]
                        {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        },
                1);
    }

    public void openPrimaryMenu() {
        getSlidingMenu().showMenu();
        // One-time hint about track sound. The flag is marked done before the dialog is shown, so
        // the hint appears only on the first opening.
        if (preferences.isFirstTrackSound()) {
            preferences.markFirstTrackSoundDone();
            final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.sound_setting_track_desc_short));
            dialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void openSecondaryMenu() {
        getSlidingMenu().showSecondaryMenu();
    }

    public void resetSecondaryMenu() {
        // The right menu is shown first, then its panels are closed and its selection bar hidden.
        openSecondaryMenu();
        rightMenuFragment.closeOpenPanels();
        rightMenuFragment.hideSelectionBar();
    }

    public void showContentView() {
        getSlidingMenu().showContent();
    }

    public void showEqDialog() {
        // A new dialog is made on each call and kept in eqDialog so onResume can resync its
        // sliders.
        eqDialog = new EqDialog(this, menuTracker);
        eqDialog.show();
    }

    @SuppressLint("NewApi")
    public void scanStorage() {
        usesRuntimePermissions = false;
        try {
            // Looks up checkSelfPermission by reflection. Finding it means the platform has
            // runtime permissions and sets the flag; NoSuchMethodException leaves the flag false,
            // so the permission checks below are skipped.
            if (getClass().getMethod("checkSelfPermission", String.class) != null) {
                usesRuntimePermissions = true;
            }
        } catch (NoSuchMethodException e) {
        }

        if (usesRuntimePermissions == true) {
            // Without read permission the scan stops here. The answer comes back through
            // onRequestPermissionsResult, which calls scanStorage again once permission is
            // granted.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }

        // Clears any progress dialog left from an earlier scan before MusicScanTask creates a new
        // one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        try {
            // Listing the storage directories acts as a probe: the loop only logs them, and a
            // StorageException is what routes to the permission or error handling below.
            File [] sessionDirs = StorageUtils.listStorageDirs(this);

            for (File dir : sessionDirs) {
                if (dir != null) {
                    Logger.logDebug("check dir : " + dir.getAbsolutePath());
                }
            }
        } catch (StorageException e) {
            // Error code 2 with runtime permissions asks for permission again and returns without
            // scanning. Other combinations show a CallbackConfirmDialog, where code 0 selects the
            // busy-storage message.
            if (usesRuntimePermissions == true && e.getErrorCode() == 2) {
                requestStoragePermission();
                return;
            } else if (e.getErrorCode() == 2) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (e.getErrorCode() == 0) {
                    new CallbackConfirmDialog(PTMainAppActivity.this,
                            PTMainAppActivity.this.getString(R.string.err_storage_is_busy_and_try_it_lator), null);
                } else {
                    new CallbackConfirmDialog(PTMainAppActivity.this,
                            PTMainAppActivity.this.getString(R.string.err_fail_to_read_write_storage), null);
                }
            } else {
                // 아니는 진짜 에러
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (e.getErrorCode() == 0) {
                    new CallbackConfirmDialog(PTMainAppActivity.this,
                            PTMainAppActivity.this.getString(R.string.err_storage_is_busy_and_try_it_lator), null);
                } else {
                    // 스토리지에 읽기 쓰기가 불가한 상태
                    new CallbackConfirmDialog(PTMainAppActivity.this,
                            PTMainAppActivity.this.getString(R.string.err_fail_to_read_write_storage), null);
                }
            }
        }

        // Only the permission branches above return early, so after an error dialog the scan is
        // still started.
        new MusicScanTask().execute();
    }

    @Override
    public void finish() {
        super.finish();

        // When the player exists and is not playing, closing this activity also stops playback,
        // stops the player service and kills the app process. During playback none of these steps
        // run.
        if (SoundPlayer.getInstance() != null
                && SoundPlayer.getInstance().getState() != SoundPlayer.PlayState.PLAYING) {
            SoundPlayer.getInstance().stop();
            try {
                Intent stopIntent = new Intent(PTMainAppActivity.this, PlankTonePlayerService.class);
                stopService(stopIntent);
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
            }

            try {
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.log("onBackPressed");
        // Back is taken first by the content fragment while its repeat dialog is shown, then by
        // the right menu while one of its panels is open. Only otherwise does the activity handle it.
        if (contentFragment.isRepeatDialogShown()) {
            contentFragment.closeRepeatDialog();
        } else if (rightMenuFragment.hasOpenPanel()) {
            rightMenuFragment.closeOpenPanels();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new PreferenceStore(this);
        // Wraps the application's analytics tracker and is shared by the menu listeners, EqDialog
        // and the scan task.
        menuTracker = new MainPlayerTracker(this, ((PlankToneApplication)getApplication()).getTracker());

        // set the Behind View
        // customize the SlidingMenu
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // LEFT_RIGHT mode gives a primary menu on the left and a secondary menu on the right, each
        // filled from its own behind layout below.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);

        setBehindContentView(R.layout.pt_main_app_behind_frame_left);
        slidingMenu.setSecondaryMenu(R.layout.pt_main_app_behind_frame_right);

        this.savedInstanceState = savedInstanceState;
        // On a fresh start both menu fragments are created and placed in their frames. After a
        // restore the fragment manager already holds them, so they are looked up instead and the
        // sound settings are resynced with the player.
        if (this.savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            rightMenuFragment = NowPlayingFragment.newInstance();
            leftMenuFragment = SoundSettingFragment.newInstance();
            t.replace(R.id.menu_frame_right, rightMenuFragment);
            t.replace(R.id.menu_frame_left, leftMenuFragment);
            t.commit();
        } else {
            leftMenuFragment = (SoundSettingFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
            rightMenuFragment = (NowPlayingFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame_right);

            leftMenuFragment.syncWithPlayer();
            if (eqDialog != null  && eqDialog.isContentShown() == true) {
                eqDialog.syncSlidersFromValues();
            }
        }

        // customize the SlidingMenu
        slidingMenu.setShadowWidthRes(R.dimen.sliding_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.slide_menu_left_shadow);
        slidingMenu.setSecondaryShadowDrawable(R.drawable.slide_menu_right_shadow);

        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(1.0f);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setSelectorEnabled(true);
        // Unlike the menu fragments, the player fragment is created anew and replaces whatever is
        // in content_frame on every onCreate.
        contentFragment = PlayerFragment.newInstance();

        PreferenceStore preferenceStore = new PreferenceStore(this);
        defaultEncoding = preferenceStore.getDefaultEncoding();

        setContentView(R.layout.pt_main_app_contents_frame);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commit();
        // Fires once a menu is fully open. The secondary check comes first, so the right menu is
        // tracked as now playing and the left menu as sound settings.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                SlidingMenu mMenu = getSlidingMenu();
                if (mMenu.isSecondaryMenuShowing() == true) {
                    menuTracker.trackGotoNowPlaying();
                } else if (mMenu.isMenuShowing() == true){
                    menuTracker.trackGotoSoundSettings();
                }
            }
        });

        // Opening the left menu resyncs its settings with the player and covers the player view;
        // the right menu's open listener below only covers it.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                leftMenuFragment.syncWithPlayer();

                contentFragment.coverPlayer();
            }
        });

        slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                contentFragment.coverPlayer();
            }
        });

        // Every menu close uncovers the player and tracks a return to it.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                if (rightMenuFragment.hasOpenPanel()) {
                    // closeOpenPanels is deferred by 100 ms, so it runs after this close
                    // callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rightMenuFragment.closeOpenPanels();
                        }
                    }, 100);
                }

                contentFragment.uncoverPlayer();
                menuTracker.trackGotoPlayer();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(">> " + event.getAction() + ", keyCode : " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the back key's up event with the same priority as onBackPressed. A shown repeat
     * dialog or an open right-menu panel is closed, and returning true consumes the event.
     * Otherwise, if the player exists and is not playing, it is stopped before the event goes on
     * to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {

            if (contentFragment.isRepeatDialogShown()) {
                contentFragment.closeRepeatDialog();
                backHandled = true;
                return true;
            } else if (rightMenuFragment.hasOpenPanel()) {
                rightMenuFragment.closeOpenPanels();
                getSlidingMenu();

                backHandled = true;
                return true;
            } else if (SoundPlayer.getInstance() != null
                    && SoundPlayer.getInstance().getState() != SoundPlayer.PlayState.PLAYING) {
                SoundPlayer.getInstance().stop();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // grantResults[0] belongs to READ_EXTERNAL_STORAGE, the first entry in the request
                // array. An interrupted request gives empty arrays and counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanStorage();
                } else {
                    finish();
                }

                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the equalizer sliders in line with the current values when the dialog is showing
        // as the activity resumes.
        if (eqDialog != null  && eqDialog.isContentShown() == true) {
            eqDialog.syncSlidersFromValues();
        }
    }

    /**
     * Scans the music library and reads tags off the UI thread, reporting each step through
     * publishProgress. Negative values are control codes: -1000 opens the dialog, -999 means the
     * scan failed, -998 means nothing was found, -997 sets the bar maximum, and any other negative
     * means the tag update failed. Positive values count the files read, and size + 1 marks
     * completion. For three files the sequence is -1000, -997, 1, 2, 3, 4.
     */
    private class MusicScanTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Filled in doInBackground. It is read on the UI thread by updateProgress and by the add
         * button, which prepends it to the playlist.
         */
        private List<Music> musicList;
        private String progressLabel;

        public MusicScanTask() {
            Logger.log("create music setup task.");
        }

        @Override
        protected Void doInBackground(Void ... params) {
            // collect all musics
            publishProgress(-1000);

            try {
                musicList = MusicUtils.scanMusicLibrary(PTMainAppActivity.this);
            } catch (StorageException e) {
                Logger.logException(e.getMessage(), e);
                publishProgress(-999);
                return null;
            } catch (AbatisException e) {
                Logger.logException(e.getMessage(), e);
                publishProgress(-999);
                return null;
            }

            // A null or empty scan is tracked with a count of 0 and ends without reading any
            // metadata.
            if (musicList == null || musicList.size() == 0) {
                menuTracker.trackRescanFromMainPlayer(0);
                publishProgress(-998);
            } else {
                publishProgress(-997);

                menuTracker.trackRescanFromMainPlayer(musicList.size());

                // read metadata
                int readCount = 0;
                // A failure on one file is logged and skipped. The count still advances, so the
                // bar reaches the list size.
                for (Music music : musicList) {
                    try {
                        MusicUtils.readMetadataWithBass(PTMainAppActivity.this, music, defaultEncoding);
                    } catch (Exception e) {
                        Logger.logException(e.getMessage(), e);
                    }
                    publishProgress(++readCount);
                }

                try {
                    // Tags are written together after all files are read. A failure here publishes
                    // -1, and the completion value below is still sent.
                    MusicUtils.updateMusicTags(PTMainAppActivity.this, musicList);
                } catch (AbatisException e) {
                    Logger.logException(e.getMessage(), e);
                    publishProgress(-1);
                }

                // size + 1 is one past the last file count, so it cannot be confused with per-file
                // progress and signals completion.
                publishProgress(musicList.size() + 1);
            }

            return null;
        }

        /**
         * Runs on the UI thread through onProgressUpdate, so it may touch dialogs and views. The
         * negative codes are tested first, so only values of 0 or more reach the final progress
         * branch.
         */
        public void updateProgress(Integer... values) {
            if (values[0] == -1000) {
                // scanning
                progressDialog = new ProgressDialog(PTMainAppActivity.this, getString(R.string.now_rescanning));
                progressDialog.show();
                return;
            } else if (values[0] == -999) {
                progressDialog.dismiss();
                ToastUtils.showToast(PTMainAppActivity.this, getString(R.string.err_fail_to_read_write_storage));
            } else if (values[0] == -998) {
                ToastUtils.showToast(PTMainAppActivity.this, getString(R.string.there_is_no_scan_result));
                progressDialog.dismiss();
            } else if (values[0] == -997) {
                // The maximum equals the list size, so progress values 1 to size fill the bar.
                progressDialog.progressBar.setMax(musicList.size());
                progressLabel = getString(R.string.organize_music_library);
            } else if (values[0] < 0) {
                progressDialog.dismiss();
                new CallbackConfirmDialog(PTMainAppActivity.this,
                        String.format(getString(R.string.err_when_organize_new_music)), null);
            } else {
                progressDialog.progressBar.setProgress(values[0]);
                progressDialog.messageView.setText(progressLabel + " (" + values[0] + "/" + musicList.size() + ")");

                // When the last file has been read, the label switches to finishing while the tags
                // are written. The following size + 1 closes the dialog and offers to add the
                // found music.
                if (values[0] == musicList.size()) {
                    progressDialog.messageView.setText(getString(R.string.finishing));
                } else if (values[0] == musicList.size() + 1) {
                    progressDialog.messageView.setText(getString(R.string.complete));
                    progressDialog.dismiss();

                    if (musicList.size() > 0) {
                        final ButtonDialog dialog = new ButtonDialog(PTMainAppActivity.this,
                                String.format(getString(R.string.ask_add_music), musicList.size()));
                        dialog.setOkButton(getString(R.string.add),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Adding prepends the whole scanned list to the
                                            // playlist; a failure is only logged, and the dialog
                                            // still closes.
                                            MusicPlaylist.getInstance().prependMusic(musicList);
                                        } catch (ErrorCodeException e) {
                                            Logger.logException(e.getMessage(), e);
                                        }
                                        dialog.dismiss();
                                    }
                                }, View.VISIBLE);
                        dialog.setCancelButton(getString(R.string.cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, View.VISIBLE);
                        dialog.show();
                    }
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }
}
