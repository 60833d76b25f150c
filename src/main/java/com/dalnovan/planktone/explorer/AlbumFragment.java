/*
 * Shows every album in a grid; tapping one swaps in an AlbumDetailFragment for that album through
 * the host explorer activity. onCreate builds the tracker, and onCreateView inflates the layout
 * into rootView. onActivityCreated builds a themed grid panel from the root_view view, attaches
 * the adapter, wires taps and loads the albums, in that order. refreshList can run again later to
 * reload the grid.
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
import com.dalnovan.planktone.analytics.screen.ExplorerAlbumListTracker;
import com.dalnovan.planktone.explorer.adapter.AlbumListAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerGridPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Album;

import java.util.List;

public class AlbumFragment extends ExplorerPickerBase {
    private PreferenceStore settings;
    private ExplorerGridPanel pageView;
    private AlbumListAdapter adapter;
    private ExplorerAlbumListTracker tracker;

    private void setupItemClick() {
        pageView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the album at the tapped grid position. Its name and path become the
                // arguments of the detail fragment.
                Album album = adapter.getAlbum(position);
                AlbumDetailFragment albumFragment = AlbumDetailFragment.newInstance(album.album, album.path);
                ((PTExplorerActivity) getActivity()).replaceFragment(albumFragment);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // If the load fails, the exception is only logged and the grid keeps its previous
            // contents; for the first load that means an empty grid.
            List<Album> albumList = MusicUtils.getAllAlbums(getContext());
            adapter.setAlbums(albumList);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    @Override
    public void filterList(String keyword) {
        // Filtering is left to the adapter.
        adapter.filterAlbums(keyword);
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
        // Inflated with no parent into rootView, which the base class's findViewById is expected
        // to search.
        rootView = inflater.inflate(R.layout.pt_explorer_album, null, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlankToneApplication application = (PlankToneApplication) getActivity().getApplication();
        tracker = new ExplorerAlbumListTracker(getActivity(), application.getTracker());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = new PreferenceStore(getContext());
        // The panel wraps the root_view view found in the inflated layout and is styled with the
        // stored theme.
        pageView = new ExplorerGridPanel(getActivity(), findViewById(R.id.root_view), settings.getCurrentTheme(), settings.getCurrentThemePackage());

        adapter = new AlbumListAdapter();
        pageView.gridView.setAdapter(adapter);
        setupItemClick();
        // The adapter is already attached, so setting its albums here fills the visible grid.
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on every resume.
        tracker.sendScreenView();
    }
}
