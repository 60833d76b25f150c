package com.dalnovan.planktone.explorer.picker;

import android.app.Activity;

import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.planktone.R;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.orm.Music;

import java.util.List;

/**
 * Picker for song lists. Subclasses supply the list, the selection, the filter and the reports to
 * the tracker; the now-playing flow here matches the base class.
 */
public abstract class ExplorerMusicPicker extends ExplorerPickerBase {

	@Override
	public abstract void refreshList();

	public abstract List<Music> getSelectedSongs();

	@Override
	public abstract void trackAddSongsToPlaylist(int songCount);

	@Override
	public abstract void trackRescan(int itemCount);

	public abstract void clearSelection();

	@Override
	public abstract void filterList(String query);

	public abstract void trackAddSongsToNowPlaying(int songCount);

	public abstract void trackSetFavorite(int songCount);

	@Override
	protected void addSongsToNowPlaying(List<Music> songs, Music current) {
		// The playlist is replaced before playMusic and notifyIndexChanged run, so both act on the
		// new list.
		try {
			MusicPlaylist.getInstance().replaceMusicList(songs);
			MusicPlaylist.getInstance().playMusic(current, true);
			SoundPlayer.getInstance().play();

			notifyCurrentSong(current);
		} catch (ErrorCodeException e) {
			// A failure is logged and reported in a dialog, and the activity stays open.
			Logger.logException(e.getMessage(), e);
			new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_add_nowplaying), null);
			return;
		}
		// Reached on success only, so RESULT_OK means the songs were added.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	protected void notifyCurrentSong(Music music) {
		MusicPlaylist.getInstance().notifyIndexChanged(music);
	}
}
