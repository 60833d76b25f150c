/*
 * Lists every song for the add-music flow; each tap toggles that song's selection through the host
 * add activity and redraws the rows. onCreate builds the tracker, and onCreateView inflates the
 * layout into contentView. onActivityCreated builds a themed panel around contentView and calls
 * setupAdapter, which wires taps, creates the activity-backed adapter and loads the songs. On
 * resume it turns on the activity's select-all mode. Selection state is held through the activity,
 * not in this fragment.
 */
package com.dalnovan.planktone.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.dialog.Callback;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.screen.ExplorerAllSongTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.ExplorerAddMusicAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerSongListPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class AllSongPickerFragment extends ExplorerMusicPicker {
    private ExplorerAddMusicAdapter adapter;
    private PreferenceStore settings;
    private ExplorerSongListPanel allSongView;
    private ExplorerAllSongTrackListTracker tracker;

    private void setupAdapter() {
        // The tap listener reads the adapter field only when a tap happens, so it can be set
        // before the adapter is created.
        setupItemClick();
        // The adapter takes the host activity, so the host must be a PTExplorerAddActivity.
        adapter = new ExplorerAddMusicAdapter((PTExplorerAddActivity) getActivity());
        allSongView.listView.setAdapter(adapter);
        refreshList();
    }

    private void setupItemClick() {
        allSongView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the adapter index.
                Music item = adapter.getMusic(position);
                toggleSelection(item);
                // Calling notifyDataSetChanged makes the list redraw its rows, so the toggled
                // song's new state shows at once.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public boolean toggleSelection(Music music) {
        // Hands the toggle to the host activity and returns its result.
        return ((PTExplorerAddActivity) getActivity()).toggleSelection(music);
    }

    @Override
    public void refreshList() {
        try {
            // Loads every song in the library.
            List<Music> musicList = MusicUtils.getAllMusic(getContext());
            adapter.setMusicList(musicList);
        } catch (AbatisException e) {
            // When the load fails, the exception is logged and a confirm dialog is built whose
            // callback finishes the host activity.
            Logger.logException(e.getMessage(), e);
            new CallbackConfirmDialog(getActivity(),
                    getString(R.string.err_fail_to_load_allsong), new Callback() {
                @Override
                public void onComplete() {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void filterList(String keyword) {
        adapter.filterMusic(keyword);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Returns the adapter's whole current list.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only asks the list to redraw; clearing any stored selection is left to the caller.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }

    @Override
    public void trackAddSongsToNowPlaying(int position) {
        tracker.trackAddSongsToNowPlaying(position);
    }

    @Override
    public void trackSetFavorite(int position) {
        tracker.trackSetFavorite(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in contentView, which onActivityCreated hands to the panel.
        contentView = inflater.inflate(R.layout.pt_explorer_allsong, null, false);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlankToneApplication application = (PlankToneApplication) getActivity().getApplication();
        // The application object must be a PlankToneApplication for the tracker to be built.
        tracker = new ExplorerAllSongTrackListTracker(getActivity(), application.getTracker());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new PreferenceStore(getContext());
        // contentView must already be set by onCreateView.
        allSongView = new ExplorerSongListPanel(getActivity(), contentView, settings.getCurrentTheme(), settings.getCurrentThemePackage());
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.sendScreenView();
        PTExplorerAddActivity activity = (PTExplorerAddActivity) getActivity();
        // The null check skips the mode update when the fragment has no activity.
        if(activity != null) {
            activity.setSelectAllMode(true, getString(R.string.select_all));
        }
    }

    /**
     * Holds the layout inflated in onCreateView until onActivityCreated wraps it in the panel.
     */
    private View contentView;
}
