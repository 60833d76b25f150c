/*
 * Shows every album in a grid for the add-music flow; tapping one opens an
 * AlbumDetailPickerFragment for it through the host add activity's showFragment. onCreate builds
 * the tracker, and onCreateView inflates the layout into rootView. onActivityCreated builds a
 * themed grid panel, attaches the adapter, wires taps and loads the albums, in that order. On
 * resume it turns the activity's select-all mode off and sets the choose-album label, since albums
 * are opened here rather than selected. The selection methods required by the picker base act only
 * on the adapter.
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
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Album;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class AlbumPickerFragment extends ExplorerMusicPicker {
    private PreferenceStore settings;
    private ExplorerGridPanel pageView;
    private AlbumListAdapter adapter;
    private ExplorerAlbumListTracker tracker;

    private void setupItemClick() {
        pageView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped album's name and path become the detail picker's arguments; that
                // picker sets select-all mode back on when it resumes.
                Album album = adapter.getAlbum(position);
                AlbumDetailPickerFragment albumFragment = AlbumDetailPickerFragment.newInstance(album.album, album.path);
                ((PTExplorerAddActivity) getActivity()).showFragment(albumFragment);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // If the load fails, the exception is only logged and the grid keeps its previous
            // contents.
            List<Album> albumList = MusicUtils.getAllAlbums(getContext());
            adapter.setAlbums(albumList);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    @Override
    public void filterList(String keyword) {
        adapter.filterAlbums(keyword);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Returns whatever music list the album adapter reports; no songs are toggled on this
        // screen.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only redraws the grid; this screen keeps no selection of its own.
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
        // Inflated with no parent into rootView, which is what findViewById searches in
        // onActivityCreated.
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
        // The panel wraps the root_view view and is styled with the stored theme and theme
        // package.
        pageView = new ExplorerGridPanel(getActivity(), findViewById(R.id.root_view), settings.getCurrentTheme(), settings.getCurrentThemePackage());

        adapter = new AlbumListAdapter();
        pageView.gridView.setAdapter(adapter);
        setupItemClick();
        // The adapter is already attached, so the loaded albums appear straight away.
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.sendScreenView();
        PTExplorerAddActivity activity = (PTExplorerAddActivity) getActivity();
        // The null check skips the label update when the fragment is no longer attached.
        if(activity != null) {
            activity.setSelectAllMode(false, getString(R.string.choose_album));
        }
    }
}
