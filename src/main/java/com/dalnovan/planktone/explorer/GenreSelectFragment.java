/*
 * Lists every genre for the add-songs flow. Tapping a genre asks the host PTExplorerAddActivity to
 * show GenreDetailSelectFragment, where the songs are toggled. onActivityCreated builds the themed
 * panel around the root_view child, attaches the adapter, sets the tap handler and then loads the
 * genres. Load errors are only logged. On resume the host's select-all mode is turned off and the
 * choose-genre label is set. The track methods forward positions to this screen's tracker.
 */
package com.dalnovan.planktone.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.screen.ExplorerGenreListTracker;
import com.dalnovan.planktone.explorer.adapter.GenreAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerGenreListPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Genre;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class GenreSelectFragment extends ExplorerMusicPicker {

    private ExplorerGenreListPanel genreView;
    private GenreAdapter adapter;
    private PreferenceStore settings;
    private ExplorerGenreListTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be a PlankToneApplication for the shared tracker.
        tracker = new ExplorerGenreListTracker(getActivity(), ((PlankToneApplication)getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited rootView field for use by the base class.
        rootView = inflater.inflate(R.layout.pt_explorer_genre, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new PreferenceStore(getContext());
        // The panel binds to the root_view child, styled with the theme stored in preferences.
        genreView = new ExplorerGenreListPanel(getActivity(), findViewById(R.id.root_view), settings.getCurrentTheme(),
                settings.getCurrentThemePackage());

        adapter = new GenreAdapter();
        genreView.listView.setAdapter(adapter);
        setItemClickListener();
        // Genres load after the adapter is attached, so setGenreList fills the adapter the list is
        // showing.
        refreshList();
    }

    private void setItemClickListener() {
        genreView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The genre name is the only value handed on. The host must be a
                // PTExplorerAddActivity, whose showFragment displays the detail screen.
                GenreDetailSelectFragment fragment = GenreDetailSelectFragment.newInstance(adapter.getGenre(position).genre);
                ((PTExplorerAddActivity) getActivity()).showFragment(fragment);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // The query uses the application context, not the activity.
            List<Genre> genreList = MusicUtils.getAllGenres(getActivity().getApplicationContext());
            adapter.setGenreList(genreList);
        } catch (AbatisException e) {
            // On failure the error is logged and the adapter's previous list is kept.
            Logger.logException(e.getMessage(), e);
        }
    }

    @Override
    public void filterList(String keyword) {
        adapter.filter(keyword);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Delegates to the genre adapter's getMusicList.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only redraws the genre rows.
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

        // The cast of a null activity is allowed, so the null check below covers a detached
        // fragment.
        PTExplorerAddActivity activity = ((PTExplorerAddActivity) getActivity());
        if (activity != null) {
            // false turns select-all off and sets the choose-genre label, because this screen
            // lists genres, not songs.
            activity.setSelectAllMode(false, getString(R.string.choose_genre));
        }
    }
}
