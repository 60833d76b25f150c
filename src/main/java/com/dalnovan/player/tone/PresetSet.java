/*
 * Holds five BandSettings objects created along with the holder; reset and copyFrom call into each
 * band in turn. Neither method reassigns the fields, so the same band objects stay in place.
 */
package com.dalnovan.player.tone;

public class PresetSet {
    public BandSettings bassBand = new BandSettings();
    public BandSettings lowMidBand = new BandSettings();
    public BandSettings midBand = new BandSettings();
    public BandSettings highMidBand = new BandSettings();
    public BandSettings overallBand = new BandSettings();

    public void reset() {
        this.bassBand.reset();
        this.lowMidBand.reset();
        this.midBand.reset();
        this.highMidBand.reset();
        this.overallBand.reset();
    }

    /**
     * Reads other's fields directly, so a null argument throws NullPointerException before any
     * band is touched.
     */
    public void copyFrom(PresetSet other) {
        this.bassBand.copyFrom(other.bassBand);
        this.lowMidBand.copyFrom(other.lowMidBand);
        this.midBand.copyFrom(other.midBand);
        this.highMidBand.copyFrom(other.highMidBand);
        this.overallBand.copyFrom(other.overallBand);
    }
}
