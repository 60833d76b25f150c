/*
 * Base for the player's audio channels, each of which owns an effect chain built for its type plus
 * one EqSettings and two BandSettings. Subclasses fill these through the protected setters.
 * Callers then run applyEffects, which hands all three to the chain. When the settings are enabled
 * and no stream is attached, applyEffects first calls reconnect. When they are disabled, it calls
 * disconnect instead. Subclasses supply reconnect and disconnect.
 */
package com.dalnovan.player.effect;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.player.tone.BandSettings;
import com.dalnovan.player.tone.EqSettings;

public abstract class AudioChannel {
    public ChannelEffects chain;
    /**
     * Zero means no stream is attached; applyEffects takes zero as the cue to call reconnect
     * before touching the chain.
     */
    public int componentHandle = 0;
    final public ChannelType type;
    public EqSettings settings;
    public BandSettings tendency;
    public BandSettings user;

    public AudioChannel(ChannelType type) {
        this.type = type;
        this.chain = new ChannelEffects(this.type);
        settings = new EqSettings();
        tendency = new BandSettings();
        user = new BandSettings();
    }

    public abstract boolean reconnect();

    public abstract boolean disconnect();

    public void applyPreamp() {
        chain.applyPreamp(settings, tendency, user);
    }

    /**
     * Returns false when reconnect fails or the chain reports failure. When disabled, the result
     * is whatever disconnect returns, so a disabled channel can still report true.
     */
    public boolean applyEffects(float gainFactor) {
        boolean res = false;
        Logger.logDebug(String.format("[%s Channel] Try to apply all effectors. (componentHandle : %d)", type.toString(), componentHandle));
        if (settings.enabled) {
            if( componentHandle == 0) {
                boolean reconnect = reconnect();
                Logger.logDebug(String.format("[%s Channel] Reconnect is success? . (%s, componentHandle : %d)", type.toString(), String.valueOf(reconnect), componentHandle));
                if (!reconnect) return res;
            }
            res = chain.applyAll(settings, tendency, user, gainFactor);
        } else {
            res = disconnect();
        }
        return res;
    }

    /**
     * channelId is not read. When enabled, the chain gets applyNoop with the same inputs and its
     * result is returned; a disabled channel returns true without touching the chain.
     */
    public boolean applyEffectsById(float gainFactor, int channelId) {
        if (settings.enabled) {
            return chain.applyNoop(settings, tendency, user, gainFactor);
        }
        return true;
    }

    /**
     * The tendency field keeps its own object, and the band's values go in through copyFrom, so
     * the chain keeps the same instance; the result is always true.
     */
    protected boolean setTendency(BandSettings band) {
        tendency.copyFrom(band);
        return true;
    }

    protected boolean setUser(BandSettings band) {
        user.copyFrom(band);
        return true;
    }

    protected boolean setSettings(EqSettings _settings) {
        settings.copyFrom(_settings);
        return true;
    }


    public enum ChannelType {
        HIGH,
        CENTER,
        BASS,
        XBASS,
        MIXER,
        DECODER
    }

    /**
     * Passes the current settings and both band sets to the equalizer along with the new gain
     * factor.
     */
    public void applyEqualizer(float gainFactor) {
        chain.applyEqualizer(settings, tendency, user, gainFactor);
    }
}
