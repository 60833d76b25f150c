/*
 * Shows the songs of one album in a list; tapping a row queues the whole list into now playing
 * from that song and closes the host activity. newInstance stores the album name and path in the
 * arguments, and onCreate reads them back and builds the analytics tracker. onCreateView inflates
 * the layout into rootView. onActivityCreated then wraps rootView in a themed panel and calls
 * setupAdapter, which loads the songs and wires the row taps. The adapter and panel exist only
 * after onActivityCreated, so refreshList and filterList must not run before it.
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
import com.dalnovan.planktone.analytics.screen.ExplorerAlbumTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.MusicListAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerAlbumSongsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class AlbumDetailFragment extends ExplorerPickerBase {
    private String albumPath;
    private String albumName;
    private MusicListAdapter adapter;
    private PreferenceStore settings;
    private ExplorerAlbumSongsPanel albumDetailView;
    private ExplorerAlbumTrackListTracker tracker;

    /**
     * The values travel in the fragment's arguments, which a fragment rebuilt by the system keeps;
     * onCreate reads them back.
     */
    public static AlbumDetailFragment newInstance(String albumName, String albumPath) {
        AlbumDetailFragment f = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putString("albumName", albumName);
        args.putString("albumPath", albumPath);
        f.setArguments(args);
        return f;
    }

    /**
     * Logs the adapter's current song count as the tracked value. It hands the whole adapter list
     * and the chosen song to the base class, then finishes the host activity, so this must be the
     * last step of the tap.
     */
    private void onSongChosen(Music chosenMusic) {
        tracker.trackAddSongsToNowPlaying(adapter.getCount());
        super.addSongsToNowPlaying(adapter.getMusicList(), chosenMusic);
        getActivity().finish();
    }

    /**
     * The adapter must be assigned before refreshList runs, because refreshList writes the loaded
     * songs into it. The click listener given to the adapter serves a per-row control and is
     * separate from the whole-row tap wired in setupItemClick.
     */
    private void setupAdapter() {
        adapter = new MusicListAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's tag must hold an Integer adapter index; a null tag would fail
                // on unboxing here.
                int tag = (Integer) v.getTag();
                Music music = adapter.getMusic(tag);
                ((PTExplorerActivity) getActivity()).showMusicMenu(music);
            }
        });

        albumDetailView.listView.setAdapter(adapter);
        refreshList();
        setupItemClick();
    }

    private void setupItemClick() {
        albumDetailView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views first, so subtracting them gives the adapter
                // index. For example, with one header a tap at position 3 picks adapter item 2.
                int index = position - albumDetailView.listView.getHeaderViewsCount();
                Music item = adapter.getMusic(index);
                onSongChosen(item);
            }
        });
    }

    @Override
    public void refreshList() {
        try {
            // Songs are looked up by album name only; albumPath is read in onCreate but not used
            // in this query.
            List<Music> musicList = MusicUtils.getAlbumMusic(getContext(), albumName);
            adapter.setMusicList(musicList);
        } catch (AbatisException e) {
            // When the load fails, the exception is logged and a confirm dialog is built whose
            // callback finishes the host activity. The adapter keeps whatever list it held before.
            Logger.logException(e.getMessage(), e);
            new CallbackConfirmDialog(getActivity(),
                    getString(R.string.err_fail_to_load_artist_detail), new Callback() {
                @Override
                public void onComplete() {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void filterList(String keyword) {
        // Filtering is left to the adapter, which needs onActivityCreated to have run first.
        adapter.filterMusic(keyword);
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
        // Inflated with no parent; rootView is the field that onActivityCreated later passes to
        // the panel.
        rootView = inflater.inflate(R.layout.pt_explorer_album_detail, null, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the arguments set in newInstance; a fragment created some other
        // way has no arguments and would fail here.
        albumName = getArguments().getString("albumName");
        albumPath = getArguments().getString("albumPath");
        PlankToneApplication application = (PlankToneApplication) getActivity().getApplication();
        // The application object must be a PlankToneApplication, since its shared tracker is what
        // this screen's tracker wraps.
        tracker = new ExplorerAlbumTrackListTracker(getActivity(), application.getTracker());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = new PreferenceStore(getContext());
        // The panel is styled with the stored theme and theme package, and its listView is what
        // setupAdapter fills.
        albumDetailView = new ExplorerAlbumSongsPanel(getActivity(), rootView, settings.getCurrentTheme(), settings.getCurrentThemePackage());
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on every resume, including returns from other screens, not only on
        // first display.
        tracker.sendScreenView();
    }
}
