package com.dalnovan.player.event;

import com.dalnovan.player.orm.Music;

import java.util.List;

/**
 * Callbacks for changes to the track, playlist, previous, seek and completion.
 */
public interface PlayerCallback {
    void onMusicChanged(Music aMusic);
    void onPlaylistChanged(List<Music> playlist);
    void onPrevious();
    void onSeek(int position);
    void onComplete();
}
