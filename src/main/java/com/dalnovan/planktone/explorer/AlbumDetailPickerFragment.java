/*
 * Lists one album's songs for picking: each tap toggles that song's selection through the host add
 * activity, and the row redraws to show the change. newInstance stores the album name and path in
 * the arguments, and onCreate reads them and builds the tracker. onActivityCreated wraps the
 * inflated rootView in a themed panel and calls setupAdapter, which loads the songs and wires the
 * taps. Selection is kept through the activity, which the adapter also receives, so this fragment
 * stores no selection itself. On resume it turns on the activity's select-all mode with the
 * select-all label.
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
import com.dalnovan.planktone.analytics.screen.ExplorerAlbumTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.ExplorerAddMusicAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerAlbumSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class AlbumDetailPickerFragment extends ExplorerMusicPicker {
    private String albumPath;
    private String albumName;
    private ExplorerAddMusicAdapter adapter;
    private PreferenceStore settings;
    private ExplorerAlbumSongsPanel albumDetailView;
    private ExplorerAlbumTrackListTracker tracker;

    /**
     * The values travel in the fragment's arguments, which a fragment rebuilt by the system keeps;
     * onCreate reads them back.
     */
    public static AlbumDetailPickerFragment newInstance(String albumName, String albumPath) {
        // The album name and path go into the arguments, which Android keeps when it rebuilds the
        // fragment; onCreate reads them back.
        AlbumDetailPickerFragment f = new AlbumDetailPickerFragment();
        Bundle args = new Bundle();
        args.putString("albumName", albumName);
        args.putString("albumPath", albumPath);
        f.setArguments(args);
        return f;
    }

    /**
     * The adapter is built around the host activity, so the host must be a PTExplorerAddActivity.
     * It is attached and filled before the tap listener is set.
     */
    private void setupAdapter() {
        adapter = new ExplorerAddMusicAdapter((PTExplorerAddActivity) getActivity());
        albumDetailView.listView.setAdapter(adapter);
        refreshList();
        setupItemClick();
    }

    private void setupItemClick() {
        albumDetailView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the adapter index.
                Music item = adapter.getMusic(position);
                toggleSelection(item);
                // Calling notifyDataSetChanged makes the list redraw its rows, so the toggled
                // song's selected state shows at once.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hands the toggle to the host activity and returns its result; the activity must be a
     * PTExplorerAddActivity.
     */
    public boolean toggleSelection(Music music) {
        return ((PTExplorerAddActivity) getActivity()).toggleSelection(music);
    }

    @Override
    public void refreshList() {
        try {
            // Songs are looked up by album name only.
            List<Music> musicList = MusicUtils.getAlbumMusic(getContext(), albumName);
            adapter.setMusicList(musicList);
        } catch (AbatisException e) {
            // When the load fails, the exception is logged and a confirm dialog is built whose
            // callback finishes the host activity.
            Logger.logException(e.getMessage(), e);
            new CallbackConfirmDialog(getActivity(),
                    getString(R.string.err_fail_to_load_artist_detail), new Callback() {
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
        // Returns the adapter's whole current song list rather than a filtered subset of chosen
        // songs.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only asks the list to redraw; clearing any stored selection is left to whoever calls
        // this.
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
        // Inflated with no parent into rootView, which onActivityCreated hands to the panel.
        rootView = inflater.inflate(R.layout.pt_explorer_album_detail, null, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values come from the arguments set in newInstance.
        albumName = getArguments().getString("albumName");
        albumPath = getArguments().getString("albumPath");
        PlankToneApplication application = (PlankToneApplication) getActivity().getApplication();
        tracker = new ExplorerAlbumTrackListTracker(getActivity(), application.getTracker());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = new PreferenceStore(getContext());
        // Theme values from stored preferences style the panel whose listView setupAdapter fills.
        albumDetailView = new ExplorerAlbumSongsPanel(getActivity(), rootView, settings.getCurrentTheme(), settings.getCurrentThemePackage());
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.sendScreenView();
        PTExplorerAddActivity activity = (PTExplorerAddActivity) getActivity();
        // The fragment may already be detached when it resumes; the null check skips the mode
        // update in that case.
        if(activity != null) {
            activity.setSelectAllMode(true, getString(R.string.select_all));
        }
    }
}
