package com.dalnovan.player.effect;

/**
 * Single split channel of type HIGH. It takes the first user band and the bass preset band.
 */
public class HighChannel extends SplitChannel {

    private static volatile HighChannel instance;

    private HighChannel() {
        super(ChannelType.HIGH);
    }

    /**
     * Creates the single instance lazily under a class lock.
     */
    public static HighChannel getInstance() {
        if (instance == null) {
            synchronized (HighChannel.class) {
                if (instance == null) {
                    instance = new HighChannel();
                }
            }
        }
        return instance;
    }

    public boolean applyUser(ChannelConfig config) {
        return super.setUser(config.user.bassBand);
    }

    public boolean applySettings(ChannelConfig config) {
        return super.setSettings(config.preset.bassBand);
    }

    public boolean applyTendency(ChannelConfig config) {
        return super.setTendency(config.tendency.bass);
    }
}
