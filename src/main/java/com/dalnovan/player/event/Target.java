/*
 * Names the receivers an event can address, including nobody and everybody.
 */
package com.dalnovan.player.event;

public enum Target {
    NOBODY,
    EVERYBODY,
    MAIN_PLAYER_UI,
    NOWPLAYING_FRAGMENT,
    SOUND_PLAYER,
    NOTIFICATION,
    PLAYER_SERVICE,
    SETTINGS
}
