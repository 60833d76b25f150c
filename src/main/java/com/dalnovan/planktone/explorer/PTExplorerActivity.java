/*
 * Hosts the music library browser. One fragment at a time in content_frame shows a section, such
 * as songs, albums, artists, genres, folders, playlists or favorites, and ExplorerMenuPanel
 * supplies the search bar, library menu, song menu and playlist popup whose buttons are wired
 * here. showSection clears the back stack and installs a section, while replaceFragment pushes
 * drill-down views on top of it. Handlers that act on the list look up the current fragment in
 * content_frame and cast it to ExplorerPickerBase, so every fragment placed there must extend it.
 * A rescan first checks storage permission and storage access; MusicScanTask then reads the
 * library off the main thread and reports status as progress codes, which handleProgress turns
 * into dialog updates, fragment reloads and an offer to queue the songs it found. Adding a song to
 * a playlist goes out to a chooser activity and comes back through onActivityResult.
 */
package com.dalnovan.planktone.explorer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.view.Window;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.StorageUtils;
import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.InputDialog;
import com.dalnovan.common.dialog.NamedConfirmDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTChoosePlaylistActivity;
import com.dalnovan.planktone.activities.common.PTBaseFragmentActivity;
import com.dalnovan.planktone.explorer.panels.ExplorerMenuPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Playlist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PTExplorerActivity extends PTBaseFragmentActivity {

    /**
     * Progress dialog for the running scan. MusicScanTask creates it on its start code, and
     * scanMusicLibrary dismisses a leftover one before starting again.
     */
    private ProgressDialog scanDialog;
    private PreferenceStore settings;
    /**
     * Panel holding the menus and buttons. It also carries the song picked in the song menu
     * (music), which the share, remove and add-to-playlist paths read.
     */
    private ExplorerMenuPanel explorerViews;
    /**
     * Text encoding read from preferences in onCreate and passed to the metadata reader for every
     * scanned song.
     */
    private String defaultEncoding;
    /**
     * Recomputed at each scanMusicLibrary call. It is true when the runtime permission API exists
     * on this platform.
     */
    private boolean usesRuntimePermissions;
    /**
     * Mirrors whether the current PlaylistDetailFragment or FavoriteFragment is in selection mode.
     * The edit button sets it; back clears it, and so does showing any view without edit buttons.
     */
    private boolean selectionMode = false;

    /**
     * There is no null check, so this needs a fragment already in content_frame. It is called from
     * MusicScanTask.doInBackground, so trackRescan runs on the worker thread.
     */
    public void reportRescanCount(int songCount) {
        FragmentManager fm = getSupportFragmentManager();
        ExplorerPickerBase fragment = (ExplorerPickerBase) fm
                .findFragmentById(R.id.content_frame);
        fragment.trackRescan(songCount);
    }

    /**
     * Pushes a drill-down view. If an entry named after the fragment's class is already on the
     * back stack, it pops back to that entry and keeps it, and the passed instance is never added.
     * Otherwise it adds the fragment with slide animations under its class name.
     */
    public void replaceFragment(Fragment fragment) {
        String className = fragment.getClass().getName();

        FragmentManager fm = getSupportFragmentManager();
        if (!fm.popBackStackImmediate(className, 0)) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, 0, 0,
                    R.anim.slide_out_to_right);
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(className);
            ft.commit();
            // Panels and keyboard are reset only when a new view is pushed, not when popping back
            // to an existing entry.
            refreshUi();
        }

        // Edit buttons appear only for playlist details and favorites. Any other view also leaves
        // selection mode.
        if(fragment instanceof PlaylistDetailFragment) {
            explorerViews.showEditButtons();
        } else if(fragment instanceof FavoriteFragment) {
            explorerViews.showEditButtons();
        } else {
            explorerViews.hideEditButtons();
            selectionMode = false;
        }
    }

    public void showMusicMenu(Music music) {
        explorerViews.showMusicMenu(music);
    }

    public void showPlaylistMenu(Playlist playlist) {
        explorerViews.showPlaylistPopup(playlist);
    }

    /**
     * popBackStack is asynchronous, so the count does not drop while the loop runs. The loop
     * queues one pop per existing entry, and these run ahead of the transaction showSection
     * commits next.
     */
    private void removeAllBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * Clears the back stack and installs, with a fade, the section whose localized label matches,
     * as the single entry; it also sets the library button text to that label. A label that
     * matches no section installs nothing, but the method still clears the stack, resets the edit
     * buttons and refreshes the UI. Only the favorite section gets edit buttons here.
     */
    private void showSection(String section) {

        removeAllBackStack();
        if (getString(R.string.all_songs).equals(section)) {
            String className = AllSongFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new AllSongFragment());
            // The entry is named after the class so that replaceFragment can later pop back to it
            // by name.
            ft.addToBackStack(className);
            ft.commit();
            explorerViews.libraryButton.setText(section);
        } else if (getString(R.string.album).equals(section)) {
            String className = AlbumFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new AlbumFragment());
            ft.addToBackStack(className);
            ft.commit();
            explorerViews.libraryButton.setText(section);
        } else if (getString(R.string.genre).equals(section)) {
            String className = GenreFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new GenreFragment());
            ft.addToBackStack(className);
            ft.commit();
            explorerViews.libraryButton.setText(section);
        } else if (getString(R.string.folder).equals(section)) {
            String className = FolderFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new FolderFragment());
            ft.addToBackStack(className);
            ft.commit();
            explorerViews.libraryButton.setText(section);

        } else if (getString(R.string.artist).equals(section)) {
            String className = ArtistFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new ArtistFragment());
            ft.addToBackStack(className);
            ft.commit();
            explorerViews.libraryButton.setText(section);
        } else if (getString(R.string.playlist).equals(section)) {
            String className = PlaylistFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new PlaylistFragment());
            ft.addToBackStack(className);
            ft.commit();
            explorerViews.libraryButton.setText(section);

        } else if (getString(R.string.favorite).equals(section)) {
            String className = FavoriteFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.content_frame, new FavoriteFragment());
            ft.addToBackStack(className);
            ft.commit();
            explorerViews.libraryButton.setText(section);
        }

        if(getString(R.string.favorite).equals(section)) {
            explorerViews.showEditButtons();
        } else {
            explorerViews.hideEditButtons();
            selectionMode = false;
        }

        refreshUi();
    }

    /**
     * Wires each ExplorerMenuPanel control to its action. onCreate calls it once, before the first
     * section is shown.
     */
    private void bindViewListeners() {
        explorerViews.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                explorerViews.showSearchBar();
            }
        });

        explorerViews.searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                explorerViews.hideSearchBar();
            }
        });

        explorerViews.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the clear button's setText, and filters whatever
                // list is in content_frame, so a fragment must be present there.
                FragmentManager fm = getSupportFragmentManager();
                ExplorerPickerBase fragment = (ExplorerPickerBase) fm.findFragmentById(R.id.content_frame);
                fragment.filterList(editable.toString());
            }
        });

        explorerViews.searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the key-down of Enter is consumed, to close the keyboard; other keys reach
                // the EditText as usual.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(explorerViews.searchEdit);
                    handled = true;
                }
                return handled;
            }
        });

        // The x button clears the query, which also resets the list filter.
        explorerViews.searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                explorerViews.searchEdit.setText("");
            }
        });

        explorerViews.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back through onActivityResult under the same request code
                // 11224, where the song held in explorerViews.music is added.
                Intent intent = new Intent(PTExplorerActivity.this, PTChoosePlaylistActivity.class);
                startActivityForResult(intent, 11224);
                explorerViews.hideMusicMenu();
            }
        });

        explorerViews.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Music music = explorerViews.music;
                if(music != null) {
                    // Shares the song file as a file URI with a fixed audio/mp3 type, whatever the
                    // file's format. With no song selected, the button only closes the menu.
                    Intent shareIntent=new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("audio/mp3");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(music.path)));
                    try {
                        PTExplorerActivity.this.startActivity(Intent.createChooser(shareIntent, "Share " + music.title));
                    } catch (ActivityNotFoundException ex) {
                        ToastUtils.showToast(PTExplorerActivity.this, getString(R.string.err_there_is_no_activity_to_share));
                    }
                }
                explorerViews.hideMusicMenu();
            }
        });

        explorerViews.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selection mode exists only for PlaylistDetailFragment and FavoriteFragment. For
                // other lists, the tap just closes the menu.
                FragmentManager fm = getSupportFragmentManager();
                ExplorerPickerBase fragment = (ExplorerPickerBase) fm.findFragmentById(R.id.content_frame);
                if(fragment != null && fragment instanceof PlaylistDetailFragment) {
                    ((PlaylistDetailFragment) fragment).setSelectionMode(true);
                    selectionMode = true;
                }else if(fragment != null && fragment instanceof FavoriteFragment) {
                    ((FavoriteFragment) fragment).setSelectionMode(true);
                    selectionMode = true;
                }

                explorerViews.hideMusicMenu();
            }
        });

        explorerViews.removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the menu's song from the open playlist or from favorites. In any other
                // view nothing is removed, and the menu just closes.
                Music music = explorerViews.music;
                FragmentManager fm = getSupportFragmentManager();
                ExplorerPickerBase fragment = (ExplorerPickerBase) fm.findFragmentById(R.id.content_frame);

                if(fragment != null && fragment instanceof PlaylistDetailFragment) {
                    ((PlaylistDetailFragment) fragment).removeSong(music);
                } else if(fragment != null && fragment instanceof FavoriteFragment) {
                    ((FavoriteFragment) fragment).removeFavorite(music);
                }

                explorerViews.hideMusicMenu();
            }
        });

        explorerViews.rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanMusicLibrary();
            }
        });

        explorerViews.libraryFolderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each library menu item swaps in its section, which also runs refreshUi, and then
                // closes the library menu.
                showSection(getString(R.string.folder));
                explorerViews.hideLibraryMenu();
            }
        });

        explorerViews.libraryAllSongsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSection(getString(R.string.all_songs));
                explorerViews.hideLibraryMenu();
            }
        });

        explorerViews.libraryAlbumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSection(getString(R.string.album));
                explorerViews.hideLibraryMenu();
            }
        });

        explorerViews.libraryArtistItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSection(getString(R.string.artist));
                explorerViews.hideLibraryMenu();
            }
        });

        explorerViews.libraryGenreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSection(getString(R.string.genre));
                explorerViews.hideLibraryMenu();
            }
        });

        explorerViews.libraryPlaylistItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSection(getString(R.string.playlist));
                explorerViews.hideLibraryMenu();
            }
        });

        explorerViews.libraryFavoriteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSection(getString(R.string.favorite));
                explorerViews.hideLibraryMenu();
            }
        });

        explorerViews.popupRenameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup button carries the playlist as its view tag. With no tag, the tap does
                // nothing.
                final Playlist playlist = (Playlist) view.getTag();
                if (playlist != null) {
                    final InputDialog dialog = new InputDialog(
                            PTExplorerActivity.this, getString(R.string.create_playlist),
                            getString(R.string.please_enter_a_playlist_title));
                    // Prefilled with the current name so the user edits it rather than retyping
                    // it.
                    dialog.setInputText(playlist.playlist);
                    dialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String title = dialog.getInputText();
                                    // An empty title shows a hint and leaves the dialog open.
                                    if (TextUtils.isEmpty(title)) {
                                        ToastUtils.showToast(PTExplorerActivity.this,
                                                getString(R.string.please_enter_a_playlist_title));
                                        return;
                                    } else {
                                        // A rename failure is only logged. The list is still
                                        // reloaded and the dialog closed, with no message shown.
                                        try {
                                            MusicUtils.renamePlaylist(PTExplorerActivity.this,
                                                    playlist.playlistId, title);
                                        } catch (AbatisException e) {
                                            Logger.logException(e.getMessage(), e);
                                        }
                                        FragmentManager fm = getSupportFragmentManager();
                                        ExplorerPickerBase fragment = (ExplorerPickerBase) fm
                                                .findFragmentById(R.id.content_frame);
                                        // Only a PlaylistFragment list is reloaded; other views
                                        // keep their current data.
                                        if (fragment != null && fragment instanceof PlaylistFragment) {
                                            ((PlaylistFragment) fragment).refreshList();
                                        }

                                        dialog.dismiss();
                                    }

                                }
                            }, View.VISIBLE);

                    dialog.setCancelButton(getString(R.string.cancel),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    hideKeyboard(dialog.getInputView());
                                    dialog.dismiss();
                                }
                            }, View.VISIBLE);

                    // Closes the popup and the keyboard before the dialog appears.
                    refreshUi();
                    dialog.show();
                }
            }
        });

        explorerViews.popupDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Playlist playlist = (Playlist) view.getTag();
                if (playlist != null) {
                    // Deletes at once, with no confirmation. A failure is only logged, and the
                    // playlist list is reloaded either way.
                    try {
                        MusicUtils.deletePlaylist(PTExplorerActivity.this,
                                playlist.playlistId);
                    } catch (AbatisException e) {
                        Logger.logException(e.getMessage(), e);
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    ExplorerPickerBase fragment = (ExplorerPickerBase) fm
                            .findFragmentById(R.id.content_frame);
                    if (fragment != null
                            && fragment instanceof PlaylistFragment) {
                        ((PlaylistFragment) fragment).refreshList();
                    }

                    refreshUi();
                }
            }
        });
    }

    /**
     * Reloads every fragment the manager holds, not only the visible one, so each must be an
     * ExplorerPickerBase. It is called on each non-negative scan progress value.
     */
    private void refreshFragments() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        for (Fragment f : fragments) {
            ((ExplorerPickerBase) f).refreshList();
        }
    }

    /**
     * Asks for read and write storage access under request code 1, which
     * onRequestPermissionsResult answers.
     */
    @SuppressLint("NewApi")
    private void requestStoragePermission() {
        requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            1);
    }

    public void refreshUi() {
        explorerViews.hideAllPanels();
        hideKeyboard();
    }

    /**
     * Starts a rescan once storage can be read. On a runtime-permission platform without
     * READ_EXTERNAL_STORAGE, it only requests access. A grant in onRequestPermissionsResult calls
     * this method again, and a denial closes the activity.
     */
    @SuppressLint("NewApi")
    public void scanMusicLibrary() {
        usesRuntimePermissions = false;
        // checkSelfPermission only exists on runtime-permission platforms
        try {
            // getMethod throws when the method is absent instead of returning null, so reaching
            // the next line means the method exists.
            if (getClass().getMethod("checkSelfPermission", String.class) != null) {
                usesRuntimePermissions = true;
            }
        } catch (NoSuchMethodException e) {
            usesRuntimePermissions = false;
        }
        if (usesRuntimePermissions &&
                (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestStoragePermission();
        } else {
            // A dialog left by an earlier scan is closed before a new one starts.
            if (scanDialog != null) {
                scanDialog.dismiss();
            }

            // A permission denial (code 2) on a runtime-permission platform asks for access; every
            // other storage failure shows a dialog. Either way the scan below does not start.
            try {
                // Listing the storage directories serves as an access probe. The result is only
                // logged, but a StorageException stops the scan.
                File[] storages = StorageUtils.listStorageDirs(this);

                for (File storage : storages) {
                    if (storage == null) {
                        continue;
                    }

                    Logger.logDebug("check dir : " + storage.getAbsolutePath());
                }
            } catch (StorageException e) {
                // error code 2: permission denied, 0: storage busy
                if(usesRuntimePermissions && e.getErrorCode() == 2) {
                    requestStoragePermission();
                    return;
                } else if(!usesRuntimePermissions && e.getErrorCode() == 2) {
                    if (scanDialog != null) {
                        scanDialog.dismiss();
                    }
                    if(e.getErrorCode() == 0) {
                        new CallbackConfirmDialog(this,
                                getString(R.string.err_storage_is_busy_and_try_it_lator), null);
                    } else {
                        new CallbackConfirmDialog(this,
                                getString(R.string.err_fail_to_read_write_storage), null);
                    }
                } else {
                    // For example, error code 0 on either kind of platform reaches this branch and
                    // shows the busy dialog. Code 2 on a runtime-permission platform requested
                    // access above instead.
                    if (scanDialog != null) {
                        scanDialog.dismiss();
                    }
                    if(e.getErrorCode() == 0) {
                        new CallbackConfirmDialog(this,
                                getString(R.string.err_storage_is_busy_and_try_it_lator), null);
                    } else {
                        new CallbackConfirmDialog(this,
                                getString(R.string.err_fail_to_read_write_storage), null);
                    }
                }
                // Every failure path returns, so MusicScanTask starts only after the storage
                // directories were listed without error.
                return;
            }

            // Runs the scan on a background thread. Its results arrive through onProgressUpdate.
            new MusicScanTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11224 is the code the add-to-playlist button uses. 11222 is only logged, and any code
        // other than 11224 goes to the superclass.
        boolean isChoosePlaylist = (requestCode == 11224);
        boolean isRequestForADD = (requestCode == 11222);

        Logger.log("requestCode : " + requestCode + ", isChoosePlaylist : " + isChoosePlaylist + ", isRequestForADD : " + isRequestForADD);
        if (isChoosePlaylist) {

            if (resultCode == RESULT_OK) {
                // A missing playlistId extra yields -1, which is reported as an invalid playlist.
                long playlistId = data.getLongExtra("playlistId", -1);
                String title = data.getStringExtra("playlist");

                Logger.log("playlistId : " + playlistId);
                if (playlistId == -1) {
                    new NamedConfirmDialog(this, getString(R.string.err_invalid_playlist)).show();
                } else {
                    try {
                        // Only the song held by the panel is added, so the count tracked and shown
                        // in the toast is 1.
                        List<Music> added = new ArrayList<Music>();
                        added.add(explorerViews.music);
                        MusicUtils.addSongsToPlaylist(this, playlistId, title, added);
                        FragmentManager fm = getSupportFragmentManager();

                        ExplorerPickerBase fragment = (ExplorerPickerBase) fm
                                .findFragmentById(R.id.content_frame);
                        fragment.trackAddSongsToPlaylist(added.size());

                        ToastUtils.showToast(
                                this,
                                String.format(
                                        getString(R.string.add_result_msg),
                                        added.size(), title));
                    } catch (Exception ex) {
                        // Any exception while adding, tracking or showing the toast is logged and
                        // reported with a generic playlist error dialog.
                        Logger.logException(ex.getMessage(), ex);
                        new CallbackConfirmDialog(this,
                                getString(R.string.err_fail_to_playlist), null);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                // Only the first result is checked, and it corresponds to READ_EXTERNAL_STORAGE,
                // the first permission requested. A denial, or an interrupted request with no
                // results, closes the activity.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanMusicLibrary();
                } else {
                    finish();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, then leaves selection mode, and only after that
        // navigates.
        if(explorerViews.isPanelShowing()) {
            explorerViews.hideAllPanels();
        } else {
            try {
                FragmentManager fm = getSupportFragmentManager();
                ExplorerPickerBase fragment = (ExplorerPickerBase) fm.findFragmentById(R.id.content_frame);

                if (fragment != null && fragment instanceof PlaylistDetailFragment) {
                    PlaylistDetailFragment playlistDetailFragment = (PlaylistDetailFragment) fragment;
                    if (playlistDetailFragment.isSelectionMode()) {
                        playlistDetailFragment.setSelectionMode(false);
                        selectionMode = false;
                        return;
                    }
                } else if (fragment != null && fragment instanceof FavoriteFragment) {
                    FavoriteFragment favoriteFragment = (FavoriteFragment) fragment;
                    if (favoriteFragment.isSelectionMode()) {
                        favoriteFragment.setSelectionMode(false);
                        selectionMode = false;
                        return;
                    }
                }
            } catch(Exception e) {
                // Errors while checking selection mode are logged and fall through to normal back
                // navigation.
                Logger.logException(e.getMessage(), e);
            }

            // One entry means only the section installed by showSection remains. Popping it would
            // leave content_frame empty, so the activity finishes instead.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_explorer_activity);
        settings = new PreferenceStore(this);

        defaultEncoding = settings.getDefaultEncoding();
        // The panel must exist before bindViewListeners and showSection run, because both use its
        // views.
        explorerViews = new ExplorerMenuPanel(this, findViewById(R.id.explorer_root_view),
                                            settings.getCurrentTheme(), settings.getCurrentThemePackage());


        // Callers choose the starting section by its localized label in the library extra. An
        // absent or empty extra means all songs.
        String library = getIntent().getStringExtra("library");
        if (TextUtils.isEmpty(library)) {
            library = getString(R.string.all_songs);
        }

        bindViewListeners();
        showSection(library);
    }


    /**
     * Scans the library off the main thread, reads tags for each song, saves them, and reports
     * each stage to handleProgress on the main thread. With 3 songs found, the published values
     * are -1000, -997, 1, 2, 3 and then 4.
     */
    private class MusicScanTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Assigned in doInBackground before any progress value that reads it is published.
         * handleProgress and the add dialog read it afterwards.
         */
        private List<Music> musicList;
        /**
         * Label shown before the counter; it is set when the processing code arrives.
         */
        private String progressLabel;

        public MusicScanTask() {
            Logger.log("create music setup task.");
        }

        // Negative progress values are status codes:
        // -1000 start, -999 scan failed, -998 nothing found, -997 processing, other negatives update error
        @Override
        protected Void doInBackground(Void... params) {

            publishProgress(-1000);
            try {
                // Either scan failure ends the task after -999, which closes the dialog and shows
                // a toast.
                musicList = MusicUtils.scanMusicLibrary(PTExplorerActivity.this);
            } catch(StorageException e) {
                Logger.logException(e.getMessage(), e);
                publishProgress(-999);
                return null;
            } catch(AbatisException e) {
                Logger.logException(e.getMessage(), e);
                publishProgress(-999);
                return null;
            }


            if (musicList != null && musicList.size() != 0) {
                publishProgress(-997);
                reportRescanCount(musicList.size());

                int progress = 0;
                for (Music music : musicList) {
                    try {
                        // A song whose tags cannot be read is logged and skipped, but progress
                        // still advances, so the counter reaches the list size.
                        MusicUtils.readMetadataWithBass(PTExplorerActivity.this, music, defaultEncoding);
                    } catch (Exception ex) {
                        Logger.logException(ex.getMessage(), ex);
                    }

                    publishProgress(++progress);
                }

                try {
                    // A save failure publishes -1, which closes the dialog with an error. The
                    // final size+1 value is still published afterwards.
                    MusicUtils.updateMusicTags(PTExplorerActivity.this, musicList);
                } catch (AbatisException e) {
                    Logger.logException(e.getMessage(), e);
                    publishProgress(-1);
                }

                // size+1 is the completion signal, one past the last per-song value.
                publishProgress(musicList.size()+1);
            } else {
                // No list is loaded here, so reportRescanCount receives 0.
                reportRescanCount(0);
                publishProgress(-998);
            }

            return null;
        }

        /**
         * Maps one progress value to dialog changes. With 3 songs, 1 and 2 show the label with 1/3
         * and 2/3. 3 fills the bar and then replaces the text with the finishing message. 4 shows
         * complete, dismisses the dialog and offers to add the 3 songs.
         */
        public void handleProgress(Integer... values) {
            if (values[0] == -1000) {
                scanDialog = new ProgressDialog(PTExplorerActivity.this,
                        getString(R.string.now_rescanning));
                scanDialog.show();

            } else if (values[0] == -999) {
                scanDialog.dismiss();
                ToastUtils.showToast(PTExplorerActivity.this, getString(R.string.err_fail_to_read_write_storage));
            } else if(values[0] == -998) {
                ToastUtils.showToast(PTExplorerActivity.this, getString(R.string.there_is_no_scan_result));
                scanDialog.dismiss();
            } else if (values[0] == -997) {
                // The bar's maximum is the song count, so per-song values map straight onto it.
                scanDialog.progressBar.setMax(musicList.size());
                progressLabel = getString(R.string.organize_music_library);
            } else if(values[0] < 0) {
                scanDialog.dismiss();
                new CallbackConfirmDialog(PTExplorerActivity.this, String.format(
                        getString(R.string.err_when_organize_new_music)), null);
            } else {
                scanDialog.progressBar.setProgress(values[0]);
                scanDialog.messageView.setText(progressLabel + " (" + values[0] + "/"
                        + musicList.size() + ")");
                if (values[0] == musicList.size()) {
                    scanDialog.messageView
                            .setText(getString(R.string.finishing));
                } else if(values[0] == musicList.size() + 1) {
                    scanDialog.messageView
                            .setText(getString(R.string.complete));
                    scanDialog.dismiss();

                    if (musicList.size() > 0) {
                        final ButtonDialog dialog = new ButtonDialog(
                                PTExplorerActivity.this,
                                String.format(getString(R.string.ask_add_music),
                                        musicList.size()));
                        dialog.setOkButton(getString(R.string.add),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Tapping add prepends the scanned songs to MusicPlaylist.
                                        // A player error there is only logged, and the dialog
                                        // closes anyway.
                                        try {
                                            MusicPlaylist.getInstance().prependMusic(
                                                    musicList);
                                        } catch (ErrorCodeException e) {
                                            Logger.logException(
                                                    e.getMessage(), e);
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

                // Every non-negative value, including each per-song step, reloads all fragments.
                refreshFragments();
            }
        }

        /**
         * This runs on the main thread, which is why dialog and view updates live in
         * handleProgress and not in doInBackground.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }

    }
}
