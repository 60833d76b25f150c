package com.dalnovan.player.effect;

import com.dalnovan.player.tone.PresetSet;
import com.dalnovan.player.tone.ToneFactory;
import com.dalnovan.player.tone.ToneLevels;
import com.dalnovan.player.tone.ToneProfile;

/**
 * Per-track or global bundle of tone preset, tendency levels and user bands, read by each channel's
 * apply methods.
 */
public class ChannelConfig {

    public enum Scope {
        TRACK,
        GLOBAL
    }

    public ChannelConfig(Scope s) {
        this.scope = s;
        this.reset();
    }

    /**
     * Creates missing parts once, then resets the user bands and reapplies the tendency preset. An
     * existing preset is kept.
     */
    public void reset() {
        if (preset == null) {
            preset = ToneFactory.create(ToneProfile.ToneType.ORIGINAL);
        }
        if (user == null) {
            user = new PresetSet();
        }
        if (tendency == null) {
            tendency = new ToneLevels();
        }
        user.reset();
        tendency.applyPreset();
    }

    public ToneProfile preset;
    /**
     * This initialiser runs before the constructor, so reset() resets this object rather than
     * creating a new one.
     */
    public PresetSet user = new PresetSet();
    public ToneLevels tendency;
    public Scope scope;

    /**
     * Calls copyFrom on each part and leaves scope unchanged. copyAll also copies scope.
     */
    public void copyFrom(ChannelConfig cc) {
        preset.copyFrom(cc.preset);
        tendency.copyFrom(cc.tendency);
        user.copyFrom(cc.user);
    }
    public void copyAll(ChannelConfig cc) {
        this.scope = cc.scope;
        copyFrom(cc);
    }
}
