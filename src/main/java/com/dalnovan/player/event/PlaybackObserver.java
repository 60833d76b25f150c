/*
 * Callbacks for playback progress, start, pause, stop, refused play and errors, each error
 * arriving with its ConfigException and track.
 */
package com.dalnovan.player.event;

import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.orm.Music;

public interface PlaybackObserver {
    void onProgress(int position, int duration);
    void onMusicEvent(ConfigException e, Music music);
    void onStart();
    void onStopAll();
    void onPlayRefused();
    void onPause();
    void onStop();
}
