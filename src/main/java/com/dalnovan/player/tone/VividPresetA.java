/*
 * Builds a vivid tone profile. configureDefaults fills five field groups, each an index list, a
 * gain step and ten-entry limits, ratios and values tables, and the band methods write fixed
 * settings into the band objects inherited from ToneProfile. Bass takes the first group, low-mid
 * the second, mid the third and treble the fifth. Those methods read the group fields, so
 * configureDefaults must run first, or the bands get null arrays and a 0.0 gain factor. Only
 * treble turns its preamp on.
 */
package com.dalnovan.player.tone;

public class VividPresetA extends ToneProfile {
    public int[] firstLimits;
    public String[] firstRatios;
    public String[] firstValues;
    public int[] firstIndexes;
    public float firstStep;
    public int[] secondLimits;
    public String[] secondRatios;
    public String[] secondValues;
    public int[] secondIndexes;
    public float secondStep;
    public int[] thirdLimits;
    public String[] thirdRatios;
    public String[] thirdValues;
    public int[] thirdIndexes;
    public float thirdStep;
    public int[] fourthLimits;
    public String[] fourthRatios;
    public String[] fourthValues;
    public int[] fourthIndexes;
    public float fourthStep;
    public int[] fifthLimits;
    public String[] fifthRatios;
    public String[] fifthValues;
    public int[] fifthIndexes;
    public float fifthStep;

    /**
     * The body only passes ToneType.VIVID to ToneProfile. The group fields have no initializers
     * and stay null until configureDefaults assigns them.
     */
    public VividPresetA() {
        super(ToneType.VIVID);
    }

    @Override
    public void configureDefaults() {
        // Bass and mid both get all ten positions 0–9. The second, fourth and fifth lists are
        // zero-length arrays rather than null, so a loop over them sees no entries.
        this.firstIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        this.secondIndexes = new int[0];
        this.thirdIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        this.fourthIndexes = new int[0];
        this.fifthIndexes = new int[0];
        // Steps differ per group here: bass 0.8, low-mid 0.0, mid 0.13 and treble 0.8.
        this.firstStep = 0.8f;
        this.secondStep = 0.0f;
        this.thirdStep = 0.13f;
        this.fourthStep = 0.005f;
        this.fifthStep = 0.8f;
        // Each limits array is {5, 4, 3} followed by seven 200s. Every group gets its own array
        // object, so a write to one group's table leaves the others unchanged.
        this.firstLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.secondLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.thirdLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.fourthLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.fifthLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        // Ratios are "0.3" in all slots of every group. Values differ only between groups: first,
        // second and fourth at "0.0", third at "0.0005" and fifth at "0.001".
        this.firstRatios = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.secondRatios = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.thirdRatios = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.fourthRatios = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.fifthRatios = new String[]{"0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3", "0.3"};
        this.firstValues = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.secondValues = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.thirdValues = new String[]{"0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005"};
        this.fourthValues = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.fifthValues = new String[]{"0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001"};
    }

    /**
     * Bass skips the preamp, so preampChannel and preampBaseVolume are not written and keep
     * whatever bassBand already held. The second filter's details are left untouched in the same
     * way.
     */
    @Override
    public void configureBass() {
        this.bassBand.enabled = true;
        this.bassBand.volume = "0.9100309";
        this.bassBand.preampEnabled = false;
        this.bassBand.compressorEnabled = true;
        // This compGain is far smaller than the other bands' gains. Its compRelease of "5000.0" is
        // far longer than the 14.27 and 21.27 used by mid and treble.
        this.bassBand.compGain = "0.0000017";
        this.bassBand.compThreshold = "-5.4";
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
        // The arrays are shared by reference with the first-group fields, so a later write through
        // either side shows in both. The float eqGainFactor is copied.
        this.bassBand.eqBandIndexes = this.firstIndexes;
        this.bassBand.eqGainFactor = this.firstStep;
        this.bassBand.limits = this.firstLimits;
        this.bassBand.ratios = this.firstRatios;
        this.bassBand.values = this.firstValues;
        // A new 2×2 identity matrix is built on each call, so bands configured here never share a
        // matrix object. A two-value pair multiplied by it comes back unchanged.
        this.bassBand.matrix = new float[][]{{1.0f, 0.0f}, {0.0f, 1.0f}};
    }

    /**
     * Low-mid has both preamp and compressor off, so none of their settings are written here. It
     * takes the second group, whose index list is empty and whose step is 0.0.
     */
    @Override
    public void configureLowMid() {
        this.lowMidBand.enabled = true;
        this.lowMidBand.volume = "0.9106204";
        this.lowMidBand.preampEnabled = false;
        this.lowMidBand.compressorEnabled = false;
        this.lowMidBand.filterEnabled = true;
        this.lowMidBand.filterType = 2;
        this.lowMidBand.filterCenter = "640.0";
        this.lowMidBand.filterQ = "0.999";
        this.lowMidBand.filterGain = "0";
        this.lowMidBand.filterS = "0";
        this.lowMidBand.secondFilterEnabled = false;
        this.lowMidBand.reverbEnabled = false;
        this.lowMidBand.dynamicAmpEnabled = false;
        this.lowMidBand.eqEnabled = true;
        this.lowMidBand.eqBandIndexes = this.secondIndexes;
        this.lowMidBand.eqGainFactor = this.secondStep;
        this.lowMidBand.limits = this.secondLimits;
        this.lowMidBand.ratios = this.secondRatios;
        this.lowMidBand.values = this.secondValues;
        this.lowMidBand.matrix = new float[][]{{1.0f, 0.0f}, {0.0f, 1.0f}};
    }

    /**
     * Mid is the only band here with its second filter on. It takes the third group, with all ten
     * indexes and a 0.13 step.
     */
    @Override
    public void configureMid() {
        this.midBand.enabled = true;
        this.midBand.volume = "0.91005";
        this.midBand.preampEnabled = false;
        this.midBand.compressorEnabled = true;
        this.midBand.compGain = "0.0917004";
        this.midBand.compThreshold = "-5.11";
        this.midBand.compRatio = "1.89875";
        this.midBand.compAttack = "9.00002";
        this.midBand.compRelease = "14.27";
        this.midBand.filterEnabled = true;
        this.midBand.filterType = 8;
        this.midBand.filterCenter = "640.0";
        this.midBand.filterQ = "0";
        this.midBand.filterGain = "-15.0";
        this.midBand.filterS = "0.999";
        this.midBand.secondFilterEnabled = true;
        // The second filter reuses code 7, the bass band's main filter type, and carries the same
        // "-15.0" gain as the main filter.
        this.midBand.secondFilterType = 7;
        this.midBand.secondFilterCenter = "1.0";
        this.midBand.secondFilterQ = "0";
        this.midBand.secondFilterGain = "-15.0";
        this.midBand.secondFilterS = "0.31";
        this.midBand.reverbEnabled = false;
        this.midBand.dynamicAmpEnabled = false;
        this.midBand.eqEnabled = true;
        this.midBand.eqBandIndexes = this.thirdIndexes;
        this.midBand.eqGainFactor = this.thirdStep;
        this.midBand.limits = this.thirdLimits;
        this.midBand.ratios = this.thirdRatios;
        this.midBand.values = this.thirdValues;
        this.midBand.matrix = new float[][]{{1.0f, 0.0f}, {0.0f, 1.0f}};
    }

    /**
     * Only the enabled flag changes. Every other highMidBand field keeps its previous value, and
     * no field group is attached.
     */
    @Override
    public void configureHighMid() {
        this.highMidBand.enabled = false;
    }

    /**
     * Treble is the one band that enables its preamp here, with base volume "0.95". It leaves both
     * filters off and sets no matrix.
     */
    @Override
    public void configureTreble() {
        this.trebleBand.enabled = true;
        this.trebleBand.volume = "0.9400308";
        this.trebleBand.preampEnabled = true;
        this.trebleBand.preampChannel = -1;
        this.trebleBand.preampBaseVolume = "0.95";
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
        // Treble receives the empty fifth-group indexes, even though eqBandGains below still
        // holds ten entries.
        this.trebleBand.eqBandIndexes = this.fifthIndexes;
        this.trebleBand.eqGainFactor = this.fifthStep;
        this.trebleBand.limits = this.fifthLimits;
        this.trebleBand.ratios = this.fifthRatios;
        this.trebleBand.values = this.fifthValues;
        // A fresh array of ten zeros is built on each call, so rerunning configureTreble drops any
        // gains written into the previous array.
        this.trebleBand.eqBandGains = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}
