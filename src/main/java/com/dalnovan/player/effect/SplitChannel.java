/*
 * Base for channels that take a split copy of a source stream, add it to a mixer with a channel
 * matrix, and carry their own effect chain. configure records the source and mixer handles and
 * calls reconnect. reconnect creates the split, adds it to the mixer and sets the matrix, stopping
 * at the first failure. Because the handles are stored, applyEffects can later rebuild the split
 * through reconnect. disconnect clears the effects and takes the split out of the mixer, resetting
 * componentHandle to 0 on success.
 */
package com.dalnovan.player.effect;

import com.dalnovan.common.utils.Logger;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSmix;

public abstract class SplitChannel extends AudioChannel {
    /**
     * Both handles are 0 until configure sets them, and every reconnect reuses them.
     */
    private int mixer = 0;
    private int sourceHandle;

    protected SplitChannel(ChannelType type) {
        super(type);
    }

    /**
     * Clears effects on any previous split first. When disabled it only logs and returns true with
     * componentHandle unchanged. When enabled it creates a split from the stored flags and channel
     * map.
     */
    private boolean createSplitStream(int handle) {
        if (componentHandle != 0) chain.removeAll(componentHandle);
        if(!settings.enabled) {
            Logger.logWarning(String.format("[%s Component] is off. ", type.toString()));
        } else {
            componentHandle = BASSmix.BASS_Split_StreamCreate(handle, settings.splitFlags, settings.channelMap);
            if (componentHandle == 0) {
                int code = BASS.BASS_ErrorGetCode();
                Logger.log(String.format("[%s Component] Can't BASS_Split_StreamCreate. (error code : %d)", type.toString(), code));
                // BASS_ERROR_ILLPARAM gets one retry with a fixed channel mapping. Any other error
                // fails at once.
                if (code != BASS.BASS_ERROR_ILLPARAM) {
                    return false;
                } else {
                    // For mono to stereo.
                    componentHandle = BASSmix.BASS_Split_StreamCreate(handle, settings.splitFlags, new int[] {0, 0, -1});
                    if (componentHandle == 0) {
                        Logger.log(String.format("[%s Component] Can't BASS_Split_StreamCreate. and mono to stereo also fail. (error code : %d)", type.toString(), BASS.BASS_ErrorGetCode()));
                        return false;
                    }
                }
            }
            Logger.logWarning(String.format("[%s Component] created by decoder split", type.toString()));
            // Both the first try and the fallback reach here only on success, so the chain is
            // rebound to a live handle.
            chain.setChannel(componentHandle);
            BASS.BASS_ChannelSetAttribute(componentHandle, 8, 4);
        }
        return true;
    }

    /**
     * Order matters: the split must exist before it can join the mixer, and a matrix can only be
     * set on a channel already in the mixer. When disabled, it returns true since nothing is
     * connected.
     */
    @Override
    public boolean reconnect() {
        boolean res = false;
        if(settings.enabled) {
            if (!createSplitStream(sourceHandle)) {
                return res;
            }
            if (!connectMixer(mixer)) {
                return res;
            }
            if(!setMatrix()) {
                return res;
            }
        } else {
            Logger.logWarning(String.format("[%s Component] is off. ", type.toString()));
        }
        return true;
    }

    private boolean setMatrix() {
        boolean res = false;
        if (!BASSmix.BASS_Mixer_ChannelSetMatrix(componentHandle, settings.matrix)) {
            Logger.logWarning(String.format("[%s Component] set matrix fail. (error code : %d)", type.toString(), BASS.BASS_ErrorGetCode()));
        } else {
            Logger.logWarning(String.format("[%s Component] set matrix success.", type.toString()));
            res = true;
        }
        return res;
    }

    /**
     * Returns 0 on success or when disabled, else the BASS error code; pos counts bytes, as
     * BASS_POS_BYTE tells the mixer.
     */
    public int seekTo(long pos) {
        int err = 0;
        if ((settings.enabled) && (!BASSmix.BASS_Mixer_ChannelSetPosition(componentHandle, pos, BASS.BASS_POS_BYTE))) {
            err = BASS.BASS_ErrorGetCode();
            Logger.log(String.format("[%s Component] Can't seekTo.. (error code: %d)", type.toString(), err));
        }
        return err;
    }

    /**
     * componentHandle must already hold a split; reconnect creates it first and only then calls
     * this with the stored mixer.
     */
    public boolean connectMixer(int mixerHandle) {
        boolean res = false;
        // The split is added into the mixer that mixerHandle names.
        if (!BASSmix.BASS_Mixer_StreamAddChannel(mixerHandle, componentHandle, settings.mixerFlags)) {
            Logger.log(String.format("[%s Component] Mixer connect fail. (error code : %d) (channelHandle : %d) (mixer : %d)", type.toString(), BASS.BASS_ErrorGetCode(), componentHandle, mixerHandle));
        } else {
            Logger.logWarning(String.format("[%s Component]  Mixer connect success.", type.toString()));
            res = true;
        }
        return res;
    }

    /**
     * Must run before applyEffects can rebuild a split, since reconnect reads both handles stored
     * here; the result is reconnect's.
     */
    public boolean configure(final int sourceHandle, final int mixerHandle) {
        this.mixer = mixerHandle;
        this.sourceHandle = sourceHandle;
        return reconnect();
    }

    /**
     * A handle of 0 counts as already disconnected and returns true. If removal fails,
     * componentHandle keeps its value and the result is false.
     */
    @Override
    public boolean disconnect() {
        boolean res = true;
        if (componentHandle == 0) {
            Logger.logDebug(String.format("[%s Component] is not connected. so do not disconnect.", type.toString()));
            return res;
        } else {
            chain.removeAll(componentHandle);
            if (!BASSmix.BASS_Mixer_ChannelRemove(componentHandle)) {
                Logger.log(String.format("[%s Component] Mixer disconnect fail. (error code : %d) (channelHandle : %d) (mixer : %d)", type.toString(), BASS.BASS_ErrorGetCode(), componentHandle, mixer));
                res = false;
            } else {
                componentHandle = 0;
                Logger.logWarning(String.format("[%s Component] Mixer disconnect success. (componentHandle : %d)", type.toString(), componentHandle));
            }
        }
        return res;
    }

    /**
     * Clears the effects, then disconnects; the result of disconnect is not returned.
     */
    public void release() {
        chain.removeAll(componentHandle);
        disconnect();
    }

}
