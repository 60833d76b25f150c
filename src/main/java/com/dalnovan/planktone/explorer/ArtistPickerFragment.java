/*
 * Lists every artist for the add-music flow; tapping one opens an ArtistDetailAddFragment for that
 * artist through the host add activity's showFragment. onCreate builds the tracker, and
 * onCreateView inflates the layout into rootView. onActivityCreated builds a themed list panel,
 * attaches the adapter, wires taps and loads the artists, in that order. On resume it turns
 * select-all mode off and sets the choose-artist label, since artists are opened here rather than
 * selected.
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
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Artist;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class ArtistPickerFragment extends ExplorerMusicPicker {
    private PreferenceStore settings;
    private ExplorerArtistListPanel artistListView;
    private ArtistListAdapter adapter;
    private ExplorerArtistListTracker tracker;

    private void setupItemClick() {
        artistListView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped artist's name is passed to the add-flow detail fragment.
                ArtistDetailAddFragment artistFragment = ArtistDetailAddFragment.newInstance(adapter.getArtist(position).artist);
                ((PTExplorerAddActivity) getActivity()).showFragment(artistFragment);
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
        adapter.filterArtists(keyword);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Returns whatever music list the artist adapter reports; no songs are toggled on this
        // screen.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only redraws the list; this screen keeps no selection of its own.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = new PreferenceStore(getContext());
        // The panel wraps the root_view view found in rootView, so onCreateView must have run
        // first, as the fragment lifecycle ensures.
        artistListView = new ExplorerArtistListPanel(getActivity(), findViewById(R.id.root_view), settings.getCurrentTheme(), settings.getCurrentThemePackage());

        adapter = new ArtistListAdapter();
        artistListView.listView.setAdapter(adapter);
        setupItemClick();
        // The adapter is already attached, so the loaded artists appear straight away.
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent into rootView, the view that findViewById searches.
        rootView = inflater.inflate(R.layout.pt_explorer_artist, null, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlankToneApplication application = (PlankToneApplication) getActivity().getApplication();
        // The application object must be a PlankToneApplication, since its shared tracker feeds
        // this screen's tracker.
        tracker = new ExplorerArtistListTracker(getActivity(), application.getTracker());
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.sendScreenView();
        PTExplorerAddActivity activity = (PTExplorerAddActivity) getActivity();
        // The null check skips the label update when the fragment has no activity.
        if(activity != null) {
            activity.setSelectAllMode(false, getString(R.string.choose_artist));
        }
    }
}
