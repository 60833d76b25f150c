/*
 * Lazily created singleton of the CENTER split channel; its apply methods copy the config's
 * low-mid user, preset and tendency parts into the inherited state.
 */
package com.dalnovan.player.effect;

/**
 * Single split channel of type CENTER. It takes the second user band and the low-mid preset
 * band.
 */
public class CenterChannel extends SplitChannel {

    private static volatile CenterChannel instance;

    private CenterChannel() {
        super(ChannelType.CENTER);
    }

    /**
     * Double-checked locking on a volatile field: the check inside the lock keeps two racing
     * threads from creating two instances.
     */
    public static CenterChannel getInstance() {
        if (instance == null) {
            synchronized (CenterChannel.class) {
                if (instance == null) {
                    instance = new CenterChannel();
                }
            }
        }
        return instance;
    }

    public boolean applyUser(ChannelConfig config) {
        return super.setUser(config.user.lowMidBand);
    }

    public boolean applySettings(ChannelConfig config) {
        return super.setSettings(config.preset.lowMidBand);
    }

    public boolean applyTendency(ChannelConfig config) {
        return super.setTendency(config.tendency.lowMid);
    }

}
