package com.dalnovan.player.tone;

/**
 * Preset for ToneType.VIVID. Bass takes the first field group, low-mid the second, mid the third
 * and treble the fifth. The fourth group is filled but never handed to a band.
 */
public class VividPresetA extends ToneProfile {
    public int[] firstLimits;
    public String[] firstRatios;
    public String[] firstValues;
    public int[] firstIndexes;
    public float firstAttack;
    public int[] secondLimits;
    public String[] secondRatios;
    public String[] secondValues;
    public int[] secondIndexes;
    public float secondAttack;
    public int[] thirdLimits;
    public String[] thirdRatios;
    public String[] thirdValues;
    public int[] thirdIndexes;
    public float thirdAttack;
    public int[] fourthLimits;
    public String[] fourthRatios;
    public String[] fourthValues;
    public int[] fourthIndexes;
    public float fourthAttack;
    public int[] fifthLimits;
    public String[] fifthRatios;
    public String[] fifthValues;
    public int[] fifthIndexes;
    public float fifthAttack;

    public VividPresetA() {
        super(ToneType.VIVID);
    }

    @Override
    public void configureDefaults() {
        // Bass and mid both cover indexes 0 to 9, while low-mid and treble get empty arrays rather
        // than null.
        this.firstIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        this.secondIndexes = new int[0];
        this.thirdIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        this.fourthIndexes = new int[0];
        this.fifthIndexes = new int[0];
        // Attacks differ per group here: bass 0.8, low-mid 0.0, mid 0.13 and treble 0.8.
        this.firstAttack = 0.8f;
        this.secondAttack = 0.0f;
        this.thirdAttack = 0.13f;
        this.fourthAttack = 0.005f;
        this.fifthAttack = 0.8f;
        // Every limits, ratios and values array has ten entries, so all index values above stay
        // within 0 to 9.
        this.firstLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.secondLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.thirdLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.fourthLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
        this.fifthLimits = new int[]{5, 4, 3, 200, 200, 200, 200, 200, 200, 200};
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

    @Override
    public void configureBass() {
        this.bassBand.enabled = true;
        this.bassBand.baseValue = "0.9100309";
        this.bassBand.stageOneEnabled = false;
        this.bassBand.stageTwoEnabled = true;
        this.bassBand.stageTwoFirstValue = "0.0000017";
        this.bassBand.stageTwoSecondValue = "-5.4";
        this.bassBand.stageTwoThirdValue = "2.09882";
        this.bassBand.stageTwoFourthValue = "14.27";
        this.bassBand.stageTwoFifthValue = "5000.0";
        this.bassBand.stageThreeEnabled = true;
        this.bassBand.stageThreeMode = 7;
        this.bassBand.stageThreeFirstValue = "640.0";
        this.bassBand.stageThreeSecondValue = "0";
        this.bassBand.stageThreeThirdValue = "-15";
        this.bassBand.stageThreeFourthValue = "0.999";
        this.bassBand.stageFourEnabled = false;
        this.bassBand.stageFiveEnabled = false;
        this.bassBand.stageSevenEnabled = false;
        this.bassBand.stageSixEnabled = true;
        // The arrays are shared by reference with the first-group fields, so a later write through
        // either side shows in both. The float attack is copied.
        this.bassBand.indexes = this.firstIndexes;
        this.bassBand.attack = this.firstAttack;
        this.bassBand.limits = this.firstLimits;
        this.bassBand.ratios = this.firstRatios;
        this.bassBand.values = this.firstValues;
        // A new 2x2 identity matrix is built on each call, so no two bands share one instance.
        this.bassBand.mixMatrix = new float[][]{{1.0f, 0.0f}, {0.0f, 1.0f}};
    }

    @Override
    public void configureLowMid() {
        this.lowMidBand.enabled = true;
        this.lowMidBand.baseValue = "0.9106204";
        this.lowMidBand.stageOneEnabled = false;
        this.lowMidBand.stageTwoEnabled = false;
        this.lowMidBand.stageThreeEnabled = true;
        this.lowMidBand.stageThreeMode = 2;
        this.lowMidBand.stageThreeFirstValue = "640.0";
        this.lowMidBand.stageThreeSecondValue = "0.999";
        this.lowMidBand.stageThreeThirdValue = "0";
        this.lowMidBand.stageThreeFourthValue = "0";
        this.lowMidBand.stageFourEnabled = false;
        this.lowMidBand.stageFiveEnabled = false;
        this.lowMidBand.stageSevenEnabled = false;
        this.lowMidBand.stageSixEnabled = true;
        this.lowMidBand.indexes = this.secondIndexes;
        this.lowMidBand.attack = this.secondAttack;
        this.lowMidBand.limits = this.secondLimits;
        this.lowMidBand.ratios = this.secondRatios;
        this.lowMidBand.values = this.secondValues;
        this.lowMidBand.mixMatrix = new float[][]{{1.0f, 0.0f}, {0.0f, 1.0f}};
    }

    @Override
    public void configureMid() {
        this.midBand.enabled = true;
        this.midBand.baseValue = "0.91005";
        this.midBand.stageOneEnabled = false;
        this.midBand.stageTwoEnabled = true;
        this.midBand.stageTwoFirstValue = "0.0917004";
        this.midBand.stageTwoSecondValue = "-5.11";
        this.midBand.stageTwoThirdValue = "1.89875";
        this.midBand.stageTwoFourthValue = "9.00002";
        this.midBand.stageTwoFifthValue = "14.27";
        this.midBand.stageThreeEnabled = true;
        this.midBand.stageThreeMode = 8;
        this.midBand.stageThreeFirstValue = "640.0";
        this.midBand.stageThreeSecondValue = "0";
        this.midBand.stageThreeThirdValue = "-15.0";
        this.midBand.stageThreeFourthValue = "0.999";
        this.midBand.stageFourEnabled = true;
        this.midBand.stageFourMode = 7;
        this.midBand.stageFourFirstValue = "1.0";
        this.midBand.stageFourSecondValue = "0";
        this.midBand.stageFourThirdValue = "-15.0";
        this.midBand.stageFourFourthValue = "0.31";
        this.midBand.stageFiveEnabled = false;
        this.midBand.stageSevenEnabled = false;
        this.midBand.stageSixEnabled = true;
        this.midBand.indexes = this.thirdIndexes;
        this.midBand.attack = this.thirdAttack;
        this.midBand.limits = this.thirdLimits;
        this.midBand.ratios = this.thirdRatios;
        this.midBand.values = this.thirdValues;
        this.midBand.mixMatrix = new float[][]{{1.0f, 0.0f}, {0.0f, 1.0f}};
    }

    @Override
    public void configureHighMid() {
        this.highMidBand.enabled = false;
    }

    @Override
    public void configureTreble() {
        this.trebleBand.enabled = true;
        this.trebleBand.baseValue = "0.9400308";
        this.trebleBand.stageOneEnabled = true;
        this.trebleBand.stageOneMode = -1;
        this.trebleBand.stageOneValue = "0.95";
        this.trebleBand.stageTwoEnabled = true;
        this.trebleBand.stageTwoFirstValue = "0.1272001";
        this.trebleBand.stageTwoSecondValue = "-2.915982";
        this.trebleBand.stageTwoThirdValue = "1.89882";
        this.trebleBand.stageTwoFourthValue = "9.00004";
        this.trebleBand.stageTwoFifthValue = "21.27";
        this.trebleBand.stageThreeEnabled = false;
        this.trebleBand.stageFourEnabled = false;
        this.trebleBand.stageFiveEnabled = false;
        this.trebleBand.stageSevenEnabled = false;
        this.trebleBand.stageSixEnabled = true;
        // Treble receives the empty fifth-group indexes, even though indexSettings below still
        // holds ten entries.
        this.trebleBand.indexes = this.fifthIndexes;
        this.trebleBand.attack = this.fifthAttack;
        this.trebleBand.limits = this.fifthLimits;
        this.trebleBand.ratios = this.fifthRatios;
        this.trebleBand.values = this.fifthValues;
        this.trebleBand.indexSettings = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}
