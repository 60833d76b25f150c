/*
 * Lists every music folder in the browsing explorer. Tapping a folder replaces this page with
 * FolderDetailFragment in PTExplorerActivity. onActivityCreated builds the panel and the adapter,
 * installs the tap handler and loads the folders, in that order. If a load fails, it is only
 * logged.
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
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Folder;

import java.util.List;

/**
 * フォルダの一覧を表示する。
 */
public class FolderFragment
    extends ExplorerPickerBase {



    private PreferenceStore settings;
    /**
     * Set in onActivityCreated; the adapter and the tap handler both use its list view.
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

                // The folder's name and path are carried to the detail page.
                FolderDetailFragment fragment = FolderDetailFragment.newInstance(folder.folder, folder.path);

                // The cast requires the host to be PTExplorerActivity, which swaps this page for
                // the detail page.
                PTExplorerActivity activity = (PTExplorerActivity) getActivity();
                activity.replaceFragment(fragment);
            }

        });
    }

    /**
     * Fills the adapter with every folder; if the load fails, it is only logged, and the adapter
     * keeps its previous list.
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
        // Filters inside the adapter without querying the database again.
        adapter.filter(searchText);
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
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
        // The view is stored in rootView, a field this class inherits.
        rootView = inflater.inflate(R.layout.pt_explorer_folder, null, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new PreferenceStore(getContext());
        // The panel is built around the view with id root_view, using the theme from preferences.
        viewHolder = new ExplorerFolderListPanel(getActivity(), findViewById(R.id.root_view),
                settings.getCurrentTheme(), settings.getCurrentThemePackage());

        // Created before the handler is installed and the list is loaded, since both of them read
        // this adapter.
        adapter = new FolderAdapter();
        viewHolder.listView.setAdapter(adapter);

        setupItemClick();

        // リストをセットする。
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this page is reported.
        tracker.sendScreenView();
    }

}
