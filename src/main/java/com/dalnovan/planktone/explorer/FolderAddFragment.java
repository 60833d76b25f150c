/*
 * Lists every music folder inside PTExplorerAddActivity. Tapping a folder opens
 * FolderDetailSelectFragment for that folder in the same host, where songs are picked.
 * onActivityCreated builds the panel and the adapter, installs the tap handler and loads the
 * folders, in that order. onResume turns the host's select-all mode off and shows the
 * choose-folder label instead.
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
import com.dalnovan.planktone.analytics.screen.ExplorerFolderListTracker;
import com.dalnovan.planktone.explorer.adapter.FolderAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerFolderListPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Folder;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class FolderAddFragment
    extends ExplorerMusicPicker {


    private PreferenceStore settings;
    /**
     * Set in onActivityCreated, before the adapter and handler that use its list view.
     */
    private ExplorerFolderListPanel viewHolder;

    // データ
    private FolderAdapter adapter;

    // Tracker
    private ExplorerFolderListTracker tracker;

    private void setupItemClick() {
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the folder index.
                Folder folder = adapter.getFolder(position);

                // The folder's name and path are handed on to the detail page.
                FolderDetailSelectFragment fragment = FolderDetailSelectFragment.newInstance(folder.folder, folder.path);

                // The cast requires the host to be PTExplorerAddActivity.
                PTExplorerAddActivity activity = (PTExplorerAddActivity) getActivity();
                activity.showFragment(fragment);
            }

        });
    }

    /**
     * Loads every folder into the adapter; if the load fails, it is only logged, and the adapter
     * keeps whatever list it already had.
     */
    @Override
    public void refreshList() {

        try {
            List<Folder> folderList = MusicUtils.getAllFolders(getContext());
            adapter.setFolderList(folderList);

        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
        }

    }

    @Override
    public void filterList(String searchText) {
        adapter.filter(searchText);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Returns FolderAdapter's music list; this page selects folders, not songs.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only redraws; this page holds no selection to clear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }

    @Override
    public void trackAddSongsToNowPlaying(int position) {
        // trackAddSongsToNowPlaying and trackSetFavorite only report to the tracker.
        tracker.trackAddSongsToNowPlaying(position);
    }

    @Override
    public void trackSetFavorite(int position) {
        tracker.trackSetFavorite(position);
    }

    /* ------ Lifecycle ------ */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it exists before onResume calls sendScreenView.
        tracker = new ExplorerFolderListTracker(
                getActivity(),
                ((PlankToneApplication) getActivity().getApplication()).getTracker());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored in rootView, a field that this class inherits, since it is not
        // declared here.
        rootView = inflater.inflate(R.layout.pt_explorer_folder, null, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new PreferenceStore(getContext());
        // The panel is built around the view with id root_view.
        viewHolder = new ExplorerFolderListPanel(getActivity(), findViewById(R.id.root_view),
                settings.getCurrentTheme(), settings.getCurrentThemePackage());

        // Created before the handler is installed and the list is loaded, because both of them
        // read this adapter.
        adapter = new FolderAdapter();
        viewHolder.listView.setAdapter(adapter);

        setupItemClick();

        // リストをセットする。
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.sendScreenView();

        PTExplorerAddActivity activity = (PTExplorerAddActivity)getActivity();
        if(activity != null) {
            // Turned off here with the choose-folder label; the song pages turn it back on when
            // they resume.
            activity.setSelectAllMode(false, getString(R.string.choose_folder));
        }
    }

}
