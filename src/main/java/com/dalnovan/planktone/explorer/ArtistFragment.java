/*
 * Lists every artist; tapping one swaps in an ArtistDetailFragment for that artist through the
 * host explorer activity. onCreate builds the tracker, and onCreateView inflates the layout into
 * rootView. onActivityCreated builds a themed list panel from the root_view view, attaches the
 * adapter, wires taps and loads the artists, in that order. refreshList can run again later to
 * reload the list.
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
import com.dalnovan.planktone.analytics.screen.ExplorerArtistListTracker;
import com.dalnovan.planktone.explorer.adapter.ArtistListAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerArtistListPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Artist;

import java.util.List;

public class ArtistFragment extends ExplorerPickerBase {
    private PreferenceStore settings;
    private ExplorerArtistListPanel artistListView;
    private ArtistListAdapter adapter;
    private ExplorerArtistListTracker tracker;

    private void setupItemClick() {
        artistListView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped artist's name is passed on; the detail fragment works from that
                // name alone.
                ArtistDetailFragment artistFragment = ArtistDetailFragment.newInstance(adapter.getArtist(position).artist);
                ((PTExplorerActivity) getActivity()).replaceFragment(artistFragment);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // If the load fails, the exception is only logged and the list keeps its previous
            // contents.
            List<Artist> artistList = MusicUtils.getAllArtists(getContext());
            adapter.setArtists(artistList);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    @Override
    public void filterList(String keyword) {
        // Filtering is left to the adapter.
        adapter.filterArtists(keyword);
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
        // Inflated with no parent into rootView, which findViewById searches in onActivityCreated.
        rootView = inflater.inflate(R.layout.pt_explorer_artist, null, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlankToneApplication application = (PlankToneApplication) getActivity().getApplication();
        tracker = new ExplorerArtistListTracker(getActivity(), application.getTracker());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = new PreferenceStore(getContext());
        // The panel wraps the root_view view and is styled with the stored theme and theme
        // package.
        artistListView = new ExplorerArtistListPanel(getActivity(), findViewById(R.id.root_view), settings.getCurrentTheme(), settings.getCurrentThemePackage());

        adapter = new ArtistListAdapter();
        artistListView.listView.setAdapter(adapter);
        setupItemClick();
        // The adapter is already attached, so the loaded artists appear straight away.
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on every resume.
        tracker.sendScreenView();
    }
}
