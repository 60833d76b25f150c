/*
 * Lists the songs of one genre for multi-selection in PTExplorerAddActivity. A tap toggles the
 * song through the host and redraws the rows. The genre name comes from the arguments in onCreate.
 * onActivityCreated builds the themed panel, and setupAdapter attaches the adapter, loads songs by
 * genre and then installs the tap handler. The selection is held by the host, which the adapter
 * also receives. Resuming switches the host to select-all mode, and the track methods forward
 * positions to this screen's tracker.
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
import com.dalnovan.planktone.analytics.screen.ExplorerGenreTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.ExplorerAddMusicAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerGenreSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class GenreDetailSelectFragment extends ExplorerMusicPicker {

    private String genreName;

    private View contentView;
    private ExplorerGenreSongsPanel genreDetailView;
    private ExplorerAddMusicAdapter adapter;
    private PreferenceStore settings;
    private ExplorerGenreTrackListTracker tracker;

    public static GenreDetailSelectFragment newInstance(String name) {
        GenreDetailSelectFragment fragment = new GenreDetailSelectFragment();
        Bundle args = new Bundle();
        // The name is stored under the key onCreate reads back, so it survives recreation.
        args.putString("genreName", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genreName = getArguments().getString("genreName");
        // The cast requires a PlankToneApplication, which provides the shared tracker.
        tracker = new ExplorerGenreTrackListTracker(getActivity(), ((PlankToneApplication)getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and kept in contentView until the panel is built.
        contentView = inflater.inflate(R.layout.pt_explorer_genre_detail, null, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The theme comes from stored preferences and is applied once, when the panel is built.
        settings = new PreferenceStore(getContext());
        genreDetailView = new ExplorerGenreSongsPanel(getActivity(), contentView, settings.getCurrentTheme(),
                settings.getCurrentThemePackage());
        setupAdapter();
    }

    private void setupAdapter() {
        // The host must be PTExplorerAddActivity, or this cast throws ClassCastException.
        adapter = new ExplorerAddMusicAdapter((PTExplorerAddActivity) getActivity());
        genreDetailView.listView.setAdapter(adapter);

        // Songs load after setAdapter, so refreshList writes into the attached adapter.
        refreshList();
        setItemClickListener();
    }

    private void setItemClickListener() {
        genreDetailView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Music selectedMusic = adapter.getMusic(position);
                // The toggle is delegated to the host activity, and its boolean result is
                // discarded here.
                toggleSelection(selectedMusic);
                // Redraws the rows so the toggled song shows the host's new state immediately.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // The query uses only the genre name from the arguments.
            List<Music> foundSongs = MusicUtils.getGenreMusic(getContext(), genreName);
            adapter.setMusicList(foundSongs);
        } catch (AbatisException e) {
            // The failure is logged, the old list stays, and the dialog's completion callback
            // finishes the host activity.
            Logger.logException(e.getMessage(), e);
            new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_load_genre_detail),
                    new Callback() {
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

    public boolean toggleSelection(Music music) {
        // The selection state lives in the host. This method only returns the host's result.
        return ((PTExplorerAddActivity) getActivity()).toggleSelection(music);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Returns the adapter's list as a whole rather than reading the host's selection.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only refreshes views. The host's selection decides what each row shows afterwards.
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
    public void onResume() {
        super.onResume();

        tracker.sendScreenView();

        // getActivity() is null when the fragment is detached. Casting null does not throw, so the
        // following check is enough.
        PTExplorerAddActivity activity = ((PTExplorerAddActivity) getActivity());
        if (activity != null) {
            // true with the select-all label turns on select-all mode in the host for this song
            // list.
            activity.setSelectAllMode(true, getString(R.string.select_all));
        }
    }
}
