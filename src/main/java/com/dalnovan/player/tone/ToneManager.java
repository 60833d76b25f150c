/*
 * Keeps one shared ToneProfile per ToneType, built once through ToneFactory when the singleton is
 * first created, and maps between tone types and their localized display names. getTone turns a
 * display title into a type with parseToneType and then looks up the cached profile, so repeated
 * calls return the same instance.
 */
package com.dalnovan.player.tone;

import android.content.Context;

import com.dalnovan.planktone.R;

import java.util.HashMap;
import java.util.Map;

public class ToneManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    public static volatile ToneManager instance;
    public final Map<ToneProfile.ToneType, ToneProfile> toneMap;

    /**
     * Puts an entry for every ToneType value, so getToneByType returns non-null for any non-null
     * type.
     */
    private ToneManager() {
        ToneProfile.ToneType[] toneTypes = ToneProfile.ToneType.values();

        toneMap = new HashMap<>();

        for (ToneProfile.ToneType type : toneTypes) {
            toneMap.put(type, ToneFactory.create(type));
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a ToneManager.
     */
    public static ToneManager getInstance() {
        if (instance == null) {
            synchronized (ToneManager.class) {
                if (instance == null) {
                    instance = new ToneManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null for any type that has no case here.
     */
    public static String getToneName(Context context, ToneProfile.ToneType toneType) {

        String result = null;
        switch (toneType) {
            case ORIGINAL:
                result = context.getString(R.string.tone_original);
                break;

            case XDAMPING:
                result = context.getString(R.string.tone_damping);
                break;

            case VIVID:
                result = context.getString(R.string.tone_vivid);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Any title that matches none of the three strings falls back to ORIGINAL, so "foo" gives
     * ORIGINAL. The title must be non-null, because equals is called on it.
     */
    public static ToneProfile.ToneType parseToneType(Context context, String title) {
        return title.equals(context.getString(R.string.tone_original)) ? ToneProfile.ToneType.ORIGINAL :
                title.equals(context.getString(R.string.tone_damping)) ? ToneProfile.ToneType.XDAMPING :
                        title.equals(context.getString(R.string.tone_vivid)) ? ToneProfile.ToneType.VIVID :
                                ToneProfile.ToneType.ORIGINAL;
    }

    public ToneProfile getTone(Context context, String title) {
        return getToneByType(parseToneType(context, title));
    }

    public ToneProfile getToneByType(ToneProfile.ToneType toneType) {
        return toneMap.get(toneType);
    }
}
