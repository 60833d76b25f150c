package com.dalnovan.player.tone;

import com.un4seen.bass.BASS;

/**
 * Equalizer state kept on top of BandSettings. copyFrom is the way to duplicate it, since matrix
 * and channelMap must not be shared between instances.
 */
public class EqSettings extends BandSettings {
    public boolean enabled;
    public boolean preampEnabled;

    public int preampChannel;
    public String preampBaseVolume;

    public boolean compressorEnabled;
    public boolean filterEnabled;
    public boolean secondFilterEnabled;
    public int filterType;

    public int secondFilterType;

    public boolean reverbEnabled;
    public boolean dynamicAmpEnabled;
    public boolean eqEnabled;

    /**
     * The flags SplitChannel passes to BASS_Split_StreamCreate (a decoding split) and to
     * BASS_Mixer_StreamAddChannel (0x50000: auto-free, and a matrix that setMatrix can set).
     */
    public int splitFlags = BASS.BASS_STREAM_DECODE, mixerFlags = 0x50000;


    public float[][] matrix;
    public int[] channelMap = {0, 1, -1};
    public int[] eqBandIndexes = new int[0];
    public float eqGainFactor;
    public int[] limits;
    public String[] values;
    public String[] offsets;
    public String[] ratios;
    public int reverbMode;

    /**
     * eqSettings must not be null. Every other field is copied by value or by reference.
     */
    public void copyFrom(EqSettings eqSettings) {
        this.enabled = eqSettings.enabled;
        this.preampEnabled = eqSettings.preampEnabled;
        this.preampChannel = eqSettings.preampChannel;
        this.preampBaseVolume = eqSettings.preampBaseVolume;

        this.compressorEnabled = eqSettings.compressorEnabled;
        this.filterEnabled = eqSettings.filterEnabled;
        this.secondFilterEnabled = eqSettings.secondFilterEnabled;

        this.reverbEnabled = eqSettings.reverbEnabled;
        this.dynamicAmpEnabled = eqSettings.dynamicAmpEnabled;
        this.eqEnabled = eqSettings.eqEnabled;

        this.secondFilterType = eqSettings.secondFilterType;
        this.filterType = eqSettings.filterType;

        this.splitFlags = eqSettings.splitFlags;
        this.mixerFlags = eqSettings.mixerFlags;
        this.eqBandIndexes = eqSettings.eqBandIndexes;
        this.eqGainFactor = eqSettings.eqGainFactor;
        this.reverbMode = eqSettings.reverbMode;

        // matrix and channelMap are reset to their defaults rather than copied
        this.matrix = new float[][]{{1, 0}, {0, 1}};
        this.channelMap = new int[]{0, 1, -1};

        // Base-class fields are copied last, after all of this class's own fields are set.
        super.copyFrom(eqSettings);
    }

}
