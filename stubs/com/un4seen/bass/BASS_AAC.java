// Stand-in for un4seen's BASS_AAC add-on (com.un4seen.bass.BASS_AAC, native, served by no registry),
// the AAC decoder. It opens the file as BASS.BASS_StreamCreateFile does (a WAV header gives
// the format, else 44100 Hz, 16-bit, stereo over the whole file); nothing is decoded.
package com.un4seen.bass;

public class BASS_AAC {

	public static int BASS_AAC_StreamCreateFile(String file, long offset, long length, int flags) {
		return BASS.openFile(file, offset, length, flags, 0);
	}
}
