/*
 * Lists every genre in the library. Tapping one replaces this screen in PTExplorerActivity with
 * GenreDetailFragment for that genre. onActivityCreated builds the themed panel around the
 * root_view child of the inflated layout, attaches the adapter, installs the tap handler and then
 * loads the genres. Filtering is handed to the adapter, and load errors are only logged, leaving
 * the list as it was.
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
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Genre;

import java.util.List;

public class GenreFragment extends ExplorerPickerBase {

    private ExplorerGenreListPanel genreView;
    private GenreAdapter adapter;
    private PreferenceStore settings;
    private ExplorerGenreListTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be a PlankToneApplication, since its shared tracker backs this
        // screen's tracker.
        tracker = new ExplorerGenreListTracker(getActivity(), ((PlankToneApplication)getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored in the inherited rootView field rather than in a field of
        // this class.
        rootView = inflater.inflate(R.layout.pt_explorer_genre, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = new PreferenceStore(getContext());
        // The panel is bound to the view with id root_view, found through the inherited
        // findViewById.
        genreView = new ExplorerGenreListPanel(getActivity(), findViewById(R.id.root_view), settings.getCurrentTheme(),
                settings.getCurrentThemePackage());
        adapter = new GenreAdapter();
        genreView.listView.setAdapter(adapter);
        setItemClickListener();
        refreshList();
    }

    private void setItemClickListener() {
        genreView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the genre's name is passed on, and the detail screen queries its songs
                // again by that name.
                GenreDetailFragment fragment = GenreDetailFragment.newInstance(adapter.getGenre(position).genre);
                ((PTExplorerActivity) getActivity()).replaceFragment(fragment);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // The query uses the application context, so it does not hold on to the activity.
            List<Genre> genreList = MusicUtils.getAllGenres(getActivity().getApplicationContext());
            adapter.setGenreList(genreList);
        } catch (AbatisException e) {
            // No dialog is shown. The adapter keeps whatever list it had, which is empty on the
            // first load.
            Logger.logException(e.getMessage(), e);
        }
    }

    @Override
    public void filterList(String keyword) {
        adapter.filter(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on every resume.
        tracker.sendScreenView();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        // Positions from the base class go unchanged to this screen's tracker.
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }
}
