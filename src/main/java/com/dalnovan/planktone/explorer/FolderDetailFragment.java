/*
 * Shows the songs of one folder. Tapping a song queues the whole list in now playing, starting
 * from that song, and then closes the host activity. onCreate reads the two arguments set by
 * newInstance. onActivityCreated wraps the view from onCreateView in a themed panel, attaches the
 * adapter, installs the tap handler and loads the songs. refreshList queries the path formed from
 * the two arguments, and on a database error it builds a dialog that ends the activity. A row's
 * menu button opens the host's song menu instead of playing.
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
import com.dalnovan.planktone.explorer.adapter.MusicListAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerFolderSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class FolderDetailFragment extends ExplorerPickerBase {

    private String folderName;
    private String parentPath;

    private View contentView;
    private ExplorerFolderSongsPanel folderDetailView;
    private MusicListAdapter adapter;
    private PreferenceStore settings;
    private ExplorerFolderTrackListTracker tracker;

    /**
     * Both values go into the arguments bundle under the keys onCreate reads back, so they are
     * still there if the framework recreates the fragment.
     */
    public static FolderDetailFragment newInstance(String name, String parentPath) {
        FolderDetailFragment fragment = new FolderDetailFragment();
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
        // The cast requires the application object to be a PlankToneApplication, because the
        // tracker is built on its shared analytics tracker.
        tracker = new ExplorerFolderTrackListTracker(getActivity(), ((PlankToneApplication)getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so no layout params come from the container. It
        // is kept in contentView for the panel built in onActivityCreated.
        contentView = inflater.inflate(R.layout.pt_explorer_folder_detail, null, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so contentView is already set when the panel binds to it.
        settings = new PreferenceStore(getContext());
        folderDetailView = new ExplorerFolderSongsPanel(getActivity(), contentView, settings.getCurrentTheme(),
                settings.getCurrentThemePackage());
        setupAdapter();
    }

    private void finishWithMusic(Music selectedMusic) {
        // The adapter's current row count is recorded, not the tapped position. For example,
        // tapping the third of 12 songs records 12.
        tracker.trackAddSongsToNowPlaying(adapter.getCount());
        addSongsToNowPlaying(adapter.getMusicList(), selectedMusic);
        // Finishing closes the whole explorer activity, so a single pick ends this screen.
        getActivity().finish();
    }

    private void setupAdapter() {
        setItemClickListener();

        adapter = new MusicListAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag must be the row position as an Integer, or the cast fails. The
                // host must be a PTExplorerActivity.
                int position = (int) v.getTag();
                ((PTExplorerActivity) getActivity()).showMusicMenu(adapter.getMusic(position));
            }
        });

        folderDetailView.listView.setAdapter(adapter);
        setItemClickListener();
        // Songs load only after setAdapter, because refreshList writes into the attached adapter.
        refreshList();
    }

    private void setItemClickListener() {
        folderDetailView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list header rows shift the adapter position
                position = position - folderDetailView.listView.getHeaderViewsCount();
                // With one header row, the first song arrives as position 1 and maps to adapter
                // index 0.
                Music selectedMusic = adapter.getMusic(position);
                finishWithMusic(selectedMusic);
            }
        });

    }

    @Override
    public void refreshList() {
        try {
            // No separator is inserted between the two parts, so parentPath must carry its own
            // trailing separator. For example, "/Music/" plus "Rock" gives "/Music/Rock", but
            // "/Music" plus "Rock" gives "/MusicRock".
            List<Music> foundSongs = MusicUtils.getFolderMusic(getContext(),
                    new StringBuilder().append(parentPath).append(folderName).toString());
            adapter.setMusicList(foundSongs);
        } catch (AbatisException e) {
            // On failure the adapter keeps its previous list and the error is logged. The dialog's
            // completion callback finishes the host activity.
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
        // Filtering is handed to the adapter. The songs are not queried again.
        adapter.filterMusic(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on every resume, including returns from other screens, not only on
        // first display.
        tracker.sendScreenView();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        // Positions passed in by the base class go unchanged to this screen's tracker.
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }
}
