/*
 * Lists one artist's songs for picking inside PTExplorerAddActivity, where tapping a row toggles
 * that song's selection in the host instead of playing it. newInstance stores the artist name, and
 * onCreate reads it back and builds the tracker. onCreateView inflates the layout, and
 * onActivityCreated wraps it in a panel and calls setupList, which creates the adapter and loads
 * the songs. The selection lives in the host activity, so clearSelection only redraws the rows.
 * onResume turns the host's select-all mode back on each time the page is shown.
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
import com.dalnovan.planktone.analytics.screen.ExplorerArtistTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.ArtistDetailSelectAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerArtistSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

/**
 * アーティストの曲を選択する画面。
 */
public class ArtistDetailAddFragment
    extends ExplorerMusicPicker {


    /**
     * Kept from onCreateView so that onActivityCreated, which runs once the activity exists, can
     * hand the inflated view to the panel.
     */
    private View contentView;

    private PreferenceStore settings;
    /**
     * Null until onActivityCreated, so setupList and every list handler must run after that point.
     */
    private ExplorerArtistSongsPanel viewHolder;

    // データ
    private String artistName;
    /**
     * Created in setupList; refreshList, filterList, getSelectedSongs and the row clicks all read
     * it, so none of them may run before setupList.
     */
    private ArtistDetailSelectAdapter adapter;

    // Tracker
    private ExplorerArtistTrackListTracker tracker;

    /**
     * artistName travels in the arguments, which a system re-created fragment keeps; onCreate reads
     * it back.
     */
    public static ArtistDetailAddFragment newInstance(String artistName) {
        ArtistDetailAddFragment fragment = new ArtistDetailAddFragment();
        Bundle args = new Bundle();
        args.putString("artistName", artistName);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupList() {

        // The handler reads the adapter field only when a row is tapped, so it can be installed
        // before the adapter exists.
        setupItemClick();

        // The cast requires the host to be PTExplorerAddActivity. toggleSelection depends on the
        // same host.
        adapter = new ArtistDetailSelectAdapter((PTExplorerAddActivity) getActivity());

        viewHolder.listView.setAdapter(adapter);
        setupItemClick();

        // リストをセットする。
        refreshList();
    }

    private void setupItemClick() {
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts header rows, but the adapter does not; with one header,
                // a tap on position 3 reads adapter index 2.
                int correctedPosition = position - viewHolder.listView.getHeaderViewsCount();
                Music music = adapter.getMusic(correctedPosition);

                // IDが「--」で始まる項目は何もしない。
                if(music.id.startsWith("--")) {
                    return;
                }

                // The result is ignored; the redraw lets every visible row show the host's new
                // selection state.
                toggleSelection(music);
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Replaces the adapter's list with the artist's songs, grouped, from the database; if the load
     * fails, the dialog's confirm callback finishes the host activity, so the screen closes
     * instead of staying empty.
     */
    @Override
    public void refreshList() {

        try {

            List<Music> musicList = MusicUtils.getArtistSongsGrouped(getContext(), artistName);
            Logger.log("mLIst : " + musicList);
            adapter.setMusicList(musicList);

        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);

            new CallbackConfirmDialog( getActivity(), getString(R.string.err_fail_to_load_artist_detail) , new Callback() {
                @Override
                public void onComplete() {
                    getActivity().finish();
                }
            });

        }


    }

    /**
     * Filtering happens inside the adapter; the database is not queried again.
     */
    @Override
    public void filterList(String searchText) {
        adapter.filter(searchText);
    }

    /**
     * Returns whatever the host activity returns; if this fragment is hosted by any other
     * activity, the cast throws ClassCastException.
     */
    public boolean toggleSelection(Music music) {
        return ((PTExplorerAddActivity)getActivity()).toggleSelection(music);
    }

    /**
     * Hands back the adapter's whole music list; this fragment keeps no selection of its own.
     */
    @Override
    public List<Music> getSelectedSongs() {
        return adapter.getMusicList();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        tracker.trackAddSongsToPlaylist(position);
    }

    /**
     * Only redraws, so each row shows whatever selection state the host now holds.
     */
    @Override
    public void clearSelection() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }

    /**
     * trackAddSongsToNowPlaying and trackSetFavorite only report to the tracker.
     */
    @Override
    public void trackAddSongsToNowPlaying(int position) {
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
        // Relies on the arguments set by newInstance; a fragment built with the plain constructor
        // has none, and this line then throws a NullPointerException.
        artistName = getArguments().getString("artistName");

        // Built here so that it already exists when onResume sends the screen view.
        tracker = new ExplorerArtistTrackListTracker(
                getActivity(),
                ((PlankToneApplication) getActivity().getApplication()).getTracker());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, and the fragment manager attaches the returned
        // view itself.
        contentView = inflater.inflate(R.layout.pt_explorer_artist_detail, null, false);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The theme and theme package are read from preferences each time the view is built, so a
        // theme change shows up the next time the view is created.
        settings = new PreferenceStore(getContext());
        viewHolder = new ExplorerArtistSongsPanel(getActivity(), contentView,
                settings.getCurrentTheme(), settings.getCurrentThemePackage());

        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.sendScreenView();

        // getActivity returns null once the fragment is detached; the check skips the call in that
        // case.
        PTExplorerAddActivity activity = (PTExplorerAddActivity)getActivity();
        if(activity != null) {
            // Set again on every resume because FolderAddFragment, in the same host, switches
            // select-all off with its own label.
            activity.setSelectAllMode(true, getString(R.string.select_all));
        }
    }

}
