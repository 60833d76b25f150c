/*
 * Builds an ORIGINAL tone profile by filling the five EqSettings bands that ToneProfile creates.
 * The ToneProfile constructor calls configureDefaults first, which fills per-band tables of EQ
 * positions, step factors, limits, gains and offsets. It then calls one configure method per band,
 * which writes switches and decimal-string parameters into that band and attaches the matching
 * tables. Bass, low-mid, mid and treble are enabled, and high-mid is only switched off. All of
 * this runs inside the superclass constructor, before any field initializer of this class would
 * run.
 */
package com.dalnovan.player.tone;

public class OriginalPresetA extends ToneProfile {
    
    /**
     * None of these fields has an initializer. They are assigned by configureDefaults while the
     * ToneProfile constructor is still running, and a Java initializer runs only after that
     * constructor returns, so it would overwrite them.
     */
    public int[] bassIndices;
    public int[] lowMidIndices;
    public int[] midIndices;
    public int[] highMidIndices;
    public int[] trebleIndices;
    public float bassStep;
    public float lowMidStep;
    public float midStep;
    public float highMidStep;
    public float trebleStep;
    public int[] bassLimits;
    public int[] lowMidLimits;
    public int[] midLimits;
    public int[] highMidLimits;
    public int[] trebleLimits;
    public String[] bassGains;
    public String[] lowMidGains;
    public String[] midGains;
    public String[] highMidGains;
    public String[] trebleGains;
    public String[] bassOffsets;
    public String[] lowMidOffsets;
    public String[] midOffsets;
    public String[] highMidOffsets;
    public String[] trebleOffsets;

    public OriginalPresetA() {
        super(ToneType.ORIGINAL);
    }

    @Override
    public void configureDefaults() {
        // Bass takes EQ positions 0 to 4 and mid takes 5 to 9, so the two split the ten slots with
        // no overlap, while treble lists all ten. Low-mid's array has length zero. Every index
        // stays below ten, the length of each limits, gains and offsets table.
        this.bassIndices = new int[]{0, 1, 2, 3, 4};
        this.lowMidIndices = new int[0];
        this.midIndices = new int[]{5, 6, 7, 8, 9};
        this.highMidIndices = new int[0];
        this.trebleIndices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // The four lower bands share a step of 0.005, and treble's 0.8 is 160 times larger.
        this.bassStep = 0.005F;
        this.lowMidStep = 0.005F;
        this.midStep = 0.005F;
        this.highMidStep = 0.005F;
        this.trebleStep = 0.8F;
        // All five limit tables hold the same entries: 5, 4 and 3 at positions 0 to 2 and 200 at
        // positions 3 to 9. Each is a separate array, so changing one band's limits leaves the
        // others alone.
        this.bassLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.lowMidLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.midLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.highMidLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.trebleLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        // Every gain entry in every band is the string "0.3". Like the band parameters, these are
        // kept as decimal strings, not floats.
        this.bassGains = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.lowMidGains = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.midGains = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.highMidGains = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.trebleGains = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        // Only mid and treble get nonzero offsets: "0.0005" and "0.001" at every position. Bass,
        // low-mid and high-mid hold "0.0".
        this.bassOffsets = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.lowMidOffsets = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.midOffsets = new String[]{"0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005"};
        this.highMidOffsets = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.trebleOffsets = new String[]{"0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001"};
    }

    /**
     * Bass turns on both the compressor and a type 7 filter, so every field of those two stages is
     * written here. Its compressor release of "5000.0" compares with "14.27" for mid and "21.27"
     * for treble.
     */
    @Override
    public void configureBass() {
        this.bassBand.enabled = true;
        this.bassBand.volume = "0.9100303";
        this.bassBand.preampEnabled = false;
        this.bassBand.compressorEnabled = true;
        this.bassBand.compGain = "0.0000016";
        this.bassBand.compThreshold = "-6.9";
        this.bassBand.compRatio = "2.09882";
        this.bassBand.compAttack = "14.27";
        this.bassBand.compRelease = "5000.0";
        this.bassBand.filterEnabled = true;
        this.bassBand.filterType = 7;
        this.bassBand.filterCenter = "640.0";
        this.bassBand.filterQ = "0";
        this.bassBand.filterGain = "-15";
        this.bassBand.filterS = "0.999";
        this.bassBand.secondFilterEnabled = false;
        this.bassBand.reverbEnabled = false;
        this.bassBand.dynamicAmpEnabled = false;
        this.bassBand.eqEnabled = true;
        // These assignments share the arrays from configureDefaults instead of copying them, so
        // bassBand and this profile's bassIndices, bassLimits, bassGains and bassOffsets are the
        // same objects, and a write through either is seen by both. If configureDefaults had not
        // run first, these would be null and the step 0.
        this.bassBand.eqBandIndexes = this.bassIndices;
        this.bassBand.eqGainFactor = this.bassStep;
        this.bassBand.limits = this.bassLimits;
        this.bassBand.values = this.bassGains;
        this.bassBand.offsets = this.bassOffsets;
        // Each band gets its own new 2x2 identity matrix.
        this.bassBand.matrix = new float[][]{{1.0F, 0.0F}, {0.0F, 1.0F}};
    }

    /**
     * Low-mid enables a type 2 filter at the same center, "640.0", as bass and mid.
     */
    @Override
    public void configureLowMid() {
        this.lowMidBand.enabled = true;
        this.lowMidBand.volume = "0.9106202";
        this.lowMidBand.preampEnabled = false;
        // With the compressor off, compGain, compThreshold, compRatio, compAttack and compRelease
        // are not set and keep EqSettings' defaults.
        this.lowMidBand.compressorEnabled = false;
        this.lowMidBand.filterEnabled = true;
        this.lowMidBand.filterType = 2;
        this.lowMidBand.filterCenter = "640.0";
        // Here S is "0" and Q is "0.999", the reverse of the pairing that bass and mid use for
        // their first filter.
        this.lowMidBand.filterS = "0";
        this.lowMidBand.filterQ = "0.999";
        this.lowMidBand.filterGain = "0";
        this.lowMidBand.secondFilterEnabled = false;
        this.lowMidBand.reverbEnabled = false;
        this.lowMidBand.dynamicAmpEnabled = false;
        this.lowMidBand.eqEnabled = true;
        // lowMidIndices has length zero, so this band's EQ stage is enabled with no positions
        // listed.
        this.lowMidBand.eqBandIndexes = this.lowMidIndices;
        this.lowMidBand.eqGainFactor = this.lowMidStep;
        this.lowMidBand.limits = this.lowMidLimits;
        this.lowMidBand.values = this.lowMidGains;
        this.lowMidBand.offsets = this.lowMidOffsets;
        this.lowMidBand.matrix = new float[][]{{1.0F, 0.0F}, {0.0F, 1.0F}};
    }

    /**
     * Mid is the only band here with both filters on. Its first filter is type 8 and its second is
     * type 7, the same type as the bass filter.
     */
    @Override
    public void configureMid() {
        this.midBand.enabled = true;
        this.midBand.volume = "0.91003";
        this.midBand.preampEnabled = false;
        this.midBand.compressorEnabled = true;
        this.midBand.compGain = "0.0897001";
        this.midBand.compThreshold = "-5.11";
        this.midBand.compRatio = "1.89875";
        this.midBand.compAttack = "9.00002";
        this.midBand.compRelease = "14.27";
        this.midBand.filterEnabled = true;
        this.midBand.filterType = 8;
        this.midBand.filterCenter = "640.0";
        this.midBand.filterQ = "0";
        this.midBand.filterGain = "-15";
        this.midBand.filterS = "0.999";
        this.midBand.secondFilterEnabled = true;
        this.midBand.secondFilterType = 7;
        // The second filter's center is "1", against "640.0" for every first filter.
        this.midBand.secondFilterCenter = "1";
        this.midBand.secondFilterQ = "0";
        this.midBand.secondFilterGain = "-15";
        this.midBand.secondFilterS = "0.31";
        this.midBand.reverbEnabled = false;
        this.midBand.dynamicAmpEnabled = false;
        this.midBand.eqEnabled = true;
        this.midBand.eqBandIndexes = this.midIndices;
        this.midBand.eqGainFactor = this.midStep;
        this.midBand.limits = this.midLimits;
        this.midBand.values = this.midGains;
        this.midBand.offsets = this.midOffsets;
        this.midBand.matrix = new float[][]{{1.0F, 0.0F}, {0.0F, 1.0F}};
    }

    /**
     * Only the enabled flag is written. Every other highMid field keeps the value EqSettings gives
     * it, and the highMid tables from configureDefaults are never attached to this band.
     */
    @Override
    public void configureHighMid() {
        this.highMidBand.enabled = false;
    }

    /**
     * Treble is the only band with the preamp on, using channel -1 and base volume "0.9". Both of
     * its filters are off, so no filter fields are set.
     */
    @Override
    public void configureTreble() {
        this.trebleBand.enabled = true;
        this.trebleBand.volume = "0.9100303";
        this.trebleBand.preampEnabled = true;
        this.trebleBand.preampChannel = -1;
        this.trebleBand.preampBaseVolume = "0.9";
        this.trebleBand.compressorEnabled = true;
        this.trebleBand.compGain = "0.1272001";
        this.trebleBand.compThreshold = "-2.915982";
        this.trebleBand.compRatio = "1.89882";
        this.trebleBand.compAttack = "9.00004";
        this.trebleBand.compRelease = "21.27";
        this.trebleBand.filterEnabled = false;
        this.trebleBand.secondFilterEnabled = false;
        this.trebleBand.reverbEnabled = false;
        this.trebleBand.dynamicAmpEnabled = false;
        this.trebleBand.eqEnabled = true;
        this.trebleBand.eqBandIndexes = this.trebleIndices;
        this.trebleBand.eqGainFactor = this.trebleStep;
        this.trebleBand.limits = this.trebleLimits;
        this.trebleBand.values = this.trebleGains;
        this.trebleBand.offsets = this.trebleOffsets;
        // Treble gets ten zero band gains, one per EQ position, but no matrix, so its matrix keeps
        // the EqSettings value.
        this.trebleBand.eqBandGains = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}
