package com.dalnovan.player.tone;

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
     * Defaults are 2048 * 1024 = 2,097,152 and 320 * 1024 = 327,680.
     */
    public int maxBufferSize = 2048 * 1024, minBufferSize = 320 * 1024;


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

        this.maxBufferSize = eqSettings.maxBufferSize;
        this.minBufferSize = eqSettings.minBufferSize;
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
