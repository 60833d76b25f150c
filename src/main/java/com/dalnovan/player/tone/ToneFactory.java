/*
 * Builds a ToneProfile for a tone type, choosing one of two presets for each type from the running
 * Android version and the device's manufacturer string.
 */
package com.dalnovan.player.tone;

import android.os.Build;

import com.dalnovan.common.utils.Logger;

public class ToneFactory {
    /**
     * For ORIGINAL, XDAMPING and VIVID, the A preset is used below API 23 (Marshmallow) unless the
     * lowercased manufacturer matches the checked name, and the B preset otherwise. For example,
     * an API 21 device from another maker gets OriginalPresetA and an API 23 device gets
     * OriginalPresetB. Each call returns a new instance.
     */
    public static ToneProfile create(ToneProfile.ToneType toneType) {
        ToneProfile result;

        switch (toneType) {
            case ORIGINAL:
                try {
                    result = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !Build.MANUFACTURER.toLowerCase().equals("sony")) ? new OriginalPresetA() : new OriginalPresetB();
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                    result = new OriginalPresetA();
                }
                break;

            case XDAMPING:
                try {
                    result = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !Build.MANUFACTURER.toLowerCase().equals("sony")) ? new DampingPresetA() : new DampingPresetB();
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                    result = new DampingPresetA();
                }
                break;

            case VIVID:
                try {
                    result = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !Build.MANUFACTURER.toLowerCase().equals("sony")) ? new VividPresetA() : new VividPresetB();
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                    result = new VividPresetA();
                }
                break;

            // Any type without its own case gets OriginalPresetA, so the result is never null.
            default:
                result = new OriginalPresetA();
                break;
        }

        return result;
    }
}
