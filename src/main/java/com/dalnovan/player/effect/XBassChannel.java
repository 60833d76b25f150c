/*
 * Lazily created singleton of the XBASS split channel; its apply methods copy the config's
 * high-mid user, preset and tendency parts into the inherited state.
 */
package com.dalnovan.player.effect;

/**
 * Single split channel of type XBASS. It takes the fourth user band and the high-mid preset
 * band.
 */
public class XBassChannel extends SplitChannel {

    private static volatile XBassChannel instance;

    private XBassChannel() {
        super(ChannelType.XBASS);
    }

    /**
     * The inner null check under the class lock makes racing first calls share one instance,
     * published through the volatile field.
     */
    public static XBassChannel getInstance() {
        if (instance == null) {
            synchronized (XBassChannel.class) {
                if (instance == null) {
                    instance = new XBassChannel();
                }
            }
        }
        return instance;
    }

    public boolean applyUser(ChannelConfig cc) {
        return super.setUser(cc.user.highMidBand);
    }

    public boolean applySettings(ChannelConfig cc) {
        return super.setSettings(cc.preset.highMidBand);
    }

    public boolean applyTendency(ChannelConfig cc) {
        return super.setTendency(cc.tendency.highMid);
    }
}
