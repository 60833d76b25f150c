/*
 * Lists all favorite songs for picking inside PTExplorerAddActivity. Tapping a row toggles that
 * song's selection in the host activity and then redraws the rows. onActivityCreated builds the
 * panel and calls setupList, which creates the adapter and loads the favorites. Selection state
 * lives in the host, so clearSelection only redraws. onResume turns the host's select-all mode on
 * each time the page is shown.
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
import com.dalnovan.planktone.analytics.screen.ExplorerFavoriteTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.MusicSelectAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerFavoriteListPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class FavoriteAddFragment
    extends ExplorerMusicPicker {


    /**
     * Kept from onCreateView so that onActivityCreated can wrap it in the panel.
     */
    private View contentView;

    private PreferenceStore settings;
    /**
     * Null until onActivityCreated; setupList and the row handler need it.
     */
    private ExplorerFavoriteListPanel viewHolder;

    // データ
    private MusicSelectAdapter adapter;

    // Tracker
    private ExplorerFavoriteTrackListTracker tracker;

    /**
     * Must run after viewHolder is set; the handler reads the adapter field only on a tap, so it
     * can be installed first.
     */
    private void setupList() {
        setupItemClick();

        // The cast requires the host to be PTExplorerAddActivity, as toggleSelection does.
        adapter = new MusicSelectAdapter((PTExplorerAddActivity) getActivity());
        viewHolder.listView.setAdapter(adapter);

        // リストをセットする。
        refreshList();
    }

    private void setupItemClick() {
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the adapter index, with no header count
                // subtracted.
                Music music = adapter.getMusic(position);

                // The returned flag is ignored; the redraw lets every row show the host's new
                // state.
                toggleSelection(music);
                adapter.notifyDataSetChanged();
            }

        });
    }



    /**
     * Reloads every favorite from the database into the adapter; if the load fails, confirming the
     * dialog finishes the host activity.
     */
    @Override
    public void refreshList() {

        try {
            List<Music> musicList = MusicUtils.getFavoriteMusic(getContext());
            adapter.setMusicList(musicList);

        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);

            new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_load_favorite_list), new Callback() {
                @Override
                public void onComplete() {
                    getActivity().finish();
                }
            });
        }

    }

    @Override
    public void filterList(String searchText) {
        // Filters inside the adapter without querying the database again.
        adapter.filter(searchText);
    }

    /**
     * Delegates to the host and returns its answer; this throws ClassCastException under any other
     * host.
     */
    public boolean toggleSelection(Music music) {
        return ((PTExplorerAddActivity)getActivity()).toggleSelection(music);
    }

    @Override
    public List<Music> getSelectedSongs() {
        // Returns the adapter's music list; this fragment keeps no selection of its own.
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void clearSelection() {
        // Only redraws, so the rows reflect whatever selection the host now holds.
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
        tracker = new ExplorerFavoriteTrackListTracker(
                getActivity(),
                ((PlankToneApplication) getActivity().getApplication()).getTracker());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the same layout that FavoriteFragment inflates, and it is inflated without a
        // parent.
        contentView = inflater.inflate(R.layout.pt_explorer_favorite, null, false);

        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new PreferenceStore(getContext());
        // Same layout as FavoriteFragment, but wrapped in ExplorerFavoriteListPanel.
        viewHolder = new ExplorerFavoriteListPanel(getActivity(), contentView,
                settings.getCurrentTheme(), settings.getCurrentThemePackage());

        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so each return to this page is reported.
        tracker.sendScreenView();
        
        // getActivity is null after detach, and the check skips the call then; select-all is
        // turned on again because the folder page in the same host turns it off.
        PTExplorerAddActivity activity = (PTExplorerAddActivity)getActivity();
        if(activity != null) {
            activity.setSelectAllMode(true, getString(R.string.select_all));
        }

    }
}
