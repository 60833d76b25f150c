/*
 * Shows the songs of one playlist inside PTExplorerAddActivity so the user can pick songs from it.
 * newInstance stores the playlist name and id as arguments. onCreate reads them back, onCreateView
 * inflates the layout, and onActivityCreated wraps that view in an ExplorerListHolder, builds the
 * adapter and loads the songs. Taps toggle a song through the activity's toggleSelection and
 * redraw the list, search text reaches the adapter through filterList, and the track methods only
 * forward to the screen tracker.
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
import com.dalnovan.planktone.analytics.screen.ExplorerPlaylistTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.MusicPickAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerListHolder;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import java.util.List;

public class PlaylistDetailAddFragment extends ExplorerMusicPicker {

	private MusicPickAdapter adapter;
	private ExplorerPlaylistTrackListTracker tracker;
	private PreferenceStore preferenceStore;
	private View contentView;
	private ExplorerListHolder listHolder;
	private long playlistId;
	private String playlistName;
	
	/**
	 * The keys "playlistName" and "playlistId" must match the ones onCreate reads. Storing them as
	 * arguments lets a re-created fragment get them back from its Bundle.
	 */
	public static PlaylistDetailAddFragment newInstance(String playlistName, long playlistId) {
		PlaylistDetailAddFragment fragment = new PlaylistDetailAddFragment();
		Bundle args = new Bundle();
		args.putString("playlistName", playlistName);
		args.putLong("playlistId", playlistId);
		fragment.setArguments(args);
		return fragment;
	}
	
	public PlaylistDetailAddFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in contentView because onActivityCreated, which runs after
		// onCreateView, builds the list holder from it.
		contentView = inflater.inflate(R.layout.pt_explorer_playlist_detail_add, null, false);
		return contentView;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Requires the fragment to come from newInstance; the bare constructor sets no arguments
        // for these reads.
        playlistName = getArguments().getString("playlistName");
        playlistId = getArguments().getLong("playlistId");
        tracker = new ExplorerPlaylistTrackListTracker(getActivity(), ((PlankToneApplication) getActivity().getApplication()).getTracker());
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferenceStore = new PreferenceStore(getContext());
		listHolder = new ExplorerListHolder(getActivity(), contentView, preferenceStore.getCurrentTheme(), preferenceStore.getCurrentThemePackage());
		setupAdapter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tracker.sendScreenView();
		PTExplorerAddActivity activity = (PTExplorerAddActivity) getActivity();
		if (activity!=null) {
			// This restores the select-all mode that PlaylistPickerFragment switches off while
			// playlists are shown.
			activity.setSelectAllMode(true, getString(R.string.select_all));
		}
	}

	private void setupAdapter() {
    	// Registering the listener before the adapter exists works because the listener reads the
    	// adapter field only when a row is tapped.
    	setupItemClick();	
		adapter = new MusicPickAdapter(((PTExplorerAddActivity) getActivity()));
		listHolder.listView.setAdapter(adapter);
		// Rows here are only picked, never reordered, so dragging stays off.
		listHolder.listView.setDragEnabled(false);
    	refreshList();
	}

	private void setupItemClick() {
		listHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is used directly as the adapter index, with no header
				// offset.
				Music music = adapter.getMusic(position);
				toggleSelection(music);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void refreshList() {
		try {
			List<Music> musics = MusicUtils.getPlaylistMusic(getContext(), playlistId);
			adapter.setMusics(musics);
		} catch (AbatisException e) {
			Logger.logException(e.getMessage(), e);
			new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_load_playlist_detail), new Callback() {
				
				@Override
				public void onComplete() {
					getActivity().finish();
				}
			});
		}
	}

	@Override
	public void filterList(String text) {
		adapter.filter(text);
	}

    /**
     * Selection state is held by the activity, not by this fragment or its adapter; the result is
     * whatever the activity returns.
     */
    public boolean toggleSelection(Music music) {
    	return ((PTExplorerAddActivity) getActivity()).toggleSelection(music);
    }

	@Override
	public List<Music> getSelectedSongs() {
		return adapter.getFilteredMusics();
	}

	@Override
	public void trackAddSongsToPlaylist(int position) {
		tracker.trackAddSongsToPlaylist(position);
	}

	@Override
	public void clearSelection() {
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
	
}
