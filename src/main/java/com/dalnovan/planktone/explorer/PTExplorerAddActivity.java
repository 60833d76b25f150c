/*
 * Lets the user pick songs from several library views and hands the picks to now playing, a
 * playlist or the favorites, depending on the "from" intent extra read in onCreate. Each view is a
 * fragment placed in content_frame. The activity casts it to ExplorerMusicPicker and asks it for
 * its songs, to clear its selection, to filter and to record counts. Picks from every view collect
 * in one map keyed by song id, and that map drives the counter, the done button and the select-all
 * check. A rescan first checks storage permission and access, then runs MusicSetupTask, which
 * reports its stages to a progress dialog through coded progress values.
 */
package com.dalnovan.planktone.explorer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.StorageUtils;
import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.NamedConfirmDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.common.PTBaseFragmentActivity;
import com.dalnovan.planktone.explorer.panels.ExplorerSelectionPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.orm.Music;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PTExplorerAddActivity extends PTBaseFragmentActivity {

    /**
     * Wrapper around the activity's views and panels; built in onCreate, and every handler below
     * reads its widgets, so nothing may touch it before onCreate sets it.
     */
    private ExplorerSelectionPanel layout;
    private PreferenceStore settings;
    /**
     * Created by MusicSetupTask on its -1000 start signal; dismissed when a new scan starts, on a
     * failure code, when nothing was found and on completion.
     */
    private ProgressDialog scanProgressDialog;

    /**
     * Read once in onCreate from the stored settings and passed to the metadata reader for every
     * scanned song.
     */
    private String defaultEncoding;
    /**
     * Set by scanMusicLibrary; true when the platform has checkSelfPermission, which the storage
     * error handling branches on.
     */
    private boolean usesRuntimePermissions;

    /**
     * Picks keyed by Music.id, so choosing the same song in two views stores it once; the map
     * outlives library switches, so picks from different views add up.
     */
    private Map<String, Music> selectedSongs;
    /**
     * At most one of these three flags is set by onCreate; if "from" is missing or unknown, none
     * is set and the done button does nothing.
     */
    private boolean fromNowPlaying = false;
    private boolean fromPlaylist = false;
    private boolean fromFavorite = false;

    /**
     * Only set when "from" is PLAYLIST; a missing extra gives 0, and -1 is treated as invalid in
     * addSongsToPlaylist.
     */
    private long playlistId;
    private String playlistName;

    /**
     * Asks every fragment in the manager to reload its list. Each must be an ExplorerMusicPicker
     * because of the cast. It runs on each counted progress step of a rescan.
     */
    private void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments) {
            ExplorerMusicPicker listFragment = (ExplorerMusicPicker) fragment;
            listFragment.refreshList();
        }
    }

    /**
     * requestPermissions exists only where runtime permissions do; both callers check
     * usesRuntimePermissions first. Request code 1 is the case handled in
     * onRequestPermissionsResult.
     */
    @SuppressLint("NewApi")
    private void requestStoragePermission() {
        requestPermissions(new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1);
    }

    /**
     * Called from MusicSetupTask.doInBackground, so it runs on the task's worker thread; it
     * forwards the number of songs found to the fragment in content_frame.
     */
    public void reportRescanCount(int songCount) {
        ExplorerMusicPicker fragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
        fragment.trackRescan(songCount);
    }

    /**
     * popBackStackImmediate with the class name and flags 0 pops the entries above the entry of
     * that name and returns true if it found one. In that case the existing fragment comes back
     * and the new instance is dropped. Otherwise the fragment replaces content_frame with a slide
     * animation under that same name, so a later call for the same class returns to it.
     */
    public void showFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
            refreshView();
        }
        // Runs on both paths, so any view reached through here shows the select-all check with its
        // default label.
        layout.selectAllCheck.setVisibility(View.VISIBLE);
        layout.selectAllText.setText(getString(R.string.select_all));
    }

    /**
     * Enabled mode shows the check and hides the spacer view; disabled mode does the reverse and
     * only sets the label. The selection state is recomputed only when the check becomes visible,
     * since only then does its selected state matter.
     */
    public void setSelectAllMode(boolean enable, String label) {
        layout.selectAllCheck.setVisibility(enable ? View.VISIBLE : View.GONE);
        layout.selectAllMarginView.setVisibility(enable ? View.GONE : View.VISIBLE);
        layout.selectAllText.setText(label);
        if(enable) {
            updateSelectionState();
        }
    }

    public boolean isSelected(Music music) {
        return selectedSongs.containsKey(music.id);
    }

    /**
     * Recomputes the counter, the done button and the select-all check from selectedSongs and the
     * songs of the current fragment. It must run after every change to the map or to the
     * fragment's list.
     */
    public void updateSelectionState() {
        int size = selectedSongs.size();
        layout.selectCountText.setText(String.valueOf(size));
        if(size > 0) {
            layout.addDoneButton.setVisibility(View.VISIBLE);
        }else {
            layout.addDoneButton.setVisibility(View.GONE);
        }

        ExplorerMusicPicker listFragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Can be null before any fragment has been committed to content_frame; the counter and
        // done button above are still updated.
        if(listFragment == null) return;

        // The check is selected only if the fragment returns a list and every song in it is
        // already picked. For example, a view of 3 songs with 2 picked leaves it unselected. A
        // null list, used by the category views, also leaves it unselected.
        boolean selectAll = false;
        List<Music> songOfFragment = listFragment.getSelectedSongs();
        if(songOfFragment != null) {
            selectAll = true;
            for(Music music : songOfFragment) {
                if(!isSelected(music)) {
                    selectAll = false;
                    break;
                }
            }
        }
        layout.selectAllCheck.setSelected(selectAll);
        // An empty list passes the loop above as all-selected, so the check is marked but dimmed
        // and its label disabled, just as for a null list.
        if(songOfFragment == null || songOfFragment.size() == 0) {
            layout.selectAllCheck.setAlpha(0.5f);
            layout.selectAllText.setEnabled(false);
        }else {
            layout.selectAllCheck.setAlpha(1.0f);
            layout.selectAllText.setEnabled(true);
        }
    }

    /**
     * Flips one song in the map and returns its new state (true when added) so the caller can draw
     * its row; the map is keyed by id, so another Music object with the same id counts as the same
     * song.
     */
    public boolean toggleSelection(Music music) {
        if(isSelected(music)) {
            selectedSongs.remove(music.id);
            updateSelectionState();
            return false;
        }else {
            selectedSongs.put(music.id, music);
            updateSelectionState();
            return true;
        }
    }

    /**
     * Uses the check's current state as the switch: if selected, removes the fragment's songs from
     * the map, otherwise adds them all. Picks made in other views are left alone either way.
     */
    public void toggleSelectAll() {
        ExplorerMusicPicker listFragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<Music> songOfFragment = listFragment.getSelectedSongs(); 
        // A list of albums, artists, genres or folders has no songs of its own to toggle.
        if(songOfFragment == null) return;
        if(layout.selectAllCheck.isSelected()) {
            for(Music music : songOfFragment) {
                selectedSongs.remove(music.id);
            }
        }else {
            for(Music music : songOfFragment) {
                selectedSongs.put(music.id, music);
            }
        }
        // The fragment's own marks are cleared and the check is then recomputed from the map, so
        // the map stays the single record of what is picked.
        listFragment.clearSelection();
        updateSelectionState();
    }

    /**
     * Closes any open panel and the soft keyboard; called after each view change.
     */
    public void refreshView() {
        layout.hideAllPanels();
        hideKeyboard();
    }

    private void bindListeners() {
        layout.searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.showSearchBar();
            }
        });

        layout.searchBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.hideSearchBar();
            }
        });

        layout.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Every edit, including the clear button's empty text, refilters the current fragment
            // and recomputes the check, since the visible songs, and so the all-selected test, may
            // change.
            @Override
            public void afterTextChanged(Editable s) {
                String searchText = s.toString();
                ExplorerMusicPicker listFragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
                listFragment.filterList(searchText);
                updateSelectionState();
            }
        });
        // Enter on key-down only hides the keyboard and is consumed; filtering already happened in
        // afterTextChanged, and other keys fall through to the default handling.
        layout.searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        hideKeyboard(layout.searchEdit);
                        return true;
                    default:
                        break;
                    }
                }
                return false;
            }
        });
        // The x button clears the text, which fires afterTextChanged and removes the filter.
        layout.searchClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.searchEdit.setText("");
            }
        });

        layout.rescanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scanMusicLibrary();
            }
        });

        layout.selectAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });

        // Only shown while at least one song is picked (see updateSelectionState); the target is
        // chosen by the flags from onCreate, checked in the order now playing, playlist, favorite.
        layout.addDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromNowPlaying) {
                    addNowPlayingSongs();
                }else if(fromPlaylist) {
                    addSongsToPlaylist();
                } else if(fromFavorite) {
                    addSongsToFavorite();
                }
            }
        });

        

        // Each library entry switches the whole view through showLibrary with the localized label,
        // which is also what showLibrary matches against.
        layout.libraryAllSongsItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary(getString(R.string.all_songs));
                refreshView();
            }
        });
        layout.libraryAlbumItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary(getString(R.string.album));
                refreshView();
            }
        });
        layout.libraryGenreItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary(getString(R.string.genre));
                refreshView();
            }
        });
        layout.libraryFolderItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary(getString(R.string.folder));
                refreshView();
            }
        });
        layout.libraryArtistItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary(getString(R.string.artist));
                refreshView();
            }
        });
        layout.libraryPlaylistItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary(getString(R.string.playlist));
                refreshView();
            }
        });
        layout.libraryFavoriteItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary(getString(R.string.favorite));
                refreshView();
            }
        });
    }

    /**
     * Copies the picks out of the map and sorts them by title, so the order follows titles, not
     * picking order. An empty selection cancels and closes the activity.
     */
    private void addNowPlayingSongs() {
        List<Music> musicList = new ArrayList<Music>();
        musicList.addAll(selectedSongs.values());
        Collections.sort(musicList, new Music.TitleComparator());

        if(musicList == null || musicList.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }else {
            try {
                ExplorerMusicPicker fragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // Recorded before the append, so the count is tracked even when appendMusic then
                // throws.
                fragment.trackAddSongsToNowPlaying(musicList.size());
                MusicPlaylist.getInstance().appendMusic(musicList);

                ToastUtils.showToast(this, String.format(getString(R.string.songs_added), musicList.size()));
                setResult(RESULT_OK);
                finish();
            } catch (ErrorCodeException e) {
                Logger.logException(e.getMessage(), e);
                new CallbackConfirmDialog(this, getString(R.string.err_fail_to_add_nowplaying), null);
            }
        }
    }

    /**
     * With an id of -1 an error dialog is shown and the result set to cancelled, but the activity
     * stays open. Otherwise the title-sorted picks go to MusicUtils.addSongsToPlaylist under the
     * id and name from the intent.
     */
    private void addSongsToPlaylist() {
        Logger.log("playlistId : " + playlistId);
        
        if(playlistId == -1) {
            new NamedConfirmDialog(this, getString(R.string.err_invalid_playlist)).show();
            setResult(RESULT_CANCELED);
        }else {
            List<Music> musicList = new ArrayList<Music>();
            musicList.addAll(selectedSongs.values());
            Collections.sort(musicList, new Music.TitleComparator());

            try {
                MusicUtils.addSongsToPlaylist(this, playlistId, playlistName, musicList);
                ExplorerMusicPicker fragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
                fragment.trackAddSongsToPlaylist(musicList.size());
                ToastUtils.showToast(this, String.format(getString(R.string.add_result_msg), musicList.size(), playlistName));
                setResult(RESULT_OK);
                finish();
            }catch(Exception e) {
                Logger.logException(e.getMessage(), e);
                new CallbackConfirmDialog(this, getString(R.string.err_fail_to_playlist), null);
            }
        }
    }

    /**
     * Same flow as addNowPlayingSongs: title-sorted copy of the picks, cancel and close when
     * empty, otherwise mark them favorite, report the count in a toast and close with RESULT_OK.
     */
    private void addSongsToFavorite() {
        List<Music> musicList = new ArrayList<Music>();
        musicList.addAll(selectedSongs.values());
        Collections.sort(musicList, new Music.TitleComparator());
        if(musicList == null || musicList.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        try {
            MusicUtils.setMusicFavorites(this, musicList);
            ExplorerMusicPicker fragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
            fragment.trackSetFavorite(musicList.size());
            ToastUtils.showToast(this, String.format(getString(R.string.add_result_favorite_msg), musicList.size()));
            setResult(RESULT_OK);
            finish();
        }catch(Exception e) {
            Logger.logException(e.getMessage(), e);
            new CallbackConfirmDialog(this, getString(R.string.err_fail_to_playlist), null);
        }
    }

    /**
     * Resets navigation to one top-level view. Each queued popBackStack is run before the replace
     * committed after it, which leaves only the new fragment's entry. onBackPressed relies on that
     * single entry to finish the activity instead of backing into an empty frame.
     */
    private void showLibrary(String library) {
        FragmentManager manager = getSupportFragmentManager();
        int backStackEntryCount = manager.getBackStackEntryCount();
        for(int i = 0; i < backStackEntryCount; i++) {
            manager.popBackStack();
        }
        String backStateName;
        FragmentTransaction ft;
        // The label passed in is compared with the localized strings, so callers must use the same
        // string resources. An unmatched label replaces nothing but still empties the back stack.
        if(getString(R.string.all_songs).equals(library)) {
            backStateName = AllSongFragment.class.getName();
            ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new AllSongPickerFragment());
            ft.addToBackStack(backStateName);
            ft.commit();
            layout.libraryButton.setText(library);
            // Song lists (all songs, favorite) enable select-all; the category lists (album,
            // genre, folder, artist, playlist) disable it and show a prompt in its place.
            setSelectAllMode(true, getString(R.string.select_all));
            
        }else if(getString(R.string.album).equals(library)) {
            backStateName = AlbumPickerFragment.class.getName();
            ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new AlbumPickerFragment());
            ft.addToBackStack(backStateName);
            ft.commit();
            layout.libraryButton.setText(library);
            setSelectAllMode(false, getString(R.string.choose_album));
            
        }else if(getString(R.string.genre).equals(library)) {
            backStateName = GenreSelectFragment.class.getName();
            ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new GenreSelectFragment());
            ft.addToBackStack(backStateName);
            ft.commit();
            layout.libraryButton.setText(library);
            setSelectAllMode(false, getString(R.string.choose_album));
            
        }else if(getString(R.string.folder).equals(library)) {
            backStateName = FolderAddFragment.class.getName();
            ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new FolderAddFragment());
            ft.addToBackStack(backStateName);
            ft.commit();
            layout.libraryButton.setText(library);
            setSelectAllMode(false, getString(R.string.choose_folder));
            
        }else if(getString(R.string.artist).equals(library)) {
            backStateName = ArtistPickerFragment.class.getName();
            ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new ArtistPickerFragment());
            ft.addToBackStack(backStateName);
            ft.commit();
            layout.libraryButton.setText(library);
            setSelectAllMode(false, getString(R.string.choose_artist));
            
        }else if(getString(R.string.playlist).equals(library)) {
            backStateName = PlaylistPickerFragment.class.getName();
            ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new PlaylistPickerFragment());
            ft.addToBackStack(backStateName);
            ft.commit();
            layout.libraryButton.setText(library);
            setSelectAllMode(false, getString(R.string.choose_playlist));
        } else if(getString(R.string.favorite).equals(library)) {
            backStateName = FavoriteAddFragment.class.getName();
            ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new FavoriteAddFragment());
            ft.addToBackStack(backStateName);
            ft.commit();
            layout.libraryButton.setText(library);
            setSelectAllMode(true, getString(R.string.select_all));

        }
        refreshView();
    }

    /**
     * requestWindowFeature must come before the content view is set, which is why it precedes
     * super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_explorer_activity_add);

        settings = new PreferenceStore(this);
        defaultEncoding = settings.getDefaultEncoding();
        layout = new ExplorerSelectionPanel(
                this, 
                findViewById(R.id.explorer_root_view), 
                settings.getCurrentTheme(),
                settings.getCurrentThemePackage());
        // A missing or empty "library" extra opens the all-songs view.
        String library = getIntent().getStringExtra("library");
        if(TextUtils.isEmpty(library)) {
            library = getString(R.string.all_songs);
        }
        String from = getIntent().getStringExtra("from");
        if("NOWPLAYING".equals(from)) {
            fromNowPlaying = true;
            fromPlaylist = false;
            fromFavorite = false;
        }else if("PLAYLIST".equals(from)) {
            fromNowPlaying = false;
            fromPlaylist = true;
            fromFavorite = false;
            playlistId = getIntent().getLongExtra("playlistId", 0);
            playlistName = getIntent().getStringExtra("playlist");
        }else if("FAVORITE".equals(from)) {
            fromNowPlaying = false;
            fromPlaylist = false;
            fromFavorite = true;
        }
        
        // The map must exist before showLibrary, because setSelectAllMode(true, ...) calls
        // updateSelectionState, which reads its size.
        selectedSongs = new HashMap<String, Music>();
        bindListeners();
        showLibrary(library);
    }

    /**
     * Handles only results for request code 11224 that come back with RESULT_OK. The songs added
     * come from MusicPlaylist's selected music, not from this activity's picks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 11224) {
            if(resultCode == RESULT_OK) {
                long playlistId = data.getLongExtra("playlistId", -1);
                String playlist = data.getStringExtra("playlist");
                Logger.log("playlistId : " + playlistId);
                if(playlistId == -1) {
                    new NamedConfirmDialog(this, getString(R.string.err_invalid_playlist)).show();
                }else {
                    try {
                        // The count used for tracking and the toast is taken from addedSongs,
                        // which holds only layout.music, so it is 1 whatever size the added list
                        // has.
                        List<Object> addedSongs = new ArrayList<Object>();
                        addedSongs.add(layout.music);
                        MusicUtils.addSongsToPlaylist(this, playlistId, playlist, MusicPlaylist.getInstance().getSelectedMusic());
                        ExplorerMusicPicker fragment = (ExplorerMusicPicker)getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        fragment.trackAddSongsToPlaylist(addedSongs.size());
                        ToastUtils.showToast(this, String.format(getString(R.string.add_result_msg), addedSongs.size(), playlist));
                    }catch(Exception e) {
                        Logger.logException(e.getMessage(), e);
                        new CallbackConfirmDialog(this, getString(R.string.err_fail_to_playlist), null);
                    }
                }
            }
        }
    }

    /**
     * An open panel is closed first. At the single top-level entry left by showLibrary the
     * activity finishes, and deeper entries are popped by the default handling.
     */
    @Override
    public void onBackPressed() {
        if (layout.isPanelShowing()) {
            layout.hideAllPanels();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            int backStackEntryCount = manager.getBackStackEntryCount();
            if(backStackEntryCount == 1) {
                finish();
            }else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The back key on key-down is consumed only to close an open panel; every other case goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (layout.isPanelShowing()) {
                layout.hideAllPanels();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Checks storage access, then starts MusicSetupTask. If permission is missing it returns
     * early; onRequestPermissionsResult calls this again once access is granted.
     */
    @SuppressLint("NewApi")
    public void scanMusicLibrary() {
        usesRuntimePermissions = false;
        try {
            // getMethod finds checkSelfPermission only on platforms with runtime permissions.
            // usesRuntimePermissions is therefore true exactly when that API exists, not when
            // access has been granted.
            Method method = getClass().getMethod("checkSelfPermission", String.class);
            if(method != null) {
                usesRuntimePermissions = true;
            }
        }catch(NoSuchMethodException e) {
        }
        // Only READ_EXTERNAL_STORAGE is checked here, though both read and write are requested.
        if(usesRuntimePermissions) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }

        // Closes a dialog left by an earlier scan before a new task creates its own.
        if(scanProgressDialog != null) {
            scanProgressDialog.dismiss();
        }
        try {
            // Serves as an access probe: the directories are only logged, and a StorageException
            // decides whether the scan goes ahead.
            File[] directories = StorageUtils.listStorageDirs(this);

            for (File dir : directories) {
                if (dir != null) {
                    Logger.logDebug("check dir : " + dir.getAbsolutePath());
                }
            }
        }catch(StorageException e) {
            // error code 2: no storage permission, 0: storage busy
            if(usesRuntimePermissions && e.getErrorCode() == 2) {
                requestStoragePermission();
                return;
            }else if(!usesRuntimePermissions && e.getErrorCode() == 2) {
                if(scanProgressDialog != null) {
                    scanProgressDialog.dismiss();
                }
                if(e.getErrorCode() == 0) {
                    new CallbackConfirmDialog(this, getString(R.string.err_storage_is_busy_and_try_it_lator), null);
                }else {
                    new CallbackConfirmDialog(this, getString(R.string.err_fail_to_read_write_storage), null);
                }
            }else {
                if(scanProgressDialog != null) {
                    scanProgressDialog.dismiss();
                }

                if(e.getErrorCode() == 0) {
                    new CallbackConfirmDialog(this, getString(R.string.err_storage_is_busy_and_try_it_lator), null);
                }else {
                    new CallbackConfirmDialog(this, getString(R.string.err_fail_to_read_write_storage), null);
                }
            }
            return;
        }

        (new MusicSetupTask()).execute();
    }

    /**
     * Only request code 1 is handled, and only its first result (read storage) is checked. A grant
     * reruns the scan; a denial, or an empty result, finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanMusicLibrary();
            } else {
                finish();
            }
            return;
          }
        }
    }

    /**
     * Scans storage off the UI thread, then reads tags for each song found. It reports every stage
     * through publishProgress: negative values are status codes and positive ones count processed
     * songs.
     */
    private class MusicSetupTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Written in doInBackground before the -997 signal, and read by onProgressUpdate from then
         * on for the bar's maximum and the counter.
         */
        private List<Music> scannedSongs;
        /**
         * Set on -997 and used as the prefix of each counted progress message.
         */
        private String progressLabel;

        public MusicSetupTask() {
            Logger.log("create music setup task.");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // start music scan
            publishProgress(-1000);
            // Storage and database failures from the scan both end the task with -999, which
            // closes the dialog and shows a toast.
            try {
                scannedSongs = MusicUtils.scanMusicLibrary(PTExplorerAddActivity.this);
            } catch (StorageException e) {
                Logger.logException(e.getMessage(), e);
                publishProgress(-999);
                return null;
            } catch (AbatisException e) {
                Logger.logException(e.getMessage(), e);
                publishProgress(-999);
                return null;
            }

            // An empty or null result reports 0 to the fragment and ends with -998, so the
            // counting and add prompt never run.
            if(scannedSongs == null || scannedSongs.size() == 0) {
                PTExplorerAddActivity.this.reportRescanCount(0);
                publishProgress(-998);
                return null;
            }else {
                publishProgress(-997);
                PTExplorerAddActivity.this.reportRescanCount(scannedSongs.size());
            }

            int progressCount = 0;
            for(Music music : scannedSongs) {
                try {
                    MusicUtils.readMetadataWithBass(PTExplorerAddActivity.this, music, defaultEncoding);
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                }
                // Incremented even when readMetadataWithBass throws, so the count always reaches
                // scannedSongs.size() and the finishing step is shown.
                publishProgress(++progressCount);
            }
            // If saving tags fails, -1 closes the dialog and shows an error, but n+1 is still
            // published below, so the completion path and add prompt follow.
            try {
                MusicUtils.updateMusicTags(PTExplorerAddActivity.this, scannedSongs);
            } catch (AbatisException e) {
                Logger.logException(e.getMessage(), e);
                publishProgress(-1);
            }
            // Sent once after the loop: for 3 songs the values are -1000, -997, 1, 2, 3, then 4,
            // and 4 (size plus one) marks completion.
            publishProgress(scannedSongs.size() + 1);
            return null;
        }

        // negative values are status codes, others the number of processed songs
        @Override
        public void onProgressUpdate(Integer... values) {
            // -1000 opens the dialog that the later codes update, so it must be the task's first
            // signal.
            if(values[0] == -1000) {
                scanProgressDialog = new ProgressDialog(PTExplorerAddActivity.this, getString(R.string.now_rescanning));
                scanProgressDialog.show();
            }else if(values[0] == -999) {
                scanProgressDialog.dismiss();
                ToastUtils.showToast(PTExplorerAddActivity.this, getString(R.string.err_fail_to_read_write_storage));
            }else if(values[0] == -998) {
                ToastUtils.showToast(PTExplorerAddActivity.this, getString(R.string.there_is_no_scan_result));
                scanProgressDialog.dismiss();
            }else if(values[0] == -997) {
                scanProgressDialog.progressBar.setMax(scannedSongs.size());
                progressLabel = getString(R.string.organize_music_library);
            }else if(values[0] < 0) {
                scanProgressDialog.dismiss();
                new CallbackConfirmDialog(PTExplorerAddActivity.this, String.format(getString(R.string.err_when_organize_new_music)), null);
            }else {
                // For 3 songs, value 2 shows the label followed by (2/3). Value 3 equals the size,
                // so that text is replaced by the finishing message, and value 4 shows complete,
                // closes the dialog and asks whether to add the songs.
                scanProgressDialog.progressBar.setProgress(values[0]);
                scanProgressDialog.messageView.setText(progressLabel+" ("+values[0]+"/"+scannedSongs.size()+")");
                if(values[0] == scannedSongs.size()) {
                    scanProgressDialog.messageView.setText(getString(R.string.finishing));
                }else if(values[0] == (scannedSongs.size() + 1)) {
                    scanProgressDialog.messageView.setText(getString(R.string.complete));

                    scanProgressDialog.dismiss();
                    if(scannedSongs.size() > 0) {
                        final ButtonDialog dialog = new ButtonDialog(
                                PTExplorerAddActivity.this, 
                                String.format(getString(R.string.ask_add_music), scannedSongs.size()));

                        dialog.setOkButton(getString(R.string.add), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The found songs are added to the front of now playing. A
                                    // failure is only logged and the dialog still closes.
                                    MusicPlaylist.getInstance().prependMusic(scannedSongs);
                                } catch (ErrorCodeException e) {
                                    Logger.logException(e.getMessage(), e);
                                }
                                dialog.dismiss();
                            }
                        }, View.VISIBLE);
                        dialog.setCancelButton(getString(R.string.cancel), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, View.VISIBLE);
                        dialog.show();
                    }
                }
                // Runs on every non-negative update, so fragment lists are reloaded after each
                // song is processed and once more on completion.
                refreshFragments();
            }
        }
    }
}
