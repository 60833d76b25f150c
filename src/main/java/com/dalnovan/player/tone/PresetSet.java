package com.dalnovan.player.tone;

public class PresetSet {
    public BandSettings firstBand = new BandSettings();
    public BandSettings secondBand = new BandSettings();
    public BandSettings thirdBand = new BandSettings();
    public BandSettings fourthBand = new BandSettings();
    public BandSettings fifthBand = new BandSettings();

    public void reset() {
        this.firstBand.reset();
        this.secondBand.reset();
        this.thirdBand.reset();
        this.fourthBand.reset();
        this.fifthBand.reset();
    }

    /**
     * A null other throws before any band changes. If one band's copy throws, the bands before it
     * are already overwritten.
     */
    public void copyFrom(PresetSet other) {
        this.firstBand.copyFrom(other.firstBand);
        this.secondBand.copyFrom(other.secondBand);
        this.thirdBand.copyFrom(other.thirdBand);
        this.fourthBand.copyFrom(other.fourthBand);
        this.fifthBand.copyFrom(other.fifthBand);
    }
}
