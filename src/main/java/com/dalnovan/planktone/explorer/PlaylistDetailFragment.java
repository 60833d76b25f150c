/*
 * Shows and edits the songs of one playlist. In normal mode a tap queues the whole playlist from
 * the tapped song and closes the activity. A long press enters selection mode, where taps toggle
 * rows, dragging reorders, and the edit bar offers select-all and remove. Each change is applied
 * to the adapter first and then written to the database, and a failed write reloads the list from
 * the database. The add-songs row opens PTExplorerAddActivity for this playlist and reloads on its
 * OK result, while RemoveSelectedTask deletes selected songs in the background.
 */
package com.dalnovan.planktone.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.dialog.Callback;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.screen.ExplorerPlaylistTrackListTracker;
import com.dalnovan.planktone.explorer.adapter.PlaylistMusicAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerEditHolder;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class PlaylistDetailFragment extends ExplorerPickerBase {

	private PlaylistMusicAdapter adapter;
	private ProgressDialog progressDialog;
	private ExplorerPlaylistTrackListTracker tracker;
	private PreferenceStore preferenceStore;
	private View contentView;
	private ExplorerEditHolder editHolder;
	private long playlistId;
	private String playlistName;
	
	/**
	 * The argument keys must match the ones onCreate reads back.
	 */
	public static PlaylistDetailFragment newInstance(String playlistName, long playlistId) {
		PlaylistDetailFragment fragment = new PlaylistDetailFragment();
		Bundle args = new Bundle();
		args.putString("playlistName", playlistName);
		args.putLong("playlistId", playlistId);
		fragment.setArguments(args);
		return fragment;
	}
	
	public PlaylistDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is used later by onActivityCreated to build the edit holder, and as the view
		// that database writes are posted to.
		contentView = inflater.inflate(R.layout.pt_explorer_playlist_detail, null, false);
		return contentView;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        playlistName = getArguments().getString("playlistName");
        playlistId = getArguments().getLong("playlistId");
        tracker = new ExplorerPlaylistTrackListTracker(getActivity(), ((PlankToneApplication) getActivity().getApplication()).getTracker());
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferenceStore = new PreferenceStore(getContext());
		editHolder = new ExplorerEditHolder(getActivity(), contentView, preferenceStore.getCurrentTheme(), preferenceStore.getCurrentThemePackage());
		setupAdapter();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 11222 is the request code the add-songs click passes to startActivityForResult. Any
		// other code, or a result other than OK, leaves the list as it is.
		case 11222:
			// song added
			if (resultCode == Activity.RESULT_OK) {
				refreshList();
			}
			break;
		}
	}

	private void setupAdapter() {
    	setupItemClick();
    	
		// The row button finds its song through the view tag; a button with no tag does nothing.
		adapter = new PlaylistMusicAdapter(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Music music = (Music) v.getTag();
				if (music!=null) {
					((PTExplorerActivity) getActivity()).showMusicMenu(music);
				}
			}
		});
		editHolder.listView.setAdapter(adapter);
		editHolder.listView.setDropListener(dropListener);
		editHolder.listView.setRemoveListener(removeListener);
		// Dragging starts off and is turned on only by setSelectionMode(true).
		editHolder.listView.setDragEnabled(false);
    	refreshList();
	}
	
	private void finishWithSong(Music music) {
    	// The tracked count is every row in the adapter. The queued list is the whole playlist
    	// (getMusics returns every song), whatever the filter shows.
    	tracker.trackAddSongsToNowPlaying(adapter.getCount());
    	super.addSongsToNowPlaying(adapter.getMusics(), music);
    	getActivity().finish();
	}

	private void setupItemClick() {
		editHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// hide first element since drag sort list view added the first element to the position
				position = position-editHolder.listView.getHeaderViewsCount();
				// Example: with one header row, tapped list position 3 becomes adapter index 2.
				Music music = adapter.getMusic(position);
				if (adapter.isEditMode()) {
					toggleSelectionAt(position);
				} else {
					finishWithSong(music);
				}
			}
		});
		
		editHolder.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!adapter.isEditMode()) {
					setSelectionMode(true);
				}
				// Returning true consumes the long press so no ordinary click follows; in edit
				// mode it does nothing else.
				return true;
			}
			
		});
		
		editHolder.removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeSelectedSongs();				
			}
		});
		
		editHolder.selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSelectAll();
			}
		});
		
		// The title text toggles select-all just like the checkbox.
		editHolder.editTitleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSelectAll();				
			}
		});
		
		editHolder.addSongsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent showAddSong = new Intent(getContext(), PTExplorerAddActivity.class);
                showAddSong.putExtra("from", "PLAYLIST");
                showAddSong.putExtra("playlistId", playlistId);
                showAddSong.putExtra("playlist", playlistName);
                // The request code ties the result back to onActivityResult, which reloads the
                // list when songs were added.
                startActivityForResult(showAddSong, 11222);
			}
		});
	}

	private void toggleSelectionAt(int position) {
		adapter.toggleSelection(position);
		updateSelectionUi();	
	}

	/**
	 * Rebuilds the edit bar from the adapter: the count text, a remove button shown only while
	 * something is selected, and a select-all box marked only when every row counted by getCount
	 * is selected. Example: with 5 rows, 5 selected marks it, 3 selected unmarks it, and 0
	 * selected hides the remove button.
	 */
	private void updateSelectionUi() {
		int selectedCount = adapter.getSelectedCount();
		editHolder.selectCountText.setText(String.valueOf(selectedCount));
		if (selectedCount>0) {
			editHolder.removeButton.setVisibility(View.VISIBLE);
			if (selectedCount==adapter.getCount()) {
				editHolder.selectAllCheckBox.setSelected(true);
			} else {
				editHolder.selectAllCheckBox.setSelected(false);
			}
		} else {
			editHolder.removeButton.setVisibility(View.GONE);
			editHolder.selectAllCheckBox.setSelected(false);
		}
	}
	
	/**
	 * Called by the drag-sort remove listener with a row position; a position that yields no song
	 * is ignored.
	 */
	private void removeItem(int position) {
		Music music = adapter.getMusic(position);
		if (music!=null) {
			removeSong(music);
		}
	}
	
	private void toggleSelectAll() {
		// The box's selected flag, kept by updateSelectionUi, decides the direction: a marked box
		// clears everything, an unmarked one selects all.
		if (editHolder.selectAllCheckBox.isSelected()) {
			adapter.clearSelection();
		} else {
			adapter.selectAll();
		}
		updateSelectionUi();
	}

	private void removeSelectedSongs() {
		int selectedCount = adapter.getSelectedCount();
		// With nothing selected this does nothing.
		if (selectedCount>0) {
			try {
				tracker.trackRemoveSongs(selectedCount);
				progressDialog = new ProgressDialog(getActivity(), getString(R.string.remove_selected_music_from_now_playing));
				progressDialog.show();
				// The task starts 300 ms after the progress dialog is shown. The try covers only
				// this setup; failures inside the task are recorded in its own flag.
				contentView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						new RemoveSelectedTask().execute();
					}
				}, 300);
			} catch (Exception e) {
				Logger.logException(e.getMessage(), e);
				new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_remove_song), null);
			}
		}
	}

	@Override
	public void refreshList() {
		// Replaces the adapter's list with the stored songs. It runs after songs are added and
		// also undoes the adapter after a failed database write. On a load failure, the dialog's
		// callback finishes the activity.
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

	public void removeSong(final Music music) {
		// The row disappears at once, and the database write is posted to run later on the UI
		// thread. If that write throws, refreshList puts the stored list back so the adapter and
		// the database agree again.
		adapter.removeMusic(music);
		updateSelectionUi();
		contentView.post(new Runnable() {
			@Override
			public void run() {
				try {
					MusicUtils.removeMusicFromPlaylist(getContext(), playlistId, music);
				} catch (AbatisException e) {
					Logger.logException(e.getMessage(), e);
					new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_remove_song_from_playlist), null);
					refreshList();
				}
			}
		});
	}

	@Override
	public void filterList(String text) {
		// Filtering changes the row count, so the count text and the select-all box are
		// recomputed.
		adapter.filter(text);
		updateSelectionUi();
	}

    private DragSortListView.DropListener dropListener =
        new DragSortListView.DropListener() {
            public void drop(int from, int to) {
            	// from and to are positions among the shown rows; moveMusic takes an index into the
            	// whole playlist (getMusics), so to becomes the index of the song shown there.
            	// The adapter moves the song first, then moveSong writes the new order back.
            	Music music = adapter.getMusic(from);
        		// Example: the full list is A, B, C, D, but only B and D are shown. Dragging from
        		// 0 to 1 moves B to index 3, the index of D in the full list.
        		moveSong(music, adapter.getMusics().indexOf(adapter.getMusic(to)));
        		tracker.trackReorder();
            	adapter.notifyDataSetChanged();            	
            }
        };
       
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
    	public void remove(int which) {
    		removeItem(which);
    	}
	};

	/**
	 * The adapter reorders first so the drop shows at once; the posted write then saves that
	 * order.
	 */
	private void moveSong(Music music, int to) {
		adapter.moveMusic(music, to);		
		contentView.post(new Runnable() {
			
			@Override
			public void run() {
				// The playlist is replaced wholesale with the adapter's whole list (getMusics
				// returns every song, shown or not), in its current order. On failure, a reload
				// restores the stored order.
				List<Music> musics = adapter.getMusics();
				try {
					MusicUtils.replacePlaylistSongs(getContext(), playlistId, playlistName, musics);
				} catch (AbatisException e) {
					Log.e(getClass().getName(), e.getMessage(), e);
					new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_playlist_change_order), null).show();
					refreshList(); // restore original list
				}				
			}
		});
	}

	/**
	 * Edit mode, the edit bar and dragging switch together, so rows can be reordered or removed
	 * only while the bar is visible.
	 */
	public void setSelectionMode(boolean selectionMode) {
		adapter.setEditMode(selectionMode);
		editHolder.editLayout.setVisibility(selectionMode?View.VISIBLE:View.GONE);
		editHolder.listView.setDragEnabled(selectionMode);
		updateSelectionUi();
	}

	@Override
	public void trackAddSongsToPlaylist(int position) {
		tracker.trackAddSongsToPlaylist(position);	
	}
	
	public boolean isSelectionMode() {
		return adapter.isEditMode();
	}

	@Override
	public void trackRescan(int position) {
		tracker.trackRescan(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.sendScreenView();
	}

	// Progress values: -1 starts the dialog, -2 finishes it, anything else advances it. The worker
	// reads only the copy of the selection taken when the task is built on the UI thread; the rows
	// leave the adapter on the UI thread, in onProgressUpdate.
	private class RemoveSelectedTask extends AsyncTask<Void, Integer, Void> {
    	
    	private final List<Music> selected = adapter.getSelectedMusics();
    	/**
    	 * Written in doInBackground before the first publishProgress, then read in
    	 * onProgressUpdate as the progress maximum.
    	 */
    	private int total;
    	/**
    	 * Set by any failed round, and checked once at the end to decide whether to reload.
    	 */
    	private boolean failed;
		protected Void doInBackground(Void... params) {
			total = selected.size();
			if (total>0) {
				publishProgress(-1);
				// Rounds of at most 101 in title order, the rows that removeSelected takes off the
				// list for each round. A failed database write is logged, the loop carries on, and
				// the list is reloaded at the end.
				for (int start = 0; start < total; start += 101) {
					try {
						// Example: 250 selected songs give rounds [0,101), [101,202) and
						// [202,250), so three database calls and three progress steps.
						List<Music> selectedMusics = selected.subList(start, Math.min(start + 101, total));
						MusicUtils.removeSongsFromPlaylist(getContext(), playlistId, selectedMusics);
					} catch (AbatisException e) {
						Logger.logException(e.getMessage(), e);
						failed = true;
					}
					publishProgress(0);
				}
			}
			// This is also sent when total is 0, so the dialog is dismissed in that case too.
			publishProgress(-2);
			return null;
		}
		
		protected void onProgressUpdate(Integer... values) {
			if (values[0]==-1) {
				// starting
				progressDialog.progressBar.setMax(total);
			} else if (values[0]==-2) {
				// After the last step the selection is cleared and, if any round failed, the list
				// is reloaded from the database before the edit bar is recomputed.
				progressDialog.dismiss();
				// complete
				adapter.notifyDataSetChanged();
				adapter.clearSelection();
				if (failed) {
					refreshList();
				}
				updateSelectionUi();
				
			} else {				
				// Each step takes selected rows off the adapter, and the bar then shows how many
				// are gone: total minus those still selected.
				adapter.removeSelected();
				adapter.notifyDataSetChanged();
				progressDialog.progressBar.setProgress(total-adapter.getSelectedCount());
			}
		}
	}

}
