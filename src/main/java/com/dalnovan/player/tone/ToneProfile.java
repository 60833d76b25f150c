/*
 * Base for tone profiles. The constructor records the type, creates five new EqSettings bands,
 * then calls the six abstract configure hooks that subclasses implement to fill those bands.
 */
package com.dalnovan.player.tone;

public abstract class ToneProfile {
    public enum ToneType {
        ORIGINAL, XDAMPING, VIVID
    }

    public ToneProfile.ToneType type;
    public EqSettings bassBand;
    public EqSettings lowMidBand;
    public EqSettings midBand;
    public EqSettings highMidBand;
    public EqSettings trebleBand;

    public ToneProfile(ToneType profileType) {
        this.type = profileType;
        this.bassBand = new EqSettings();
        this.lowMidBand = new EqSettings();
        this.midBand = new EqSettings();
        this.highMidBand = new EqSettings();
        this.trebleBand = new EqSettings();
        // These calls run during construction, before subclass field initializers, so a subclass
        // must not initialize fields the hooks set. configureDefaults comes first because, in both
        // OriginalPreset classes, the band hooks read the tables it fills.
        this.configureDefaults();
        this.configureBass();
        this.configureLowMid();
        this.configureMid();
        this.configureHighMid();
        this.configureTreble();
    }

    /**
     * Copies only the type and the five bands, each into this object's own EqSettings, and leaves
     * subclass fields as they were.
     */
    public void copyFrom(ToneProfile source) {
        this.type = source.type;
        this.trebleBand.copyFrom(source.trebleBand);
        this.bassBand.copyFrom(source.bassBand);
        this.lowMidBand.copyFrom(source.lowMidBand);
        this.midBand.copyFrom(source.midBand);
        this.highMidBand.copyFrom(source.highMidBand);
    }

    public abstract void configureDefaults();

    public abstract void configureBass();

    public abstract void configureLowMid();

    public abstract void configureMid();

    public abstract void configureHighMid();

    public abstract void configureTreble();

    public String toString() {
        String result = "ToneType : " + this.type + "\n";
        result = result + this.bassBand.toString();
        result = result + this.lowMidBand.toString();
        result = result + this.midBand.toString();
        result = result + this.highMidBand.toString();
        result = result + this.trebleBand.toString();
        return result;
    }
}
