/*
 * Sets up the BASS output device and a float stereo mixer stream, which becomes this channel's
 * componentHandle and the target of its effect chain. initMixer checks that the BASS_FX and
 * BASSmix add-ons both report a version. It then frees and reinitializes BASS and applies a fixed
 * set of configs. Finally it frees the previous handle and creates the mixer. The apply methods
 * copy the treble preset, the treble tendency and the overall user band into the inherited state.
 * reconnect and disconnect are no-ops that return true.
 */
package com.dalnovan.player.effect;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.orm.Music;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSmix;

public class MixerChannel extends AudioChannel {

    private static volatile MixerChannel instance;

    private MixerChannel() {
        super(ChannelType.MIXER);
    }

    public static MixerChannel getInstance() {
        if (instance == null) {
            synchronized (MixerChannel.class) {
                if (instance == null) {
                    instance = new MixerChannel();
                }
            }
        }
        return instance;
    }

    public boolean applySettings(ChannelConfig config) {
        return super.setSettings(config.preset.trebleBand);
    }

    /**
     * Returns false when either add-on version is 0, or when BASS_Init fails with anything but
     * BASS_ERROR_ALREADY. Throws ConfigException 11 when the mixer stream cannot be created.
     */
    public boolean initMixer(Music music) throws ConfigException {
        boolean ret = false;
        int fxVersion = BASS_FX.BASS_FX_GetVersion();
        int mixerVersion = BASSmix.BASS_Mixer_GetVersion();
        if (fxVersion != 0 && mixerVersion != 0) {
            // Each version packs four bytes, high to low; for example 0x02040C01 logs as 2.4.12.1.
            Logger.logDebug("BASS_FX version : " + ((fxVersion >> 24) & 0xff) + "." + ((fxVersion >> 16) & 0xff) + "." + ((fxVersion >> 8) & 0xff) + "." + (fxVersion & 0xff) + ", BASSmix Version : " + ((mixerVersion >> 24) & 0xff) + "." + ((mixerVersion >> 16) & 0xff) + "." + ((mixerVersion >> 8) & 0xff) + "." + (mixerVersion & 0xff));

            // A null track or a rate of 0 or less falls back to the device's native output rate; a
            // track with sampleRate 0 on a 48000 Hz device gives 48000.
            int sampleRate = 0;
            if (music != null) {
                sampleRate = (int) music.sampleRate;
            }
            int deviceSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

            if (sampleRate <= 0) {
                if (music != null) {
                    Logger.log(String.format("[%s] Music files sampe rate is not setted. so set sampleRate to %d", music.title, deviceSampleRate));
                }
                sampleRate = deviceSampleRate;
            }

            Logger.log("sampleRate : " + sampleRate + ", deviceSampleRate : " + deviceSampleRate + ", Build.MANUFACTURER : " + Build.MANUFACTURER + ", Build.MODEL : " + Build.MODEL);

            // BASS is freed first so that BASS_Init below opens the device again with this call's
            // rate and flag.
            BASS.BASS_Free();

            // device buffer and update period
            BASS.BASS_SetConfig(27, 150);
            BASS.BASS_SetConfig(53, 10);

            // samp is the rate handed to BASS_Init while sampleRate sizes the mixer. On Sony
            // devices samp is forced to 44100 with flag 16384, so the two can differ.
            int samp = sampleRate;
            int flag = 0;
            /* sony 일경우 samp 44100으로 고정 */
            if (Build.MANUFACTURER.toLowerCase().equals("sony")) {
                samp = 44100;
                flag = 16384;
            }

            // -1: default output device
            if (!BASS.BASS_Init(-1, samp, flag)) {
                if (BASS.BASS_ErrorGetCode() != BASS.BASS_ERROR_ALREADY) {
                    Logger.log(String.format("BASS cannot initialized... (error code: %d)", BASS.BASS_ErrorGetCode()));
                    return ret;
                } else {
                    Logger.log(String.format("BASS aready initialized... (error code: %d)", BASS.BASS_ErrorGetCode()));
                }
            }
            Logger.logWarning("BASS initialize success.");

            BASS.BASS_INFO info = new BASS.BASS_INFO();
            BASS.BASS_GetInfo(info);
            Logger.logDebug("latency : " + info.latency);
            Logger.logDebug("min buf : " + info.minbuf);

            int trackMinBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_FLOAT);
            // A negative result from getMinBufferSize is logged as 38400 before doubling, so the
            // log then shows 76800.
            Logger.logDebug("AudioTrack min buf : " + ((trackMinBuffer < 0) ? 38400 : trackMinBuffer) * 2);

            Logger.logDebug("confirmedSampleRate : " + samp);
            Logger.logDebug("flag  : " + flag);
            if (music != null) {
                Logger.logDebug("bitRate : " + music.bitRate);
            }

            // playback, DSP, resampling and global volume settings
            BASS.BASS_SetConfig(50, 1);
            BASS.BASS_SetConfig(67329, 1);
            BASS.BASS_SetConfig(9, 1);
            BASS.BASS_SetConfig(22, 1);
            BASS.BASS_SetConfig(43, 4);
            BASS.BASS_SetConfig(44, 4);
            BASS.BASS_SetConfig(54, 1);
            BASS.BASS_SetVolume(1.0f);
            BASS.BASS_SetConfig(6, 10000);
            BASS.BASS_SetConfig(5, 10000);
            BASS.BASS_SetConfig(4, 10000);

            // Both free calls get the previous handle before it is overwritten, so a second
            // initMixer drops the earlier stream.
            BASS.BASS_MusicFree(componentHandle);
            BASS.BASS_StreamFree(componentHandle);
            // The mixer runs at sampleRate, not samp, with two float channels; BASS_MIXER_NONSTOP
            // keeps it producing output even when no source feeds it.
            componentHandle = BASSmix.BASS_Mixer_StreamCreate(sampleRate, 2, BASS.BASS_SAMPLE_FLOAT | BASSmix.BASS_MIXER_NONSTOP);
            if (componentHandle == 0) {
                Logger.log(String.format("Can't create mixer. (error code : %d)", BASS.BASS_ErrorGetCode()));
                throw new ConfigException(11);
            }
            // The effect chain is rebound to the new mixer so later applyEffects calls act on it.
            chain.setChannel(componentHandle);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean reconnect() {
        return true;
    }

    public boolean applyUser(ChannelConfig config) {
        return super.setUser(config.user.overallBand);
    }

    @Override
    public boolean disconnect() {
        return true;
    }

    public boolean applyTendency(ChannelConfig config) {
        return super.setTendency(config.tendency.treble);
    }
}
