package com.dalnovan.player.tone;

/**
 * Equalizer state kept on top of BandSettings. copyFrom is the way to duplicate it, since matrix
 * and signs must not be shared between instances.
 */
public class EqSettings extends BandSettings {
    public boolean enabled;
    public boolean bypassed;

    public int mode;
    public String presetName;

    public boolean loudness;
    public boolean limiter;
    public boolean smoothing;
    public int bandIndex;

    public int level;

    public boolean bassBoost;
    public boolean surround;
    public boolean enhancer;

    /**
     * Defaults are 2048 * 1024 = 2,097,152 and 320 * 1024 = 327,680.
     */
    public int maxBufferSize = 2048 * 1024, minBufferSize = 320 * 1024;


    public float[][] matrix;
    public int[] signs = {0, 1, -1};

    /**
     * eqSettings must not be null. Every other field is copied by value or by reference.
     */
    public void copyFrom(EqSettings eqSettings) {
        this.enabled = eqSettings.enabled;
        this.bypassed = eqSettings.bypassed;
        this.mode = eqSettings.mode;
        this.presetName = eqSettings.presetName;

        this.loudness = eqSettings.loudness;
        this.limiter = eqSettings.limiter;
        this.smoothing = eqSettings.smoothing;

        this.bassBoost = eqSettings.bassBoost;
        this.surround = eqSettings.surround;
        this.enhancer = eqSettings.enhancer;

        this.level = eqSettings.level;
        this.bandIndex = eqSettings.bandIndex;

        this.maxBufferSize = eqSettings.maxBufferSize;
        this.minBufferSize = eqSettings.minBufferSize;

        // matrix and signs are reset to their defaults rather than copied
        this.matrix = new float[][]{{1, 0}, {0, 1}};
        this.signs = new int[]{0, 1, -1};

        // Base-class fields are copied last, after all of this class's own fields are set.
        super.copyFrom(eqSettings);
    }

}
