package com.dalnovan.player.effect;

import com.dalnovan.player.tone.PresetSet;
import com.dalnovan.player.tone.ToneFactory;
import com.dalnovan.player.tone.ToneLevels;
import com.dalnovan.player.tone.ToneProfile;

/**
 * Per-track or global bundle of preset, volume bands and equalizer levels, read by each channel's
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
     * Creates missing parts once, then resets the volume and reapplies the equalizer preset. An
     * existing preset is kept.
     */
    public void reset() {
        if (preset == null) {
            preset = ToneFactory.create(ToneProfile.ToneType.ORIGINAL);
        }
        if (volume == null) {
            volume = new PresetSet();
        }
        if (equalizer == null) {
            equalizer = new ToneLevels();
        }
        volume.reset();
        equalizer.applyPreset();
    }

    public ToneProfile preset;
    /**
     * This initialiser runs before the constructor, so reset() resets this object rather than
     * creating a new one.
     */
    public PresetSet volume = new PresetSet();
    public ToneLevels equalizer;
    public Scope scope;

    /**
     * Calls copyFrom on each part and leaves scope unchanged. copyAll also copies scope.
     */
    public void copyFrom(ChannelConfig cc) {
        preset.copyFrom(cc.preset);
        equalizer.copyFrom(cc.equalizer);
        volume.copyFrom(cc.volume);
    }
    public void copyAll(ChannelConfig cc) {
        this.scope = cc.scope;
        copyFrom(cc);
    }
}
