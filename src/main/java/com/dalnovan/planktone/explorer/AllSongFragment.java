/*
 * Lists every song in the library; tapping a row queues the whole list into now playing from that
 * song and closes the host activity. onCreate builds the tracker, and onCreateView inflates the
 * layout into contentView. onActivityCreated builds a themed song-list panel around contentView
 * and calls setupAdapter, which wires taps, creates the adapter and loads the songs. A failed load
 * logs the error and builds a dialog that finishes the activity.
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
import com.dalnovan.planktone.explorer.adapter.MusicListAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerSongListPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class AllSongFragment extends ExplorerPickerBase {
    private MusicListAdapter adapter;
    private PreferenceStore settings;
    private ExplorerSongListPanel allSongView;
    /**
     * Holds the inflated layout from onCreateView until onActivityCreated builds the panel around
     * it.
     */
    private View contentView;
    private ExplorerAllSongTrackListTracker tracker;

    /**
     * Logs the adapter's current song count, queues the whole adapter list from the chosen song
     * through the base class, then finishes the host activity.
     */
    private void onSongChosen(Music chosenMusic) {
        tracker.trackAddSongsToNowPlaying(adapter.getCount());
        super.addSongsToNowPlaying(adapter.getMusicList(), chosenMusic);
        getActivity().finish();
    }

    private void setupAdapter() {
        // The tap listener can be set before the adapter exists, because it reads the adapter
        // field only when a tap happens.
        setupItemClick();
        adapter = new MusicListAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's tag must hold an Integer adapter index; that song's menu opens
                // in the explorer activity.
                int tag = (Integer) v.getTag();
                Music music = adapter.getMusic(tag);
                ((PTExplorerActivity) getActivity()).showMusicMenu(music);
            }
        });

        allSongView.listView.setAdapter(adapter);
        // Runs after the adapter is attached, so the loaded songs appear in the list straight
        // away.
        refreshList();
    }

    private void setupItemClick() {
        allSongView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the adapter index.
                Music item = adapter.getMusic(position);
                onSongChosen(item);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // Loads every song in the library, with no album or artist filter.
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
        // Filtering is left to the adapter, which exists only after onActivityCreated.
        adapter.filterMusic(keyword);
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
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
        // The application object must be a PlankToneApplication, since its shared tracker feeds
        // this screen's tracker.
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
        // A screen view is sent on every resume.
        tracker.sendScreenView();
    }
}
