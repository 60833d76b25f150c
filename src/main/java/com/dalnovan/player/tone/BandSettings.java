/*
 * Holds one band's effect parameters as numeric text plus ten integer EQ steps. The constructor
 * runs reset, so a new instance and a reset one start in the same neutral state. copyFrom
 * overwrites every field from another instance, and reset can be called again later to return all
 * values to neutral.
 */
package com.dalnovan.player.tone;

/**
 * One band's effect values. ChannelEffects adds three of these per parameter: the tone profile's
 * band, the tendency band (ToneLevels) and the user's band (PresetSet). Every text value must
 * parse as a number, so the neutral value is "0".
 */
public class BandSettings {
    /**
     * Like the compressor, filter, reverb and damping values below, these are kept as strings, and
     * reset sets each one to "0".
     */
    public String volume;
    public String volumeByEq;
    public String preampVolume;

    public String compGain;
    public String compThreshold;
    public String compRatio;
    public String compAttack;
    public String compRelease;

    public String filterCenter;
    public String filterQ;
    public String filterGain;
    public String filterS;

    public String secondFilterCenter;
    public String secondFilterQ;
    public String secondFilterGain;
    public String secondFilterS;

    public String reverbDryMix;
    public String reverbWetMix;
    public String reverbRoomSize;
    public String reverbDamp;
    public String reverbWidth;

    public String dampTarget;
    public String dampQuiet;
    public String dampRate;
    public String dampGain;
    public String dampDelay;

    /**
     * EQ steps per frequency index (BandFrequencies), ten bands.
     */
    public int[] eqBandGains;

    /**
     * stepDelta is text while orderDelta is an int, so reset gives one "0" and the other 0.
     */
    public String stepDelta;
    public int orderDelta;

    /**
     * Delegating to reset keeps a single place that defines the starting values.
     */
    public BandSettings() {
        reset();
    }

    /**
     * Each call allocates a fresh eqBandGains array rather than zeroing the old one. So after
     * a.copyFrom(b) and then a.reset(), b.eqBandGains keeps its steps while a gets ten new zeros.
     */
    public void reset() {
        volume = "0";
        volumeByEq = "0";
        preampVolume = "0";
        compGain = "0";
        compThreshold = "0";
        compRatio = "0";
        compAttack = "0";
        compRelease = "0";
        filterCenter = "0";
        filterQ = "0";
        filterGain = "0";
        filterS = "0";
        secondFilterCenter = "0";
        secondFilterQ = "0";
        secondFilterGain = "0";
        secondFilterS = "0";
        reverbDryMix = "0";
        reverbWetMix = "0";
        reverbRoomSize = "0";
        reverbDamp = "0";
        reverbWidth = "0";
        dampTarget = "0";
        dampQuiet = "0";
        dampRate = "0";
        dampGain = "0";
        dampDelay = "0";
        // Ten entries, one per BandFrequencies center, from index 0 at 31.25 Hz to index 9 at
        // 16000 Hz.
        eqBandGains = new int[10];
        stepDelta = "0";
        orderDelta = 0;
    }

    /**
     * The eq array is shared by reference, not copied.
     */
    public void copyFrom(BandSettings other) {
        // A null other throws NullPointerException here, before any field changes. Sharing the
        // String references is harmless because strings are immutable.
        this.volume = other.volume;
        this.volumeByEq = other.volumeByEq;
        this.preampVolume = other.preampVolume;
        this.compGain = other.compGain;
        this.compThreshold = other.compThreshold;
        this.compRatio = other.compRatio;
        this.compAttack = other.compAttack;
        this.compRelease = other.compRelease;
        this.filterCenter = other.filterCenter;
        this.filterQ = other.filterQ;
        this.filterGain = other.filterGain;
        this.filterS = other.filterS;
        this.secondFilterCenter = other.secondFilterCenter;
        this.secondFilterQ = other.secondFilterQ;
        this.secondFilterGain = other.secondFilterGain;
        this.secondFilterS = other.secondFilterS;
        this.reverbDryMix = other.reverbDryMix;
        this.reverbWetMix = other.reverbWetMix;
        this.reverbRoomSize = other.reverbRoomSize;
        this.reverbDamp = other.reverbDamp;
        this.reverbWidth = other.reverbWidth;
        this.dampTarget = other.dampTarget;
        this.dampQuiet = other.dampQuiet;
        this.dampRate = other.dampRate;
        this.dampGain = other.dampGain;
        this.dampDelay = other.dampDelay;
        this.eqBandGains = other.eqBandGains;
        this.stepDelta = other.stepDelta;
        this.orderDelta = other.orderDelta;
    }
}
