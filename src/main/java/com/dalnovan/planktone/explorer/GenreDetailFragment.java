/*
 * Lists the songs of one genre. Tapping a song queues the whole list in now playing, starting from
 * that song, and closes the host activity. The genre name travels in the arguments bundle to
 * onCreate. onActivityCreated wraps the view from onCreateView in a themed panel, and setupAdapter
 * then attaches the adapter, loads the songs and only afterwards installs the tap handler. A row's
 * menu button opens the host's song menu. A failed query builds a dialog that ends the activity.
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
import com.dalnovan.planktone.explorer.adapter.MusicListAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerGenreSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class GenreDetailFragment extends ExplorerPickerBase {

    private String genreName;

    private View contentView;
    private ExplorerGenreSongsPanel genreDetailView;
    private MusicListAdapter adapter;
    private PreferenceStore settings;
    private ExplorerGenreTrackListTracker tracker;

    public static GenreDetailFragment newInstance(String name) {
        GenreDetailFragment fragment = new GenreDetailFragment();
        Bundle args = new Bundle();
        // The single key written here is the one onCreate reads back.
        args.putString("genreName", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genreName = getArguments().getString("genreName");
        // The application must be a PlankToneApplication, since its shared tracker backs this
        // screen's tracker.
        tracker = new ExplorerGenreTrackListTracker(getActivity(), ((PlankToneApplication)getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and held until onActivityCreated builds the panel
        // around it.
        contentView = inflater.inflate(R.layout.pt_explorer_genre_detail, null, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so contentView is already set when the panel binds to it.
        settings = new PreferenceStore(getContext());
        genreDetailView = new ExplorerGenreSongsPanel(getActivity(), contentView, settings.getCurrentTheme(),
                settings.getCurrentThemePackage());
        setupAdapter();
    }

    private void finishWithMusic(Music selectedMusic) {
        // The count recorded is the adapter's size, not the tapped row. For example, 20 songs with
        // the fifth tapped records 20.
        tracker.trackAddSongsToNowPlaying(adapter.getCount());
        // The full list and the tapped song go to the inherited addSongsToNowPlaying before the
        // activity closes.
        addSongsToNowPlaying(adapter.getMusicList(), selectedMusic);
        getActivity().finish();
    }

    private void setupAdapter() {
        adapter = new MusicListAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag must hold an Integer row position, and the host must be a
                // PTExplorerActivity.
                int position = (int) v.getTag();
                ((PTExplorerActivity) getActivity()).showMusicMenu(adapter.getMusic(position));
            }
        });
        genreDetailView.listView.setAdapter(adapter);

        // The list loads before the tap handler is set. The adapter is already attached, so the
        // songs go straight into it.
        refreshList();
        setItemClickListener();
    }

    private void setItemClickListener() {
        genreDetailView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list header rows shift the adapter position
                position = position - genreDetailView.listView.getHeaderViewsCount();
                // One header row means a tap on position 1 reads adapter index 0, the first song.
                Music selectedMusic = adapter.getMusic(position);
                finishWithMusic(selectedMusic);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // Songs are matched by the genre name taken from the arguments.
            List<Music> foundSongs = MusicUtils.getGenreMusic(getContext(), genreName);
            adapter.setMusicList(foundSongs);
        } catch (AbatisException e) {
            // The error is logged and the adapter keeps its old list. The dialog's completion
            // callback finishes the host activity.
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

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on every resume.
        tracker.sendScreenView();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        // Positions from the base class are forwarded unchanged to the tracker.
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }
}
