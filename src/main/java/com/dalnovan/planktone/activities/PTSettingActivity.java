/*
 * Shows the settings page and turns each row into a toggle or a link. Views come from
 * BackupSettingView built with the stored theme. bindClickListeners gives each row's layout and
 * its description the same listener, so a tap on either does the same thing. Toggles flip the
 * check view, save the new state to PreferenceStore and report it to the tracker. The track sound
 * toggle also applies the change to the current music through PlayerManager, the lock screen
 * toggle calls notifyStop, and the folder and album art rows open their own activities.
 */
package com.dalnovan.planktone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.backup.BackupSettingView;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.SettingPageTracker;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.event.Target;

public class PTSettingActivity extends PTBaseActivity {
    private BackupSettingView settingsViews;
    private PreferenceStore preferences;
    private SettingPageTracker settingsTracker;
    /**
     * Singletons fetched in onCreate. The track sound listener uses them to apply the change to
     * the playlist's current music.
     */
    private PlayerManager playerController;
    private MusicPlaylist playbackController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_activity_setting);
        settingsTracker = new SettingPageTracker(this, ((PlankToneApplication)getApplication()).getTracker());
        preferences = new PreferenceStore(this);

        settingsViews = new BackupSettingView(
                this,
                findViewById(R.id.root_view),
                preferences.getCurrentTheme(),
                preferences.getCurrentThemePackage());

        playerController = PlayerManager.getInstance();
        playbackController = MusicPlaylist.getInstance();

        // Bound after the views and both player singletons exist, since the listeners use them.
        bindClickListeners();
    }

    protected void onResume() {
        super.onResume();
        settingsTracker.sendScreenView();
    }

    private void bindClickListeners() {
        // The check's selected state is flipped first and then persisted, so the stored preference
        // always follows the view. Turning track sound on reapplies the current music's sound with
        // turnTrackSoundOn, and turning it off uses turnTrackSoundOff, both with the SETTINGS target.
        View.OnClickListener selectTrackSoundListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PTSettingActivity.this.settingsViews.trackSoundCheck.setSelected(!PTSettingActivity.this.settingsViews.trackSoundCheck.isSelected());
                PTSettingActivity.this.preferences.setTrackSoundOn(PTSettingActivity.this.settingsViews.trackSoundCheck.isSelected());

                if (PTSettingActivity.this.settingsViews.trackSoundCheck.isSelected()) {
                    playerController.turnTrackSoundOn(getSettingsSource(), playbackController.getCurrentMusic());
                    settingsTracker.trackUseTrackSound(true);
                } else {
                    playerController.turnTrackSoundOff(getSettingsSource(), playbackController.getCurrentMusic());
                    settingsTracker.trackUseTrackSound(false);
                }
            }
        };
        settingsViews.trackSoundLayout.setOnClickListener(selectTrackSoundListener);
        settingsViews.trackSoundDesc.setOnClickListener(selectTrackSoundListener);

        // Flips the auto stop check, stores it with setUseAutoStop and reports it as auto pause;
        // nothing is sent to the player.
        View.OnClickListener autoStopSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PTSettingActivity.this.settingsViews.autoStopCheck.setSelected(!PTSettingActivity.this.settingsViews.autoStopCheck.isSelected());
                PTSettingActivity.this.preferences.setUseAutoStop(PTSettingActivity.this.settingsViews.autoStopCheck.isSelected());
                settingsTracker.trackAutoPause(PTSettingActivity.this.settingsViews.autoStopCheck.isSelected());
            }
        };
        settingsViews.autoStopLayout.setOnClickListener(autoStopSelectListener);
        settingsViews.autoStopDesc.setOnClickListener(autoStopSelectListener);

        // Flips and stores the lock screen setting like the other toggles, then calls notifyStop
        // on the player manager after the new value is saved.
        View.OnClickListener lockScreenSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PTSettingActivity.this.settingsViews.lockScreenCheck.setSelected(!PTSettingActivity.this.settingsViews.lockScreenCheck.isSelected());
                PTSettingActivity.this.preferences.setUseLockScreen(PTSettingActivity.this.settingsViews.lockScreenCheck.isSelected());
                settingsTracker.trackLockscreen(PTSettingActivity.this.settingsViews.lockScreenCheck.isSelected());
                playerController.notifyStop();
            }
        };
        settingsViews.lockScreenLayout.setOnClickListener(lockScreenSelectListener);
        settingsViews.lockScreenDesc.setOnClickListener(lockScreenSelectListener);

        // Only starts the folder chooser and does not wait for a result.
        View.OnClickListener musicFolderSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent folderIntent = new Intent(PTSettingActivity.this, PTChooseFolderActivity.class);
                PTSettingActivity.this.startActivity(folderIntent);
            }
        };
        settingsViews.musicFolderLayout.setOnClickListener(musicFolderSelectListener);
        settingsViews.musicFolderDesc.setOnClickListener(musicFolderSelectListener);

        // Opens the album art settings the same way, without a result.
        View.OnClickListener albumArtSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent albumartIntent = new Intent(PTSettingActivity.this, PTSettingsAlbumartActivity.class);
                PTSettingActivity.this.startActivity(albumartIntent);
            }
        };
        settingsViews.albumArtLayout.setOnClickListener(albumArtSelectListener);
        settingsViews.albumArtDesc.setOnClickListener(albumArtSelectListener);

        this.settingsViews.backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PTSettingActivity.this.finish();
            }
        });
    }

    /**
     * Every player call from this page passes the SETTINGS target as its source.
     */
    private Target getSettingsSource() {
        return Target.SETTINGS;
    }
}
