/*
 * Shows one artist's songs in the browsing explorer. Tapping a row queues the adapter's whole list
 * with the tapped song and closes the host activity, and each row's menu view opens the host's
 * music menu. newInstance carries the artist name in the arguments, and onCreate reads it back.
 * onActivityCreated builds the panel, and setupList creates the adapter and loads the songs. All
 * of this depends on the host being PTExplorerActivity.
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
import com.dalnovan.planktone.explorer.adapter.ArtistDetailAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerArtistSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class ArtistDetailFragment
        extends ExplorerPickerBase {

    /**
     * Kept from onCreateView for onActivityCreated, which builds the panel around it.
     */
    private View contentView;

    private PreferenceStore settings;
    private ExplorerArtistSongsPanel viewHolder;

    // データ
    private String artistName;
    /**
     * Created in setupList; the click handlers, refreshList, filterList and finishWithSong all
     * read it, so they must run after setupList.
     */
    private ArtistDetailAdapter adapter;

    // Tracker
    private ExplorerArtistTrackListTracker tracker;

    /**
     * artistName travels in the fragment arguments, which a fragment the system re-creates keeps;
     * onCreate reads it back.
     */
    public static ArtistDetailFragment newInstance(String artistName) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putString("artistName", artistName);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupList() {

        // The handler reads the adapter field only on a tap, so it can be installed before the
        // adapter exists.
        setupItemClick();

        adapter = new ArtistDetailAdapter(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold the row's adapter position as an Integer; the
                // unboxing cast throws on a null tag.
                int position = (int) v.getTag();
                Music music = adapter.getMusic(position);

                // The cast requires the host to be PTExplorerActivity.
                PTExplorerActivity activity = (PTExplorerActivity) getActivity();
                activity.showMusicMenu(music);
            }
        });

        viewHolder.listView.setAdapter(adapter);
        setupItemClick();

        // リストをセットする。
        refreshList();
    }

    private void setupItemClick() {
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the header rows from the list position; with one header, a tap on
                // position 4 reads adapter index 3.
                int correctedPosition = position - viewHolder.listView.getHeaderViewsCount();
                Music music = adapter.getMusic(correctedPosition);

                // IDが「--」で始まる項目は何もしない。
                if(music.id.startsWith("--")) {
                    return;
                }

                // Rows whose id starts with "--" have already returned above, so only real songs
                // reach the now-playing queue.
                finishWithSong(music);
            }

        });
    }

    /**
     * Loads the artist's songs, grouped, into the adapter; if the load fails, confirming the
     * dialog finishes the host activity.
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

    @Override
    public void filterList(String searchText) {
        // Uses the adapter's filterMusic and does not query the database again.
        adapter.filterMusic(searchText);
    }


    /**
     * Both only report to the tracker. No list state changes here.
     */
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
        // Reads the arguments that newInstance set; a fragment built with the plain constructor
        // has none, and this line then throws.
        artistName = getArguments().getString("artistName");

        // Created in onCreate so it already exists when onResume calls sendScreenView.
        tracker = new ExplorerArtistTrackListTracker(
                getActivity(),
                ((PlankToneApplication) getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        contentView = inflater.inflate(R.layout.pt_explorer_artist_detail, null, false);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The current theme and its package come from preferences and are applied when the panel
        // is built.
        settings = new PreferenceStore(getContext());
        viewHolder = new ExplorerArtistSongsPanel(getActivity(), contentView,
                settings.getCurrentTheme(), settings.getCurrentThemePackage());

        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this page reports a new screen view.
        tracker.sendScreenView();
    }

    /**
     * Reports the number of rows in the adapter, then passes the adapter's full list and the
     * tapped song to addSongsToNowPlaying in the base, then closes the host activity.
     */
    private void finishWithSong(Music music) {
        tracker.trackAddSongsToNowPlaying(adapter.getCount());

        super.addSongsToNowPlaying(adapter.getMusicList(), music);
        getActivity().finish();
    }

}
