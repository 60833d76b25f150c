/*
 * Shows the shared now-playing queue as a draggable list and lets the user play, search, sort,
 * select, remove and share tracks, or add tracks to it and to saved playlists. The fragment takes
 * the singleton MusicPlaylist and SoundPlayer in onCreateView, registers itself as a listener on
 * both, and unregisters in onDestroy. onCreate must run first to build the analytics tracker.
 * onActivityCreated then builds the panel and adapter and binds every listener, so handlers may
 * assume views, adapter and playlist are set. Slow work runs in AsyncTasks that report back
 * through publishProgress codes, and selection state lives in the playlist, where the adapter and
 * the counters read it.
 */
package com.dalnovan.planktone.activities.nowplaying;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.LoadingDialog;
import com.dalnovan.common.dialog.NamedConfirmDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTChoosePlaylistActivity;
import com.dalnovan.planktone.activities.PTMainAppActivity;
import com.dalnovan.planktone.activities.common.PTBaseFragment;
import com.dalnovan.planktone.activities.nowplaying.adapter.NowPlayingAdapter;
import com.dalnovan.planktone.activities.nowplaying.panel.NowPlayingPanel;
import com.dalnovan.planktone.analytics2.NowPlayingTracker;
import com.dalnovan.planktone.explorer.PTExplorerActivity;
import com.dalnovan.planktone.explorer.PTExplorerAddActivity;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.event.PlaybackObserver;
import com.dalnovan.player.event.PlayerCallback;
import com.dalnovan.player.orm.Music;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Serves as both a PlayerCallback and a PlaybackObserver, so the same instance receives queue
 * events from MusicPlaylist and player events from SoundPlayer; most player callbacks are left
 * empty here.
 */
public class NowPlayingFragment extends PTBaseFragment implements PlayerCallback, PlaybackObserver {

    /**
     * Tag used only for Log.e when removing a single track from the music menu fails.
     */
    private String logTag = "NowPlaying Fragment";

    private MusicPlaylist playlist;
    private SoundPlayer soundPlayer;
    private PreferenceStore preferences;
    private NowPlayingPanel views;
    /**
     * Set and cleared within one PlayTask.onProgressUpdate call, so it is true only while that
     * call queues its delayed UI work.
     */
    private boolean playPending = false;
    /**
     * Set by onPlaylistChanged and consumed in onResume, which then forces the adapter to reload
     * its rows once.
     */
    private boolean needsRefresh = false;
    /**
     * True until the first onPlaylistChanged, which then scrolls to the current track once and
     * clears it.
     */
    private boolean firstLoad = true;
    /**
     * Held in a field because RemoveAllTask updates its progress bar and dismisses it from
     * onProgressUpdate, long after removeSelected creates it.
     */
    private ProgressDialog progressDialog;
    private NowPlayingAdapter adapter;
    private NowPlayingTracker analytics;

    /**
     * Static factory with no arguments; all setup happens in the lifecycle callbacks below.
     */
    public static NowPlayingFragment newInstance() {
        return new NowPlayingFragment();
    }

    /**
     * Wires every widget in the panel to the playlist, the adapter and the tasks; it needs views,
     * adapter and playlist already built, which onActivityCreated ensures by calling it last.
     */
    private void bindListeners() {

        // A long press toggles the pressed row and turns on selection mode even if it was off, so
        // it both starts a selection and adds to it.
        views.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                playlist.toggleSelectionAt(position);
                setSelectionMode(true);
                int selectedSize = playlist.getSelectedCount();
                views.selectedCountText.setText(String.valueOf(selectedSize));
                return true;
            }
        });

        // A plain tap means two things: in selection mode it toggles the row, otherwise it plays
        // the row's track in a PlayTask.
        views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (adapter.isSelectionMode()) {

                    playlist.toggleSelectionAt(position);

                    int selectedSize = playlist.getSelectedCount();

                    // The select-all box is checked only when every visible row is selected: with
                    // 3 visible rows and 2 already chosen, tapping the third makes 3 == 3 and
                    // checks it.
                    if (selectedSize == playlist.visibleMusic.size()) {
                        views.selectAllCheck.setSelected(true);
                    } else {
                        views.selectAllCheck.setSelected(false);
                    }

                    views.selectedCountText.setText(String.valueOf(selectedSize));
                } else {

                    // The track is taken from the adapter by position, so it is the one shown in
                    // that row after any search filter or sort.
                    PlayTask playTask = null;
                    try {
                        playTask = new PlayTask();
                        playTask.execute(adapter.getMusic(position));

                        analytics.trackPlayNowPlaying();

                    } catch (Exception exp) {
                        Logger.logException(exp.getMessage(), exp);
                    }

                }

                // Redraws the rows in both branches so check marks and the highlighted track
                // update.
                adapter.notifyDataSetChanged();
            }
        });

        views.searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                views.showSearchBar();
                showKeyboard(views.searchEditText);
                analytics.trackSearch();
            }
        });

        // Filters on every edit, including the empty text set by the clear and back buttons, so
        // clearing the box also runs the filter again.
        views.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applySearchFilter();
            }
        });

        views.searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Only the key-down half of Enter is consumed, to close the keyboard; every other
                // key returns false so normal typing still reaches the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(views.searchEditText);
                    handled = true;
                }

                return handled;
            }
        });

        views.searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs the filter again through afterTextChanged before the bar
                // is hidden, so the list is not left filtered.
                views.searchEditText.setText("");
                views.hideSearchBar();
                hideKeyboard(views.searchEditText);
            }
        });

        views.searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                views.searchEditText.setText("");
            }
        });

        // The order menu's edit entry switches to selection mode with the current selection and
        // closes that menu.
        views.orderEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectionMode(true);
                views.hideOrderMenu();
            }
        });


        // Acts as a toggle: if any visible row is unselected it selects all, otherwise it clears.
        // For example, with 5 visible rows and 2 selected it selects all; with 5 of 5 it clears
        // and shows 0.
        views.subtitleSelectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selected = playlist.getSelectedCount();
                if (selected != playlist.visibleMusic.size()) {
                    views.selectAllCheck.setSelected(true);
                    // The shown count comes from the value selectAll returns, not from a separate
                    // count query.
                    int selectedCount = playlist.selectAll();
                    adapter.notifyDataSetChanged();

                    views.selectedCountText.setText(String.valueOf(selectedCount));
                } else {
                    views.selectAllCheck.setSelected(false);

                    playlist.clearSelection();
                    adapter.notifyDataSetChanged();
                    views.selectedCountText.setText("0");
                }
            }
        });

        // Removing with nothing selected does nothing; removeSelected also checks the count again
        // on its own.
        views.editRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedSize = playlist.getSelectedCount();
                if (selectedSize != 0) {
                    removeSelected();
                }
            }
        });

        views.editAddToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chosen playlist comes back in onActivityResult under request 11224, which
                // then adds the selected tracks.
                if (playlist.getSelectedCount() > 0) {
                    Intent addPlaylistIntent = new Intent(getActivity(), PTChoosePlaylistActivity.class);
                    startActivityForResult(addPlaylistIntent, 11224);

                    analytics.trackAddToPlaylist();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_choose_music_to_add_playlist));
                }
            }
        });


        // Selects the track whose menu is open; selection mode is turned on first so the row's
        // check mark is drawn when the count is shown.
        views.selectMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelectionMode(true);

                Music m = views.getCurrentMusic();
                playlist.toggleSelection(m);

                int selectedSize = playlist.getSelectedCount();
                views.selectedCountText.setText(String.valueOf(selectedSize));

                views.hideMusicMenu();
            }
        });

        views.editTagMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getActivity(), getString(R.string.comming_soon));
                views.hideMusicMenu();
            }
        });

        // Passes only the open track's id and uses startActivity, so no result comes back here for
        // this path.
        views.addPlaylistMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent addPlaylistIntent = new Intent(getActivity(), PTChoosePlaylistActivity.class);
                addPlaylistIntent.putExtra("id", views.currentMusic.id);
                startActivity(addPlaylistIntent);
                views.hideMusicMenu();
            }
        });

        views.removeMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The id is read from the track whose menu is open. A null or empty id does
                // nothing and leaves the menu open.
                String musicId = views.currentMusic.id;

                if (musicId != null && !TextUtils.isEmpty(musicId)) {
                    try {
                        // On success the list updates through the playlist's listener callbacks,
                        // not through a direct adapter call here.
                        playlist.removeMusicById(musicId);
                    } catch (ErrorCodeException exp) {
                        Log.e(logTag, exp.getMessage(), exp);
                        CallbackConfirmDialog dialog = new CallbackConfirmDialog(getActivity(),
                                getString(R.string.err_fail_to_remove_song), null);
                    }

                    views.hideMusicMenu();
                }
            }
        });

        // With no current menu track nothing is shared, but the menu is still closed below.
        views.shareMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Music music = views.getCurrentMusic();
                if (music != null) {

                    // Sends the track file as a stream with read permission granted, marked with
                    // the type audio/mp3 whatever the file's real format.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("audio/mp3");


                    File file = new File(music.path);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                    // With no app able to receive the share, the chooser start throws, which is
                    // caught and shown as a toast instead of a crash.
                    try {
                        startActivity(Intent.createChooser(share, "Share " + music.title));
                    } catch (android.content.ActivityNotFoundException exp) {
                        ToastUtils.showToast(getActivity(), getString(R.string.err_there_is_no_activity_to_share));
                    }

                }
                views.hideMusicMenu();
            }
        });

        // Each sort button starts a new SortTask, since one AsyncTask instance can run only once,
        // and closes the order menu before the sort finishes.
        views.sortTitleAscButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SortTask().execute(SortOrder.TITLE_ASC);
                views.hideOrderMenu();
            }
        });

        views.sortTitleDescButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SortTask().execute(SortOrder.TITLE_DESC);
                views.hideOrderMenu();
            }
        });

        views.sortArtistAscButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SortTask().execute(SortOrder.ARTIST_ASC);
                views.hideOrderMenu();
            }
        });

        views.sortArtistDescButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SortTask().execute(SortOrder.ARTIST_DESC);
                views.hideOrderMenu();
            }
        });

        views.sortAlbumAscButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SortTask().execute(SortOrder.ALBUM_ASC);
                views.hideOrderMenu();
            }
        });

        views.sortAlbumDescButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SortTask().execute(SortOrder.ALBUM_DESC);
                views.hideOrderMenu();
            }
        });

        views.sortAlbumTrackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SortTask().execute(SortOrder.ALBUM_TRACK);
                views.hideOrderMenu();
            }
        });


        // Each library entry opens the explorer with its localized label as the "library" extra
        // under request 11223; a RESULT_OK reply brings the main content view to the front in
        // onActivityResult.
        views.albumMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent explorerIntent = new Intent(getActivity(), PTExplorerActivity.class);
                explorerIntent.putExtra("library", getString(R.string.album));
                startActivityForResult(explorerIntent, 11223);
                views.hideLibraryMenu();
                analytics.trackAddSongs(2);
            }
        });

        views.artistMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent explorerIntent = new Intent(getActivity(), PTExplorerActivity.class);
                explorerIntent.putExtra("library", getString(R.string.artist));
                startActivityForResult(explorerIntent, 11223);
                views.hideLibraryMenu();
                analytics.trackAddSongs(3);
            }
        });

        views.genreMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent explorerIntent = new Intent(getActivity(), PTExplorerActivity.class);
                explorerIntent.putExtra("library", getString(R.string.genre));
                startActivityForResult(explorerIntent, 11223);
                views.hideLibraryMenu();
                analytics.trackAddSongs(4);
            }
        });

        views.playlistMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent explorerIntent = new Intent(getActivity(), PTExplorerActivity.class);
                explorerIntent.putExtra("library", getString(R.string.playlist));
                startActivityForResult(explorerIntent, 11223);
                views.hideLibraryMenu();
                analytics.trackAddSongs(7);
            }
        });

        views.folderMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent explorerIntent = new Intent(getActivity(), PTExplorerActivity.class);
                explorerIntent.putExtra("library", getString(R.string.folder));
                startActivityForResult(explorerIntent, 11223);
                views.hideLibraryMenu();
                analytics.trackAddSongs(5);
            }
        });

        views.favoriteMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent explorerIntent = new Intent(getActivity(), PTExplorerActivity.class);
                explorerIntent.putExtra("library", getString(R.string.favorite));
                startActivityForResult(explorerIntent, 11223);
                views.hideLibraryMenu();

                analytics.trackAddSongs(6);
            }
        });

        views.allSongMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent explorerIntent = new Intent(getActivity(), PTExplorerActivity.class);
                explorerIntent.putExtra("library", getString(R.string.all_songs));
                startActivityForResult(explorerIntent, 11223);
                views.hideLibraryMenu();

                analytics.trackAddSongs(1);
            }
        });

        // Appends the recently added tracks to the queue and starts the first of them at once. An
        // empty or null list only shows a toast. A database error shows a dialog, while an
        // ErrorCodeException is only logged.
        views.recentlyAddedMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    List<Music> musics = MusicUtils.getRecentlyAddedMusic(getActivity());
                    if (musics != null && musics.size() > 0) {
                        playlist.appendMusic(musics);

                        // MusicPlaylist.getInstance() is the same singleton held in the playlist
                        // field, so this plays from the queue just appended to.
                        MusicPlaylist.getInstance().playMusic(musics.get(0), true);

                    } else {
                        ToastUtils.showToast(getActivity(), R.string.there_is_no_recently_music);
                    }
                } catch (ErrorCodeException exp) {
                    Logger.logException(exp.getMessage(), exp);
                } catch (AbatisException exp) {
                    Logger.logException(exp.getMessage(), exp);

                    CallbackConfirmDialog dialog = new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_get_recently_added_musics), null);
                    dialog.show();
                }
                views.hideLibraryMenu();

                analytics.trackAddSongs(8);
            }
        });

        // Casts the host to PTMainAppActivity, so this fragment must be hosted by that activity or
        // the tap throws ClassCastException.
        views.rescanFilesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((PTMainAppActivity) getActivity()).scanStorage();
            }
        });

        views.actionBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToCurrentMusic();
            }
        });

        // Opens the add-songs explorer marked as coming from this screen under request 11222.
        views.subtitleAddSongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addSongIntent = new Intent(getContext(), PTExplorerAddActivity.class);
                addSongIntent.putExtra("from", "NOWPLAYING");
                startActivityForResult(addSongIntent, 11222);
            }
        });

        // Scrolls once right after binding, using whatever current track the playlist already
        // holds.
        scrollToCurrentMusic();
    }

    /**
     * Lower-cases the query with the device locale before passing it on, so the search text is
     * matched in lower case.
     */
    private void applySearchFilter() {
        String filter = views.searchEditText.getText().toString().toLowerCase(Locale.getDefault());
        playlist.searchMusic(filter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a bulk removal of the selected tracks behind a progress dialog; the dialog is
     * assigned before the task runs because the task's progress updates read the progressDialog
     * field.
     */
    private void removeSelected() {

        int selected = playlist.getSelectedCount();
        if (selected > 0) {

            try {
                // Tracks the count before removal begins, because RemoveAllTask clears the
                // selection as it goes.
                analytics.trackRemovedSongCount(selected);

                progressDialog = new ProgressDialog(getActivity(), getString(R.string.remove_selected_music_from_now_playing));
                progressDialog.show();

                // The task starts 300 ms after the dialog is shown instead of at once.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new RemoveAllTask().execute();
                    }
                }, 300);


            } catch (Exception exp) {
                Logger.logException(exp.getMessage(), exp);
                CallbackConfirmDialog dialog = new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_remove_song), null);
            }
        }
    }

    @Override
    public void onProgress(int currentPosition, int duration) {

    }

    @Override
    public void onMusicEvent(ConfigException e, Music currentSong) {

    }

    @Override
    public void onMusicChanged(Music currentMusic) {

    }

    /**
     * Called after the queue changes. It marks the list for a forced reload on the next resume,
     * redraws it and swaps between the list and the empty view.
     */
    @Override
    public void onPlaylistChanged(List<Music> newList) {

        needsRefresh = true;
        adapter.notifyDataSetChanged();

        if (adapter.getCount() == 0) {
            views.emptyListLayout.setVisibility(View.VISIBLE);

            // An empty queue leaves nothing to select, so an open edit bar is closed by leaving
            // selection mode.
            if (views.editActionBar.getVisibility() == View.VISIBLE) {
                setSelectionMode(false);
            }

        } else {
            views.emptyListLayout.setVisibility(View.GONE);
        }

        if (this.firstLoad) {
            this.firstLoad = false;
            scrollToCurrentMusic();
        }
    }

    /**
     * Turns selection mode on or off in both the adapter and the panel, then refreshes the count
     * and the select-all box from the playlist's current selection.
     */
    public void setSelectionMode(boolean useSelection) {

        adapter.setSelectionMode(useSelection);
        views.setEditMode(useSelection);

        int selectedSize = playlist.getSelectedCount();
        views.selectedCountText.setText(String.valueOf(selectedSize));

        // Compares against the adapter's row count, not visibleMusic, so a list of 0 rows with 0
        // selected shows the box as checked.
        if (adapter.getCount() == selectedSize) {
            views.selectAllCheck.setSelected(true);
        } else {
            views.selectAllCheck.setSelected(false);
        }
    }

    /**
     * Highlights the current track's row; it checks the adapter because the callback can arrive
     * after onCreateView registers the listener but before onActivityCreated builds the adapter.
     */
    @Override
    public void onCurrentMusicUpdated() {
        Music m = playlist.getCurrentMusic();
        if (m != null && adapter != null && m.id != null) {
            adapter.setSelectedId(m.id);
        }
    }

    /**
     * Hides only the edit bar; selection state in the playlist and adapter is left as it is.
     */
    public void hideSelectionBar() {
        views.hideEditBar();
    }

    /**
     * Moves the list to the given row: below Jelly Bean it jumps there, otherwise it scrolls over
     * 200 ms and puts the row at the top edge with offset 0.
     */
    @Override
    public void onIndexChanged(int position) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            views.listView.setSelection(position);
        } else {
            views.listView.smoothScrollToPositionFromTop(position, 0, 200);
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Jumps the list to the current track so it is in view, for example when the action bar is
     * tapped.
     */
    public void scrollToCurrentMusic() {

        int currentPosition = 0;
        Music currentMusic = playlist.getCurrentMusic();

        // The position is the index in visibleMusic whose id matches the current track: the third
        // item gives 2. If no id matches, or there is no current track, the position ends at
        // visibleMusic.size().
        for (Music music : playlist.visibleMusic) {
            if (currentMusic != null && music.id.equals(currentMusic.id)) {
                break;
            }

            currentPosition++;
        }

        // Uses setSelection, which jumps with no animation, unlike onIndexChanged on newer
        // versions.
        views.listView.setSelection(currentPosition);
        Logger.log("gotoCurrentMusicPosition : " + currentPosition);
    }

    /**
     * Highlights the current track each time the fragment becomes visible, as the track may have
     * changed while it was hidden.
     */
    @Override
    public void onStart() {
        super.onStart();

        Music m = playlist.getCurrentMusic();
        if (m != null && adapter != null && m.id != null) {
            adapter.setSelectedId(m.id);
        }
    }

    /**
     * Handles a drag drop by taking the track at the source row in the adapter and inserting it at
     * the target index in the playlist. Dragging is off when the list is set up.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            Music from_music = adapter.getMusic(from);
            playlist.insertMusic(from_music, to);

            analytics.trackReorder();

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles a swipe or drag removal by index. A failure is logged, and the list is left to
     * update through the playlist's listener callbacks.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int position) {
            try {
                playlist.removeMusicAt(position);
            } catch (ErrorCodeException exp) {
                Logger.logException(exp.getMessage(), exp);
                CallbackConfirmDialog dialog = new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_remove_song), null);
            }
        }
    };

    @Override
    public void onStopAll() {

    }

    @Override
    public void onPlayRefused() {

    }

    /**
     * Lets the host ask whether a menu, the search bar or the edit bar is open, for example before
     * handling Back.
     */
    public boolean hasOpenPanel() {
        return views.hasOpenPanel();
    }

    /**
     * Closes all open panels and drops the selection, turning off selection mode in the adapter as
     * well, and hides the keyboard.
     */
    public void closeOpenPanels() {
        views.hideOpenPanels();
        playlist.clearSelection();
        adapter.setSelectionMode(false);
        hideKeyboard(views.searchEditText);
    }


    /**
     * Builds the panel with the saved theme, then the adapter over the shared playlist, then binds
     * listeners; bindListeners needs views and adapter, so this order is required.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferences = new PreferenceStore(getActivity());
        views = new NowPlayingPanel(getActivity(), rootView, preferences.getCurrentTheme(), preferences.getCurrentThemePackage());

        // The row click listener reads the row position from the clicked view's tag, which the
        // adapter is expected to set as an Integer; any other tag type would throw
        // ClassCastException here.
        adapter = new NowPlayingAdapter(playlist, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                NowPlayingFragment.this.views.showMusicMenu(adapter.getMusic(pos));
            }
        });

        views.listView.setAdapter(adapter);

        views.listView.setDropListener(dropListener);
        views.listView.setRemoveListener(removeListener);
        views.listView.setDragEnabled(false);

        bindListeners();
    }

    /**
     * Handles replies from the playlist chooser (11224) and the library explorer (11223); any
     * other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 11224) {
            if (resultCode == Activity.RESULT_OK) {

                // A missing playlistId falls back to -1, which is treated as an invalid choice and
                // shows an error dialog instead of adding.
                long playlistId = data.getLongExtra("playlistId", -1);
                String playlistName = data.getStringExtra("playlist");

                Logger.log("playlistId : " + playlistId);

                if (playlistId == -1) {
                    NamedConfirmDialog dialog = new NamedConfirmDialog(getActivity(), getString(R.string.err_invalid_playlist));
                    dialog.show();
                } else {

                    try {

                        // Adds the tracks still selected in the playlist, so the selection must
                        // survive the trip to the chooser activity.
                        MusicUtils.addSongsToPlaylist(getActivity(), playlistId, playlistName, playlist.getSelectedMusic());

                        analytics.trackAddSongsToPlaylist(playlist.getSelectedCount());

                        // The count in the message is read before clearSelection below, so it
                        // matches the number of tracks just added.
                        ToastUtils.showToast(getActivity(), String.format(getString(R.string.add_result_msg), playlist.getSelectedCount(), playlistName));

                        playlist.clearSelection();
                        adapter.notifyDataSetChanged();
                        views.selectedCountText.setText("0");
                    } catch (Exception exp) {
                        Logger.logException(exp.getMessage(), exp);
                        CallbackConfirmDialog dialog = new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_playlist), null);
                    }
                }

            }
        } else if (requestCode == 11223) {
            // RESULT_OK from the explorer brings the main content view forward; other results
            // leave the screen as it is.
            if (resultCode == Activity.RESULT_OK) {
                ((PTMainAppActivity) getActivity()).showContentView();
            }
        }
    }

    /**
     * Creates the analytics tracker here, before any view exists, because nearly every listener
     * calls it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new NowPlayingTracker(getActivity(), ((PlankToneApplication) getActivity().getApplication()).getTracker());
    }

    /**
     * Inflates with no parent, takes the shared playlist and player, and registers this fragment
     * on both so queue and playback events arrive here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.pt_fragment_nowplaying, null, false);

        playlist = MusicPlaylist.getInstance();
        // If no playlist exists yet, SoundPlayer.getOrCreate is called so the second getInstance
        // call can return one; addListener below would fail on null.
        if (playlist == null) {
            SoundPlayer.getOrCreate(getActivity().getApplicationContext(), ((PlankToneApplication) getActivity().getApplication()).getTracker());
            playlist = MusicPlaylist.getInstance();
        }

        playlist.addListener(this);

        soundPlayer = SoundPlayer.getInstance();
        soundPlayer.addListener(this);

        return rootView;
    }

    /**
     * Unregisters from the shared playlist and player, and clears the selection, which lives in
     * the shared playlist and would otherwise carry over to a later screen.
     */
    @Override
    public void onDestroy() {

        if (playlist != null) {
            playlist.removeListener(this);
            playlist.clearSelection();
        }

        if (soundPlayer != null) {
            soundPlayer.removeListener(this);
        }

        super.onDestroy();
    }


    /**
     * Sends the screen view each resume. After a queue change it forces the adapter to reload for
     * 200 ms, then turns the forced reload off again.
     */
    @Override
    public void onResume() {
        super.onResume();

        analytics.sendScreenView();

        if (needsRefresh) {
            adapter.setForceReload(true);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setForceReload(false);
                }
            }, 200);

            needsRefresh = false;
        }
    }

    /**
     * Makes the tapped track current off the main thread, then on the main thread highlights it,
     * shows the main content and hides the keyboard.
     */
    private class PlayTask extends AsyncTask<Music, Integer, Void> {
        private Music music;

        @Override
        protected Void doInBackground(Music... musics) {

            try {
                // The track is kept in a field so the delayed highlight in onProgressUpdate can
                // read its id.
                music = musics[0];
                playlist.setCurrentMusic(musics[0], true);
                // Progress code 1 means the track was set; -1 means setCurrentMusic threw.
                publishProgress(1);
            } catch (ErrorCodeException exp) {
                Logger.logException(exp.getMessage(), exp);
                publishProgress(-1);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            if (values[0] == -1) {
                CallbackConfirmDialog dialog = new CallbackConfirmDialog(getActivity(),
                        getString(R.string.err_fail_play_music_without_title), null);
            } else if (values[0] == 1) {
                playPending = true;

                // Highlights the played row after 20 ms; the content-view switch below is posted
                // with 10 ms, so it runs first.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            if (music.id != null) {
                                adapter.setSelectedId(music.id);
                            }
                        }
                    }
                }, 20);

                if (playPending) {
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((PTMainAppActivity) getActivity()).showContentView();
                            hideKeyboard(views.searchEditText);
                        }
                    }, 10);
                }

                playPending = false;

                // Tells the playlist to send the current-track event, which reaches
                // onCurrentMusicUpdated on this fragment.
                playlist.notifyCurrentMusic(true);
            }
        }
    }

    /**
     * Removes all selected tracks in passes, reporting progress codes to the UI: -1 to set the
     * bar's maximum, 0 after each pass and -2 when done.
     */
    private class RemoveAllTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Selected count when the task starts; progress is measured against it.
         */
        private int total;
        /**
         * True once any pass reports a removal; it decides whether the current track must be
         * changed and playback stopped.
         */
        private boolean anyRemoved = false;

        @Override
        protected Void doInBackground(Void... params) {

            total = playlist.getSelectedCount();
            if (total > 0) {
                // Sets the progress bar maximum to the starting count before the first pass.
                publishProgress(-1);

                boolean removeResult = false;

                // The loop runs until nothing is selected, so each removeSelectedMusic pass is
                // expected to lower the selected count. A pass changes the lists the adapter reads,
                // so it runs on the main thread, which tells the adapter at once; this thread waits.
                while (playlist.getSelectedCount() > 0) {
                    FutureTask<Boolean> pass = new FutureTask<Boolean>(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            try {
                                return playlist.removeSelectedMusic();
                            } catch (ErrorCodeException exp) {
                                Logger.logException(exp.getMessage(), exp);
                                return false;
                            } finally {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    new Handler(Looper.getMainLooper()).post(pass);
                    try {
                        removeResult = pass.get();
                    } catch (Exception exp) {
                        // Any other failure of the pass ends the task, as it did on this thread.
                        throw new RuntimeException(exp);
                    }

                    if (!anyRemoved) {
                        anyRemoved = removeResult;
                    }

                    publishProgress(0);
                }
            }

            // Sent even when nothing was selected, so the dialog is always dismissed and the list
            // refreshed.
            publishProgress(-2);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            if (values[0] == -1) {
                progressDialog.progressBar.setMax(total);
            } else if (values[0] == -2) {
                progressDialog.dismiss();
                adapter.notifyDataSetChanged();
                playlist.clearSelection();


                // After a removal it moves to the next current track, refreshes it, notifies
                // listeners and stops the player.
                if (anyRemoved) {
                    playlist.advanceCurrentMusic();
                    playlist.refreshCurrent();

                    playlist.notifyListenersUpdated();

                    soundPlayer.stop();
                }

                // Called directly so the empty view, edit-bar state and needsRefresh update the
                // same way as for a listener event.
                onPlaylistChanged(playlist.visibleMusic);
            } else {
                // Progress is the count removed so far: with 10 selected at the start and 4 still
                // selected, the bar shows 6.
                progressDialog.progressBar.setProgress(total - playlist.getSelectedCount());
            }
        }
    }

    /**
     * Sorts the stored queue off the main thread behind a loading dialog, then reloads the
     * playlist on the main thread and redraws.
     */
    private class SortTask extends AsyncTask<SortOrder, Integer, Void> {
        private LoadingDialog dialog;

        @Override
        protected Void doInBackground(SortOrder... sortOrders) {

            // Code 1 shows the loading dialog on the main thread before the sort starts.
            publishProgress(1);

            // The sort is done through MusicUtils against storage; the in-memory queue only
            // changes when loadMusic runs after code 3.
            try {
                if (sortOrders[0] == SortOrder.TITLE_ASC) {

                    analytics.trackSort(getActivity(), getString(R.string.sort_by_title_asc));

                    MusicUtils.sortNowPlayingByTitle(getActivity(), true);
                } else if (sortOrders[0] == SortOrder.TITLE_DESC) {

                    analytics.trackSort(getActivity(), getString(R.string.sort_by_title_desc));

                    MusicUtils.sortNowPlayingByTitle(getActivity(), false);
                } else if (sortOrders[0] == SortOrder.ARTIST_ASC) {

                    analytics.trackSort(getActivity(), getString(R.string.sort_by_artist_asc));

                    MusicUtils.sortNowPlayingByArtist(getActivity(), true);
                } else if (sortOrders[0] == SortOrder.ARTIST_DESC) {

                    analytics.trackSort(getActivity(), getString(R.string.sort_by_artist_desc));

                    MusicUtils.sortNowPlayingByArtist(getActivity(), false);
                } else if (sortOrders[0] == SortOrder.ALBUM_ASC) {

                    analytics.trackSort(getActivity(), getString(R.string.sort_by_album_asc));

                    MusicUtils.sortNowPlayingByAlbum(getActivity(), true);
                } else if (sortOrders[0] == SortOrder.ALBUM_DESC) {

                    analytics.trackSort(getActivity(), getString(R.string.sort_by_album_desc));

                    MusicUtils.sortNowPlayingByAlbum(getActivity(), false);
                } else if (sortOrders[0] == SortOrder.ALBUM_TRACK) {

                    analytics.trackSort(getActivity(), getString(R.string.sort_by_album_track));

                    MusicUtils.sortNowPlayingByAlbumTrack(getActivity());
                }
            } catch (AbatisException exp) {
                Logger.logException(exp.getMessage(), exp);
            }

            publishProgress(3);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            if (values[0] == 1) {
                dialog = new LoadingDialog(getActivity(), getString(R.string.processing));
                dialog.show();
            } else if (values[0] == 3) {
                // The dialog exists here because code 1 is always published before code 3 in the
                // same task.
                dialog.dismiss();

                try {
                    playlist.loadMusic();
                } catch (ErrorCodeException exp) {
                    Logger.logException(exp.getMessage(), exp);
                    CallbackConfirmDialog callbackDialog = new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_sort_nowplaying), null);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The seven orders a SortTask can apply; each one maps to one sort call and one analytics
     * label in doInBackground.
     */
    private enum SortOrder {
        TITLE_ASC,
        TITLE_DESC,
        ALBUM_ASC,
        ALBUM_DESC,
        ARTIST_ASC,
        ARTIST_DESC,
        ALBUM_TRACK
    }
}
