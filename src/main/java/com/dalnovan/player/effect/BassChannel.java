/*
 * Lazily created singleton of the BASS split channel, whose apply methods copy the config's
 * mid-level user, preset and tendency parts into the inherited state.
 */
package com.dalnovan.player.effect;

/**
 * Single split channel of type BASS. It takes the third user band and the mid preset band.
 */
public class BassChannel extends SplitChannel {

    private static volatile BassChannel instance;

    private BassChannel() {
        super(ChannelType.BASS);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance; volatile makes the finished object visible to all.
     */
    public static BassChannel getInstance() {
        if (instance == null) {
            synchronized (BassChannel.class) {
                if (instance == null) {
                    instance = new BassChannel();
                }
            }
        }
        return instance;
    }

    public boolean applyUser(ChannelConfig config) {
        return super.setUser(config.user.midBand);
    }

    public boolean applySettings(ChannelConfig config) {
        return super.setSettings(config.preset.midBand);
    }

    public boolean applyTendency(ChannelConfig config) {
        return super.setTendency(config.tendency.mid);
    }
}
