/*
 * Opens a decode-only BASS stream for a track, choosing a format add-on from the file extension,
 * and keeps the handle as this channel's componentHandle. openStream stores the handle and throws
 * ConfigException 202 when no decoder accepts the file. reconnect and disconnect do nothing and
 * report true, so applyEffects on this channel never stops early at reconnect and never tears
 * anything down.
 */
package com.dalnovan.player.effect;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.orm.Music;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSDSD;
import com.un4seen.bass.BASSFLAC;
import com.un4seen.bass.BASS_AAC;
import com.un4seen.bass.BASS_ALAC;
import com.un4seen.bass.BASS_APE;
import com.un4seen.bass.BASS_TTA;

public class DecoderChannel extends AudioChannel {

    private static volatile DecoderChannel instance;

    private DecoderChannel() {
        super(ChannelType.DECODER);
    }

    /**
     * 음원에 따라 적절한 디코더를 호출하여 디코드 스트림을 생성합니다.
     *
     * @param music
     * @return decode stream handle
     */
    public static int createDecodeStream(Music music) {
        int handle;
        // The extension test runs on the lowercased path, so ".FLAC" matches too. A path with none
        // of the listed extensions goes to the generic BASS_StreamCreateFile. Every branch passes
        // BASS_STREAM_DECODE, making a decoding channel that another stream pulls data from rather
        // than one played on its own.
        if (music.path.toLowerCase().endsWith(".flac")) {
            Logger.logDebug("try to decode flac");
            handle = BASSFLAC.BASS_FLAC_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE);
        } else if (music.path.toLowerCase().endsWith(".aac")) {
            handle = BASS_AAC.BASS_AAC_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE);
        } else if (music.path.toLowerCase().endsWith(".ape")) {
            handle = BASS_APE.BASS_APE_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE);
        } else if (music.path.toLowerCase().endsWith(".m4a")) {
            // An .m4a may hold AAC or ALAC, so the AAC decoder is tried first and ALAC only when
            // it returns 0.
            handle = BASS_AAC.BASS_AAC_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE);
            if (handle == 0) {
                handle = BASS_ALAC.BASS_ALAC_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE);
            }
        } else if (music.path.toLowerCase().endsWith(".tta")) {
            handle = BASS_TTA.BASS_TTA_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE);
        } else if (music.path.toLowerCase().endsWith(".dsf")) {
            // DSD files take an extra rate argument, the track's stored sample rate cast to int.
            handle = BASSDSD.BASS_DSD_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE, (int) music.sampleRate);
        }  else if (music.path.toLowerCase().endsWith(".dff")) {
            handle = BASSDSD.BASS_DSD_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE, (int) music.sampleRate);
        } else {
            handle = BASS.BASS_StreamCreateFile(music.path, 0, 0, BASS.BASS_STREAM_DECODE);
        }
        // Zero means no decoder accepted the file; the caller reads BASS_ErrorGetCode for the
        // reason.
        return handle;
    }

    public static DecoderChannel getInstance() {
        if (instance == null) {
            synchronized (DecoderChannel.class) {
                if (instance == null) {
                    instance = new DecoderChannel();
                }
            }
        }
        return instance;
    }


    /**
     * On failure componentHandle is left at 0 and the BASS error code is logged before
     * ConfigException 202 is thrown.
     */
    public void openStream(final Music music) throws ConfigException {
        componentHandle = createDecodeStream(music);
        if (componentHandle == 0) {
            Logger.log(String.format("Cannot Decode file.. (error code : %d): ", BASS.BASS_ErrorGetCode()));
            throw new ConfigException(202);
        }
    }

    @Override
    public boolean reconnect() { return true; }

    @Override
    public boolean disconnect() { return true; }

}
