package com.dalnovan.player.tone;

/**
 * Every value set here matches OriginalProfile entry for entry. As there, the subclass fields have
 * no initializers because they are assigned during the superclass constructor, and an initializer
 * would run afterwards and overwrite them.
 */
public class DampedProfile extends ToneProfile {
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

    public DampedProfile() {
        super(ToneProfile.ToneType.ORIGINAL);
    }

    @Override
    public void configureDefaults() {
        // Bass indexes 0 to 4 and mid indexes 5 to 9 split the ten entries between them, and
        // treble uses all ten. The empty low-mid and high-mid arrays select nothing and are not
        // null.
        this.bassIndices = new int[]{0,1,2,3,4};
        this.lowMidIndices = new int[0];
        this.midIndices = new int[]{5,6,7,8,9};
        this.highMidIndices = new int[0];
        this.trebleIndices = new int[]{0,1,2,3,4,5,6,7,8,9};
        this.bassStep = 0.005F;
        this.lowMidStep = 0.005F;
        this.midStep = 0.005F;
        this.highMidStep = 0.005F;
        this.trebleStep = 0.8F;
        // All limit, gain and offset arrays hold ten entries, so every listed index from 0 to 9 is
        // in range.
        this.bassLimits = new int[]{5,4,3,200,200,200,200,200,200,200};
        this.lowMidLimits = new int[]{5,4,3,200,200,200,200,200,200,200};
        this.midLimits = new int[]{5,4,3,200,200,200,200,200,200,200};
        this.highMidLimits = new int[]{5,4,3,200,200,200,200,200,200,200};
        this.trebleLimits = new int[]{5,4,3,200,200,200,200,200,200,200};
        this.bassGains = new String[]{"0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3"};
        this.lowMidGains = new String[]{"0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3"};
        this.midGains = new String[]{"0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3"};
        this.highMidGains = new String[]{"0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3"};
        this.trebleGains = new String[]{"0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3","0.3"};
        this.bassOffsets = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.lowMidOffsets = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.midOffsets = new String[]{"0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005"};
        this.highMidOffsets = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.trebleOffsets = new String[]{"0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001"};
    }

    @Override
    public void configureBass() {
        this.bassBand.enabled = true;
        this.bassBand.preGain = "0.9100303";
        this.bassBand.modeEnabled = false;
        this.bassBand.dynamicsEnabled = true;
        this.bassBand.attack = "0.0000016";
        this.bassBand.threshold = "-6.9";
        this.bassBand.ratio = "2.09882";
        this.bassBand.knee = "14.27";
        this.bassBand.release = "5000.0";
        this.bassBand.filterEnabled = true;
        this.bassBand.filterOrder = 7;
        this.bassBand.frequency = "640.0";
        this.bassBand.offset = "0";
        this.bassBand.floor = "-15";
        this.bassBand.coefficient = "0.999";
        this.bassBand.modulationEnabled = false;
        this.bassBand.auxEnabled = false;
        this.bassBand.postProcessEnabled = false;
        this.bassBand.tableEnabled = true;
        // Assigns this profile's arrays by reference, so edits to bassLimits, bassGains and the
        // rest show through the band.
        this.bassBand.indexes = this.bassIndices;
        this.bassBand.step = this.bassStep;
        this.bassBand.limits = this.bassLimits;
        this.bassBand.values = this.bassGains;
        this.bassBand.offsets = this.bassOffsets;
        // The int literals widen to float, giving the same identity matrix as 1.0F and 0.0F.
        this.bassBand.matrix = new float[][]{{1,0},{0,1}};
    }

    @Override
    public void configureLowMid() {
        this.lowMidBand.enabled = true;
        this.lowMidBand.preGain = "0.9106202";
        this.lowMidBand.modeEnabled = false;
        // Dynamics are off, so attack, threshold, ratio, knee and release stay at EqSettings'
        // defaults.
        this.lowMidBand.dynamicsEnabled = false;
        this.lowMidBand.filterEnabled = true;
        this.lowMidBand.filterOrder = 2;
        this.lowMidBand.frequency = "640.0";
        this.lowMidBand.coefficient = "0";
        this.lowMidBand.offset = "0.999";
        this.lowMidBand.floor = "0";
        this.lowMidBand.modulationEnabled = false;
        this.lowMidBand.auxEnabled = false;
        this.lowMidBand.postProcessEnabled = false;
        this.lowMidBand.tableEnabled = true;
        this.lowMidBand.indexes = this.lowMidIndices;
        this.lowMidBand.step = this.lowMidStep;
        this.lowMidBand.limits = this.lowMidLimits;
        this.lowMidBand.values = this.lowMidGains;
        this.lowMidBand.offsets = this.lowMidOffsets;
        this.lowMidBand.matrix = new float[][]{{1,0},{0,1}};
    }

    @Override
    public void configureMid() {
        this.midBand.enabled = true;
        this.midBand.preGain = "0.91003";
        this.midBand.modeEnabled = false;
        this.midBand.dynamicsEnabled = true;
        this.midBand.attack = "0.0897001";
        this.midBand.threshold = "-5.11";
        this.midBand.ratio = "1.89875";
        this.midBand.knee = "9.00002";
        this.midBand.release = "14.27";
        this.midBand.filterEnabled = true;
        this.midBand.filterOrder = 8;
        this.midBand.frequency = "640.0";
        this.midBand.offset = "0";
        this.midBand.floor = "-15";
        this.midBand.coefficient = "0.999";
        // The mid band is the only one here that enables modulation, so depth, shift, floorDb and
        // mix are set nowhere else.
        this.midBand.modulationEnabled = true;
        this.midBand.modulationMode = 7;
        this.midBand.depth = "1";
        this.midBand.shift = "0";
        this.midBand.floorDb = "-15";
        this.midBand.mix = "0.31";
        this.midBand.auxEnabled = false;
        this.midBand.postProcessEnabled = false;
        this.midBand.tableEnabled = true;
        this.midBand.indexes = this.midIndices;
        this.midBand.step = this.midStep;
        this.midBand.limits = this.midLimits;
        this.midBand.values = this.midGains;
        this.midBand.offsets = this.midOffsets;
        this.midBand.matrix = new float[][]{{1,0},{0,1}};

    }

    @Override
    public void configureHighMid() {
        // Only the flag is set. No high-mid array or step is attached to the band.
        this.highMidBand.enabled = false;
    }

    @Override
    public void configureTreble() {
        this.trebleBand.enabled = true;
        this.trebleBand.preGain = "0.9100303";
        this.trebleBand.modeEnabled = true;
        this.trebleBand.mode = -1;
        this.trebleBand.presetName = "0.9";
        this.trebleBand.dynamicsEnabled = true;
        this.trebleBand.attack = "0.1272001";
        this.trebleBand.threshold = "-2.915982";
        this.trebleBand.ratio = "1.89882";
        this.trebleBand.knee = "9.00004";
        this.trebleBand.release = "21.27";
        this.trebleBand.filterEnabled = false;
        this.trebleBand.modulationEnabled = false;
        this.trebleBand.auxEnabled = false;
        this.trebleBand.postProcessEnabled = false;
        this.trebleBand.tableEnabled = true;
        this.trebleBand.indexes = this.trebleIndices;
        this.trebleBand.step = this.trebleStep;
        this.trebleBand.limits = this.trebleLimits;
        this.trebleBand.values = this.trebleGains;
        this.trebleBand.offsets = this.trebleOffsets;
        // Treble receives bandOrder and no matrix, the reverse of the other enabled bands.
        this.trebleBand.bandOrder = new int[]{0,0,0,0,0,0,0,0,0,0};

    }
}
