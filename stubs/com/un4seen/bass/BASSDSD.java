// Stand-in for un4seen's BASSDSD add-on (com.un4seen.bass.BASSDSD, native, served by no
// registry), the DSD decoder. It opens the file as BASS.BASS_StreamCreateFile does, with no
// decoding: the stream covers the whole file, 16-bit stereo at the given PCM rate (44100 Hz
// when freq is 0).
package com.un4seen.bass;

public class BASSDSD {

	public static int BASS_DSD_StreamCreateFile(String file, long offset, long length, int flags, int freq) {
		return BASS.openFile(file, offset, length, flags, freq);
	}
}
