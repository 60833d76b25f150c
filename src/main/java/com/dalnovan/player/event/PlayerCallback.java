package com.dalnovan.player.event;

import com.dalnovan.player.orm.Music;

import java.util.List;

/**
 * Callbacks for changes to the track, the playlist, the current track's details, its index in
 * the list, and completion.
 */
public interface PlayerCallback {
    void onMusicChanged(Music aMusic);
    void onPlaylistChanged(List<Music> playlist);
    void onCurrentMusicUpdated();
    void onIndexChanged(int position);
    void onComplete();
}
