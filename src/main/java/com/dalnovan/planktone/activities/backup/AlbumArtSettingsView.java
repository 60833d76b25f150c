/*
 * Shows and saves the album-art settings: one switch for taking art from the track's directory,
 * and two choices for which source wins, music file or directory, that are enabled and show their
 * check marks only while the switch is on. `PreferenceStore` holds the saved values, and
 * `initViews` copies them into the views when the view is built. Each later change writes the
 * preference first, then updates the views and calls `clearAlbumArtCache`. That call empties the
 * image loader caches and reloads the shared playlist, so the new rule applies to art loaded from
 * then on.
 */
package com.dalnovan.planktone.activities.backup;

import android.app.Activity;
import android.view.View;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.core.ErrorCodeException;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumArtSettingsView extends InputViewHelper {

    public View backArrow;
    public View useDirLayout;
    public View useDirCheck;
    public View useDirDesc;
    public View musicFirstLayout;
    public View musicFirstTitle;
    public View musicFirstCheck;
    public View musicFirstDesc;
    public View dirFirstLayout;
    public View dirFirstTitle;
    public View dirFirstCheck;
    public View dirFirstDesc;
    public View clearCacheLayout;
    public View clearCacheDesc;
    /**
     * Created in the constructor before `initViews` runs, because `initViews` reads it right away.
     * It is the only saved copy of these settings.
     */
    private PreferenceStore prefs;

    public AlbumArtSettingsView(Activity activity, View rootView, String theme, String themePackage) {
        super(activity, rootView, theme, themePackage);
        prefs = new PreferenceStore(activity);

        initViews();
    }

    /**
     * Views are looked up first and then made to match the preferences. With directory art on,
     * exactly one priority check is selected: `isAlbumArtFileFirst` true selects music-first,
     * false selects directory-first. With it off, the priority rows are only disabled and their
     * checks hidden. Their selected states are left unchanged.
     */
    public void initViews() {
        backArrow = findView(R.id.setting_actionbar_left_arrow);
        useDirLayout = findView(R.id.albumart_settings_use_dir_aa_layout);
        useDirCheck = findView(R.id.albumart_settings_use_dir_aa_check);
        useDirDesc = findView(R.id.albumart_settings_use_dir_aa_desc);
        musicFirstLayout = findView(R.id.albumart_setting_music_file_first_layout);
        musicFirstTitle = findView(R.id.albumart_setting_music_file_first_title);
        musicFirstCheck = findView(R.id.albumart_setting_music_file_first_check);
        musicFirstDesc = findView(R.id.albumart_setting_music_file_first_desc);
        dirFirstLayout = findView(R.id.albumart_setting_dir_first_layout);
        dirFirstTitle = findView(R.id.albumart_setting_dir_first_title);
        dirFirstCheck = findView(R.id.albumart_setting_dir_first_check);
        dirFirstDesc = findView(R.id.albumart_setting_dir_first_desc);
        clearCacheLayout = findView(R.id.albumart_setting_clear_cache_layout);
        clearCacheDesc = findView(R.id.albumart_setting_clear_cache_desc);

        if (prefs.isUseAaFromDir()) {
            useDirCheck.setSelected(true);
            musicFirstTitle.setEnabled(true);
            musicFirstCheck.setVisibility(View.VISIBLE);
            musicFirstDesc.setEnabled(true);
            dirFirstTitle.setEnabled(true);
            dirFirstCheck.setVisibility(View.VISIBLE);
            dirFirstDesc.setEnabled(true);

            if (prefs.isAlbumArtFileFirst()) {
                musicFirstCheck.setSelected(true);
                dirFirstCheck.setSelected(false);
            } else {
                musicFirstCheck.setSelected(false);
                dirFirstCheck.setSelected(true);
            }
        } else {
            musicFirstTitle.setEnabled(false);
            musicFirstCheck.setVisibility(View.GONE);
            musicFirstDesc.setEnabled(false);
            dirFirstTitle.setEnabled(false);
            dirFirstCheck.setVisibility(View.GONE);
            dirFirstDesc.setEnabled(false);
        }
    }

    /**
     * The new value comes from the switch's current selected state, not from the preference. If
     * the switch is checked, `isDir` becomes false: the preference is saved as false and both
     * priority rows are disabled and hidden. Returns the new value.
     */
    public boolean toggleAlbumArtDir() {
        boolean isDir = !useDirCheck.isSelected();
        useDirCheck.setSelected(isDir);
        prefs.setUseAaFromDir(isDir);

        if (isDir) {
            musicFirstTitle.setEnabled(true);
            musicFirstCheck.setVisibility(View.VISIBLE);
            musicFirstDesc.setEnabled(true);
            dirFirstTitle.setEnabled(true);
            dirFirstCheck.setVisibility(View.VISIBLE);
            dirFirstDesc.setEnabled(true);

            if (prefs.isAlbumArtFileFirst()) {
                musicFirstCheck.setSelected(true);
                dirFirstCheck.setSelected(false);
            } else {
                musicFirstCheck.setSelected(false);
                dirFirstCheck.setSelected(true);
            }
        } else {
            musicFirstTitle.setEnabled(false);
            musicFirstCheck.setVisibility(View.GONE);
            musicFirstDesc.setEnabled(false);
            dirFirstTitle.setEnabled(false);
            dirFirstCheck.setVisibility(View.GONE);
            dirFirstDesc.setEnabled(false);
        }

        // The caches are cleared in both directions, so art that was loaded under the old rule is
        // not shown again.
        clearAlbumArtCache();
        return isDir;
    }

    /**
     * Does nothing while directory art is off, so the priority preference changes only while the
     * rows can be seen. Selecting one check clears the other, keeping the two exclusive.
     */
    public void selectMusicFileFirst() {
        if (useDirCheck.isSelected()) {
            prefs.setAlbumArtFileFirst(true);
            musicFirstCheck.setSelected(true);
            dirFirstCheck.setSelected(false);
            clearAlbumArtCache();
        }
    }

    /**
     * Mirror of `selectMusicFileFirst`: saves false for `isAlbumArtFileFirst` and moves the check
     * to the directory-first row.
     */
    public void selectDirFirst() {
        if (useDirCheck.isSelected()) {
            prefs.setAlbumArtFileFirst(false);
            musicFirstCheck.setSelected(false);
            dirFirstCheck.setSelected(true);
            clearAlbumArtCache();
        }
    }

    /**
     * Clears the disk cache, then the memory cache. It then reloads the playlist, if an instance
     * exists, and notifies its listeners. A failed reload is only logged and does not reach the
     * caller; the caches are already empty by then.
     */
    public void clearAlbumArtCache() {
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();

        MusicPlaylist playlist = MusicPlaylist.getInstance();
        if (playlist != null) {
            try {
                playlist.loadMusic();
                playlist.notifyListenersComplete();
            } catch (ErrorCodeException e) {
                Logger.logException(e.getMessage(), e);
            }
        }
    }
}
