// Stand-in for un4seen's BASSFLAC add-on (com.un4seen.bass.BASSFLAC, native, served by no registry),
// the FLAC decoder. It opens the file as BASS.BASS_StreamCreateFile does (a WAV header gives
// the format, else 44100 Hz, 16-bit, stereo over the whole file); nothing is decoded.
package com.un4seen.bass;

public class BASSFLAC {

	public static int BASS_FLAC_StreamCreateFile(String file, long offset, long length, int flags) {
		return BASS.openFile(file, offset, length, flags, 0);
	}
}
