/*
 * Lists the playlists returned by MusicUtils.getAllPlaylists inside PTExplorerAddActivity, as the
 * first step of picking songs from a playlist. onActivityCreated builds the panel from the
 * inflated root view, attaches the adapter and loads the list. Tapping a playlist opens
 * PlaylistDetailAddFragment for its name and id through the activity's showFragment. onResume
 * turns the activity's select-all mode off and sets its prompt, and PlaylistDetailAddFragment
 * turns the mode back on when it resumes.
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
import com.dalnovan.planktone.analytics.screen.ExplorerPlaylistListTracker;
import com.dalnovan.planktone.explorer.adapter.PlaylistPickAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerPlaylistsPanel;
import com.dalnovan.planktone.explorer.picker.ExplorerMusicPicker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Playlist;

import java.util.List;

public class PlaylistPickerFragment extends ExplorerMusicPicker {

	private PlaylistPickAdapter adapter;
    private ExplorerPlaylistListTracker tracker;
	private PreferenceStore preferenceStore;
	private ExplorerPlaylistsPanel playlistsPanel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new ExplorerPlaylistListTracker(getActivity(), ((PlankToneApplication) getActivity().getApplication()).getTracker());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferenceStore = new PreferenceStore(getContext());
		// onActivityCreated runs after onCreateView, so the inflated layout exists when the panel
		// is built.
		playlistsPanel = new ExplorerPlaylistsPanel(getActivity(), findViewById(R.id.root_view), preferenceStore.getCurrentTheme(), preferenceStore.getCurrentThemePackage());
		adapter = new PlaylistPickAdapter();
		playlistsPanel.listView.setAdapter(adapter);
		setupItemClick();
		refreshList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.pt_explorer_playlist, null, false);
		return rootView;
	}

	private void setupItemClick() {
		playlistsPanel.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as the adapter index, and the chosen playlist's
				// name and id become the detail fragment's arguments.
				Playlist playlist = adapter.getPlaylist(position);
				PlaylistDetailAddFragment fragment = PlaylistDetailAddFragment.newInstance(playlist.playlist, playlist.playlistId);
				((PTExplorerAddActivity) getActivity()).showFragment(fragment);
			}
		});
		
	}

	@Override
	public void refreshList() {
		try {
			// A load failure is only logged, and the adapter keeps whatever list it already had.
			List<Playlist> playlists = MusicUtils.getAllPlaylists(getContext());
			adapter.setPlaylists(playlists);
		} catch (AbatisException e) {
			Logger.logException(e.getMessage(), e);
		}
		
	}

	@Override
	public void filterList(String text) {
		adapter.filter(text);
	}

	@Override
	public List<Music> getSelectedSongs() {
		// Returns the adapter's getMusics list as is.
		return adapter.getMusics();
	}

	@Override
	public void trackAddSongsToPlaylist(int position) {
		tracker.trackAddSongsToPlaylist(position);
	}

	@Override
	public void clearSelection() {
		// Only redraws the rows.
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
		PTExplorerAddActivity activity = (PTExplorerAddActivity) getActivity();
		if (activity != null) {
			// false turns select-all off while playlists, rather than songs, are shown.
			activity.setSelectAllMode(false, getString(R.string.choose_playlist));
		}
	}
	
}
