package com.dalnovan.player.effect;

/**
 * Single split channel of type HIGH. It takes the first volume band and the bass preset band.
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

    public boolean applyOutputEffects(ChannelConfig config) {
        return super.addOutputEffects(config.volume.bassBand);
    }

    public boolean applySettings(ChannelConfig config) {
        return super.setSettings(config.preset.bassBand);
    }

    public boolean applyInputEffects(ChannelConfig config) {
        return super.addInputEffects(config.equalizer.bass);
    }
}
