package com.dalnovan.planktone.explorer.picker;

import android.app.Activity;

import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.common.PTBaseFragment;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.orm.Music;

import java.util.List;

/**
 * Base for explorer picker fragments. Subclasses supply list refresh, query filtering and the
 * reports to the tracker.
 */
public abstract class ExplorerPickerBase extends PTBaseFragment {

	public abstract void refreshList();

	public abstract void trackAddSongsToPlaylist(int songCount);

	public abstract void filterList(String query);

	public abstract void trackRescan(int itemCount);

	/**
	 * Replaces the now-playing list with songs, plays current, marks it as the current index, then
	 * closes the host activity. A failure shows its error and leaves the activity open.
	 */
	protected void addSongsToNowPlaying(List<Music> songs, Music current) {
		try {
			MusicPlaylist.getInstance().replaceMusicList(songs);
			MusicPlaylist.getInstance().playMusic(current, true);
			SoundPlayer.getInstance().play();

			notifyCurrentSong(current);
		} catch (ErrorCodeException e) {
			Logger.logException(e.getMessage(), e);
			new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_add_nowplaying), null);
			return;
		}
		// Runs only when nothing failed; a failure leaves its dialog on the open activity.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	protected void notifyCurrentSong(Music music) {
		MusicPlaylist.getInstance().notifyIndexChanged(music);
	}
}
