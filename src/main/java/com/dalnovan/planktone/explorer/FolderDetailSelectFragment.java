/*
 * Shows the songs of one folder for multi-selection inside PTExplorerAddActivity. Each tap toggles
 * the song through the host and then redraws the rows. onCreate reads the arguments, and
 * onActivityCreated builds the themed panel and adapter, installs the listener and loads the songs
 * from the path parentPath plus folderName. The selection is held by the host activity, which the
 * adapter also receives, so this fragment only forwards toggles and refreshes views. On resume it
 * puts the host into select-all mode. The track methods forward positions to this screen's
 * tracker.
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
import com.dalnovan.planktone.analytics.screen.ExplorerFolderTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.ExplorerAddMusicAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerFolderSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class FolderDetailSelectFragment extends ExplorerMusicPicker {

    private String folderName;
    private String parentPath;

    private View contentView;
    private ExplorerFolderSongsPanel folderDetailView;
    private ExplorerAddMusicAdapter adapter;
    private PreferenceStore settings;
    private ExplorerFolderTrackListTracker tracker;

    /**
     * Both names are stored under the same keys that onCreate reads back.
     */
    public static FolderDetailSelectFragment newInstance(String name, String parentPath) {
        FolderDetailSelectFragment fragment = new FolderDetailSelectFragment();
        Bundle args = new Bundle();
        args.putString("folderName", name);
        args.putString("parentPath", parentPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderName = getArguments().getString("folderName");
        parentPath = getArguments().getString("parentPath");
        // The cast requires the application to be a PlankToneApplication, which supplies the
        // shared tracker.
        tracker = new ExplorerFolderTrackListTracker(getActivity(), ((PlankToneApplication)getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent and kept for the panel that onActivityCreated binds
        // to it.
        contentView = inflater.inflate(R.layout.pt_explorer_folder_detail, null, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Theme and theme package are read from stored preferences when the panel is built, so
        // later theme changes do not restyle this panel.
        settings = new PreferenceStore(getContext());
        folderDetailView = new ExplorerFolderSongsPanel(getActivity(), contentView, settings.getCurrentTheme(),
                settings.getCurrentThemePackage());
        setupAdapter();
    }

    private void setupAdapter() {
        setItemClickListener();
        // The adapter is given the host activity. This fragment must therefore live in
        // PTExplorerAddActivity, or the cast throws ClassCastException.
        adapter = new ExplorerAddMusicAdapter((PTExplorerAddActivity) getActivity());
        folderDetailView.listView.setAdapter(adapter);
        setItemClickListener();
        // The load runs after setAdapter so the songs land in the attached adapter.
        refreshList();
    }

    private void setItemClickListener() {
        folderDetailView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Music selectedMusic = adapter.getMusic(position);
                toggleSelection(selectedMusic);
                // The visible rows are redrawn at once, so a toggled row reflects the host's new
                // selection.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // The path is a plain concatenation: "/Music/" plus "Jazz" gives "/Music/Jazz".
            // parentPath must therefore end with its separator.
            List<Music> foundSongs = MusicUtils.getFolderMusic(getContext(),
                    new StringBuilder().append(parentPath).append(folderName).toString());
            adapter.setMusicList(foundSongs);
        } catch (AbatisException e) {
            // On failure the error is logged and the previous list stays. The dialog's completion
            // callback finishes the host activity.
            Logger.logException(e.getMessage(), e);
            new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_load_folder_detail),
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
        // Returns whatever the host's toggleSelection returns. The click listener ignores this
        // value.
        return ((PTExplorerAddActivity) getActivity()).toggleSelection(music);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Hands back the adapter's song list as a whole, without consulting the host's selection.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only redraws the rows. The selection lives in the host, so the rows show whatever state
        // the host now holds.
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

        // getActivity() is null while the fragment is detached. Casting null is allowed, so the
        // check after the cast is enough.
        PTExplorerAddActivity activity = ((PTExplorerAddActivity) getActivity());
        if (activity != null) {
            // Passing true with the select-all label puts the host in select-all mode for this
            // song list.
            activity.setSelectAllMode(true, getString(R.string.select_all));
        }
    }
}
