package com.dalnovan.player;

/**
 * Center frequencies in Hz of the ten EQ bands, one octave apart, indexed as the EQ values are.
 */
public class BandFrequencies {
    public static float[] centerFrequencies = {31.25f, 62.5f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
}
