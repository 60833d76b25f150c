package com.dalnovan.player.tone;

/**
 * Preset for ToneType.XDAMPING. configureDefaults fills five numbered field groups. Each band
 * method then hands one group to its band: first to bass, second to low-mid, third to mid and
 * fifth to treble.
 */
public class DampingPresetA extends ToneProfile {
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

    public DampingPresetA() {
        super(ToneType.XDAMPING);
    }

    @Override
    public void configureDefaults() {
        // Bass covers indexes 0 to 4, mid 5 to 9 and treble 0 to 9. Low-mid and the fourth group
        // get empty arrays rather than null.
        this.firstIndexes = new int[]{0, 1, 2, 3, 4};
        this.secondIndexes = new int[0];
        this.thirdIndexes = new int[]{5, 6, 7, 8, 9};
        this.fourthIndexes = new int[0];
        this.fifthIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // Treble's 0.8 is the only attack here that differs from 0.005.
        this.firstAttack = 0.005f;
        this.secondAttack = 0.005f;
        this.thirdAttack = 0.005f;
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
        // Only the third group, used by mid, and the fifth, used by treble, carry non-zero values.
        this.thirdValues = new String[]{"0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005", "0.0005"};
        this.fourthValues = new String[]{"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        this.fifthValues = new String[]{"0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001", "0.001"};
    }

    @Override
    public void configureBass() {
        this.bassBand.enabled = true;
        this.bassBand.baseValue = "0.9";
        this.bassBand.stageOneEnabled = true;
        this.bassBand.stageOneMode = -1;
        this.bassBand.stageOneValue = "0.925";
        this.bassBand.stageTwoEnabled = true;
        this.bassBand.stageTwoFirstValue = "2.207";
        this.bassBand.stageTwoSecondValue = "-3";
        this.bassBand.stageTwoThirdValue = "5.11882";
        this.bassBand.stageTwoFourthValue = "8.27";
        this.bassBand.stageTwoFifthValue = "21.27";
        this.bassBand.stageThreeEnabled = true;
        this.bassBand.stageThreeMode = 7;
        this.bassBand.stageThreeFirstValue = "480";
        this.bassBand.stageThreeSecondValue = "0";
        this.bassBand.stageThreeThirdValue = "-17";
        this.bassBand.stageThreeFourthValue = "1";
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
        this.lowMidBand.baseValue = "0.9";
        this.lowMidBand.stageOneEnabled = true;
        this.lowMidBand.stageOneMode = -1;
        this.lowMidBand.stageOneValue = "0.925";
        this.lowMidBand.stageTwoEnabled = true;
        this.lowMidBand.stageTwoFirstValue = "2.68";
        this.lowMidBand.stageTwoSecondValue = "-2";
        this.lowMidBand.stageTwoThirdValue = "1.99882";
        this.lowMidBand.stageTwoFourthValue = "8.27";
        this.lowMidBand.stageTwoFifthValue = "21.27";
        this.lowMidBand.stageThreeEnabled = true;
        this.lowMidBand.stageThreeMode = 2;
        this.lowMidBand.stageThreeFirstValue = "480.0";
        this.lowMidBand.stageThreeSecondValue = "1";
        this.lowMidBand.stageThreeThirdValue = "0";
        this.lowMidBand.stageThreeFourthValue = "0";
        this.lowMidBand.stageFourEnabled = false;
        this.lowMidBand.stageFiveEnabled = false;
        this.lowMidBand.stageSevenEnabled = false;
        this.lowMidBand.stageSixEnabled = true;
        // Low-mid receives the empty second-group indexes.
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
        this.midBand.baseValue = "0.9";
        this.midBand.stageOneEnabled = true;
        this.midBand.stageOneMode = -1;
        this.midBand.stageOneValue = "0.925";
        this.midBand.stageTwoEnabled = true;
        this.midBand.stageTwoFirstValue = "7.13";
        this.midBand.stageTwoSecondValue = "-15";
        this.midBand.stageTwoThirdValue = "6.89882";
        this.midBand.stageTwoFourthValue = "16.27";
        this.midBand.stageTwoFifthValue = "24.27";
        this.midBand.stageThreeEnabled = true;
        this.midBand.stageThreeMode = 8;
        this.midBand.stageThreeFirstValue = "480";
        this.midBand.stageThreeSecondValue = "0";
        this.midBand.stageThreeThirdValue = "-17.2";
        this.midBand.stageThreeFourthValue = "1";
        this.midBand.stageFourEnabled = true;
        this.midBand.stageFourMode = 7;
        this.midBand.stageFourFirstValue = "1";
        this.midBand.stageFourSecondValue = "0";
        this.midBand.stageFourThirdValue = "0";
        this.midBand.stageFourFourthValue = "0.1";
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
        this.trebleBand.baseValue = "0.84";
        this.trebleBand.stageOneEnabled = true;
        this.trebleBand.stageOneMode = -1;
        this.trebleBand.stageOneValue = "0.925";
        this.trebleBand.stageTwoEnabled = true;
        this.trebleBand.stageTwoFirstValue = "0.5";
        this.trebleBand.stageTwoSecondValue = "-2.615982";
        this.trebleBand.stageTwoThirdValue = "1.99882";
        this.trebleBand.stageTwoFourthValue = "8.27";
        this.trebleBand.stageTwoFifthValue = "21.27";
        this.trebleBand.stageThreeEnabled = false;
        this.trebleBand.stageFourEnabled = false;
        this.trebleBand.stageFiveEnabled = false;
        this.trebleBand.stageSevenEnabled = false;
        this.trebleBand.stageSixEnabled = true;
        this.trebleBand.indexes = this.fifthIndexes;
        this.trebleBand.attack = this.fifthAttack;
        this.trebleBand.limits = this.fifthLimits;
        this.trebleBand.ratios = this.fifthRatios;
        this.trebleBand.values = this.fifthValues;
        // Ten zeros, one for each index 0 to 9 in fifthIndexes.
        this.trebleBand.indexSettings = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}
