/*
 * Shows the favorite songs in the explorer, with a normal mode and an edit mode. In normal mode,
 * tapping a row queues the list and closes the host activity; a long press switches the adapter
 * into edit mode, where taps toggle selections held in the adapter. After each selection change,
 * updateSelectionUi syncs the count text, the remove button and the select-all check. Removal
 * shows a progress dialog and, 300 ms later, starts RemoveFavoritesTask, which unfavorites the
 * selected songs in the background and drops their rows on the UI thread. The add button opens
 * PTExplorerAddActivity, and the list reloads when that activity returns RESULT_OK.
 */
package com.dalnovan.planktone.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.dialog.Callback;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.screen.ExplorerFavoriteTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.FavoriteMusicAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerFavoriteEditPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.orm.Music;

import java.util.List;

/**
 * お気に入りの一覧を表示する。
 */
public class FavoriteFragment
    extends ExplorerPickerBase {


    /**
     * Besides being the layout root, this view is used to post removal work back onto the UI
     * thread.
     */
    private View contentView;

    private PreferenceStore settings;
    /**
     * Holds the list, the edit bar, the remove button, the select-all check, the count text and
     * the add button that setupListeners wires.
     */
    private ExplorerFavoriteEditPanel viewHolder;
    private FavoriteMusicAdapter adapter;
    /**
     * Assigned when a removal starts; RemoveFavoritesTask sets its maximum and progress and
     * dismisses it, so the task must only run after this field is set.
     */
    private ProgressDialog progressDialog;

    private ExplorerFavoriteTrackListTracker tracker;

    /**
     * The listeners read the adapter field only when they fire, so they can be installed before
     * the adapter is created.
     */
    private void setupList() {
        setupListeners();

        adapter = new FavoriteMusicAdapter(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu view's tag holds the row's Music; a view without a tag is ignored.
                Music music = (Music) v.getTag();
                if(music == null) {
                    return;
                }

                // The cast requires the host to be PTExplorerActivity.
                PTExplorerActivity activity = (PTExplorerActivity) getActivity();
                activity.showMusicMenu(music);
            }
        });

        viewHolder.listView.setAdapter(adapter);

        // リストをセットする。
        refreshList();
    }

    private void finishWithSong(Music music) {
        tracker.trackAddSongsToNowPlaying(adapter.getCount());

        super.addSongsToNowPlaying(adapter.getMusicList(), music);
        getActivity().finish();
    }

    private void setupListeners() {
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header rows from the list position; with two headers, a tap on
                // position 5 maps to adapter index 3.
                int correctedPosition = position - viewHolder.listView.getHeaderViewsCount();
                Music music = adapter.getMusic(correctedPosition);

                // In edit mode a tap only toggles the row's selection; outside edit mode it queues
                // the list and closes the screen.
                if(adapter.isEditMode()) {
                    toggleSongSelection(correctedPosition);
                } else {
                    finishWithSong(music);
                }
            }

        });

        viewHolder.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only enters edit mode; it never leaves it.
                if(!adapter.isEditMode()) {
                    setSelectionMode(true);
                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }

        });

        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected the tap does nothing, so neither the tracker nor the
                // dialog runs.
                if(adapter.getSelectedCount()==0) {
                    return;
                }

                removeSelectedFavorites();
            }

        });


        viewHolder.allCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check view and the edit text both flip between all rows selected and none
                // selected.
                toggleSelectAll();
            }
        });

        viewHolder.editTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });

        viewHolder.addSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), PTExplorerAddActivity.class);
                i.putExtra("from", "FAVORITE");
                // The "from" extra is set to FAVORITE, and request code 11222 is matched in
                // onActivityResult to decide whether to reload.
                startActivityForResult(i, 11222);

            }
        });
    }

    /**
     * 選択アイテムをトグルする。
     * @param position
     */
    private void toggleSongSelection(int position) {
        // The selection is held by the adapter, so the bar is refreshed right after the toggle.
        adapter.toggleSelection(position);

        updateSelectionUi();
    }

    /**
     * Shows the selected count. The remove button is shown only while at least one row is
     * selected, and the check is set only when every row is selected: with 5 rows, 5 selected sets
     * the check, 4 clears it, and 0 also hides the button.
     */
    private void updateSelectionUi() {
        int count = adapter.getSelectedCount();

        viewHolder.selectCountText.setText(String.valueOf(count));

        if(count>0) {
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            if(count == adapter.getCount()) {
                viewHolder.allCheck.setSelected(true);
            } else {
                viewHolder.allCheck.setSelected(false);
            }
        } else {
            viewHolder.removeButton.setVisibility(View.GONE);
            viewHolder.allCheck.setSelected(false);
        }
    }

    private void toggleSelectAll() {
        // Decides from the check's state, which updateSelectionUi keeps in line with the count;
        // with 3 of 5 selected the check is clear, so a tap selects all 5.
        if(viewHolder.allCheck.isSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }

        updateSelectionUi();
    }

    /**
     * Reports the count and shows the dialog right away, while the task starts later through a
     * post on the content view; building the task there, on the UI thread, takes its copy of the
     * selection.
     */
    private void removeSelectedFavorites() {
        if(adapter.getSelectedCount()<=0) {
            return;
        }

        try {
            tracker.trackUnfavorite(adapter.getSelectedCount());

            progressDialog = new ProgressDialog(getActivity(), getString(R.string.processing));
            progressDialog.show();

            contentView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    new RemoveFavoritesTask().execute();

                }
            }, 300);

        } catch (Exception e) {

            Logger.logException(e.getMessage(), e);
            new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_remove_favorite), null);
        }


    }

    /**
     * Replaces the adapter's list with all favorites from the database; if the load fails,
     * confirming the dialog finishes the host activity.
     */
    @Override
    public void refreshList() {

        try {
            List<Music> musicList = MusicUtils.getFavoriteMusic(getContext());
            adapter.setMusicList(musicList);

        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);

            new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_load_favorite_list), new Callback() {
                @Override
                public void onComplete() {
                    getActivity().finish();
                }
            });

        }

    }

    /**
     * Drops the row and refreshes the bar at once, then clears the favorite flag in a runnable
     * posted to the UI thread; if that write fails, the list is reloaded so it matches the
     * database again.
     */
    public void removeFavorite(final Music music) {
        adapter.removeMusic(music);

        updateSelectionUi();

        contentView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    MusicUtils.setMusicFavorite(getContext(), music, false);
                } catch (AbatisException e) {
                    Logger.logException(e.getMessage(), e);

                    new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_remove_song_from_playlist), null);

                    //エラーが出たので、フィルター済みのリストを最新化
                    refreshList();
                }
            }

        });

    }


    /* ------ Search ------ */
    @Override
    public void filterList(String searchText) {
        adapter.filter(searchText);

        // The row count can change here, so the bar is refreshed: if 3 rows are left and all 3 are
        // selected, the check is now set.
        updateSelectionUi();
    }


    /** 選択モード/通常モードの切り替え */
    public void setSelectionMode(boolean selectionMode) {
        // Shows the edit bar only in selection mode and recounts, so the remove button and the
        // check match the adapter.
        adapter.setEditMode(selectionMode);

        viewHolder.editLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        updateSelectionUi();

    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    public boolean isSelectionMode() {
        return adapter.isEditMode();
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }

    /* ------ Lifecycle ------ */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it exists before onResume calls sendScreenView.
        tracker = new ExplorerFavoriteTrackListTracker(
                getActivity(),
                ((PlankToneApplication) getActivity().getApplication()).getTracker());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.pt_explorer_favorite, null, false);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new PreferenceStore(getContext());
        viewHolder = new ExplorerFavoriteEditPanel(getActivity(), contentView,
                settings.getCurrentTheme(), settings.getCurrentThemePackage());

        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.sendScreenView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11222 ending with RESULT_OK reloads; a cancelled add screen leaves the list
        // as it is.
        if(requestCode == 11222) {
            if(resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        }
    }

    /**
     * Removes the selected favorites in rounds until none remain. Progress code -1 sets the bar's
     * maximum, -2 finishes, and any other value advances the bar. The worker reads only the copy
     * of the selection taken when the task is built on the UI thread; the rows leave the adapter
     * on the UI thread, in onProgressUpdate.
     */
    private class RemoveFavoritesTask
            extends AsyncTask<Void, Integer, Void> {

        private final List<Music> selectedTracks = adapter.getSelectedMusic();
        /**
         * Written by doInBackground before any progress is published, and read in onProgressUpdate
         * for the bar's maximum and progress.
         */
        private int selectedCount;
        /**
         * Set if any round fails, so the final update reloads the list from the database.
         */
        private boolean failed;

        @Override
        protected Void doInBackground(Void... voids) {
            selectedCount = selectedTracks.size();

            if(selectedCount > 0) {
                // Published before any round, so the bar's maximum is set before it first
                // advances.
                publishProgress(-1);

                // Rounds of at most 101 in title order, the rows that removeSelected takes off the
                // list for each round. An unfavorite failure is logged, and the list is reloaded at
                // the end.
                for(int start = 0; start < selectedCount; start += 101) {

                    try {
                        // With 250 selected, the rounds cover indexes 0 to 100, 101 to 201 and 202
                        // to 249, so the sizes are 101, 101 and 48.
                        List<Music> removeTracks = selectedTracks.subList(start, Math.min(start + 101, selectedCount));
                        MusicUtils.setMusicUnfavorite(getContext(), removeTracks);
                    } catch (AbatisException e) {
                        Logger.logException(e.getMessage(), e);
                        failed = true;
                    }

                    // Published even after a failed round, so that round's rows still leave the
                    // list; the reload at the end brings back any that are still favorites.
                    publishProgress(0);
                }
            }

            // Always published, even with nothing selected, so the dialog is always dismissed.
            publishProgress(-2);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(values[0] == -1) {
                progressDialog.progressBar.setMax(selectedCount);
            } else if(values[0] == -2) {
                progressDialog.dismiss();
                adapter.notifyDataSetChanged();
                adapter.clearSelection();

                // プレイリスト音源も更新する。
                MusicPlaylist musicPlaylist = MusicPlaylist.getInstance();
                // If there is no playlist instance, the reload is skipped, and a reload failure is
                // only logged.
                if(musicPlaylist != null) {
                    try {
                        musicPlaylist.loadMusic();
                    } catch (ErrorCodeException e) {
                        Logger.logException(e.getMessage(), e);
                    }
                }
                if(failed) {
                    // Reloads from the database so that rows whose unfavorite failed come back.
                    refreshList();
                }

                updateSelectionUi();
            } else {
                adapter.removeSelected();
                adapter.notifyDataSetChanged();
                // Progress is the original count minus what is still selected; with 250 selected,
                // the first round leaves 149, so the bar shows 101.
                progressDialog.progressBar.setProgress(selectedCount - adapter.getSelectedCount());

            }
        }

    }
}
