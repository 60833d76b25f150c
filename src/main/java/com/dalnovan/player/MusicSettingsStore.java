package com.dalnovan.player;

import android.content.Context;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.StorageException;
import com.dalnovan.player.orm.Music;

/**
 * Stores a track's own sound (EQ values, tone, gain) in the database, through MusicUtils.
 */
public class MusicSettingsStore {

    public static void saveSettings(Context context, Music music, int[] eqValues, String tone, String gain) throws AbatisException, StorageException {
        MusicUtils.saveTrackInfo(context, music, eqValues, tone, gain);
    }

    public static void clearSettings(Context context, Music music) throws AbatisException {
        MusicUtils.clearTrackInfo(context, music);
    }
}
