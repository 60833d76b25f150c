// Stand-in for un4seen's BASSmix add-on (com.un4seen.bass.BASSmix, native, served by no
// registry): mixer streams, splitter streams and mixer sources over the stream table in BASS.
// A source's position moves with the clock while its mixer plays.
package com.un4seen.bass;

public class BASSmix {

	public static final int BASS_MIXER_NONSTOP = 0x20000;

	/** Version 2.4.0.0, packed one byte per part. */
	public static int BASS_Mixer_GetVersion() {
		return 0x02040000;
	}

	public static int BASS_Mixer_StreamCreate(int freq, int chans, int flags) {
		synchronized (BASS.LOCK) {
			if (!BASS.isInitialized()) {
				BASS.fail(BASS.BASS_ERROR_INIT);
				return 0;
			}
			if (freq <= 0 || chans <= 0) {
				BASS.fail(BASS.BASS_ERROR_ILLPARAM);
				return 0;
			}
			BASS.Stream s = new BASS.Stream(BASS.newHandle(), BASS.KIND_MIXER);
			s.freq = freq;
			s.chans = chans;
			s.blockAlign = chans * ((flags & BASS.BASS_SAMPLE_FLOAT) != 0 ? 4 : 2);
			BASS.addStream(s);
			BASS.ok();
			return s.handle;
		}
	}

	/**
	 * A decoding copy of a source stream, taking the source channels that chanmap lists (ended by
	 * -1). Its positions count in the source's bytes, so an offset found on the source holds here.
	 */
	public static int BASS_Split_StreamCreate(int handle, int flags, int[] chanmap) {
		synchronized (BASS.LOCK) {
			BASS.Stream src = BASS.stream(handle);
			if (src == null || src.kind == BASS.KIND_MIXER) {
				BASS.fail(BASS.BASS_ERROR_HANDLE);
				return 0;
			}
			int chans = src.chans;
			if (chanmap != null) {
				chans = 0;
				while (chans < chanmap.length && chanmap[chans] != -1) {
					if (chanmap[chans] < 0 || chanmap[chans] >= src.chans) {
						BASS.fail(BASS.BASS_ERROR_ILLPARAM);
						return 0;
					}
					chans++;
				}
				if (chans == 0) {
					BASS.fail(BASS.BASS_ERROR_ILLPARAM);
					return 0;
				}
			}
			BASS.Stream s = new BASS.Stream(BASS.newHandle(), BASS.KIND_SPLIT);
			s.source = src;
			s.freq = src.freq;
			s.chans = chans;
			s.blockAlign = src.blockAlign;
			s.length = src.length;
			BASS.addStream(s);
			BASS.ok();
			return s.handle;
		}
	}

	public static boolean BASS_Mixer_StreamAddChannel(int handle, int channel, int flags) {
		synchronized (BASS.LOCK) {
			BASS.Stream mixer = BASS.stream(handle);
			BASS.Stream s = BASS.stream(channel);
			if (mixer == null || mixer.kind != BASS.KIND_MIXER || s == null) {
				return BASS.fail(BASS.BASS_ERROR_HANDLE);
			}
			if (s.kind == BASS.KIND_MIXER) {
				return BASS.fail(BASS.BASS_ERROR_DECODE);
			}
			if (s.mixer != null) {
				return BASS.fail(BASS.BASS_ERROR_ALREADY);
			}
			long now = BASS.now();
			s.anchor(now);
			s.mixer = mixer;
			s.anchorTime = now;
			return BASS.ok();
		}
	}

	public static boolean BASS_Mixer_ChannelRemove(int handle) {
		synchronized (BASS.LOCK) {
			BASS.Stream s = source(handle);
			if (s == null) {
				return false;
			}
			s.anchor(BASS.now());
			s.mixer = null;
			return BASS.ok();
		}
	}

	public static boolean BASS_Mixer_ChannelSetMatrix(int handle, float[][] matrix) {
		synchronized (BASS.LOCK) {
			BASS.Stream s = source(handle);
			if (s == null) {
				return false;
			}
			if (matrix == null) {
				return BASS.fail(BASS.BASS_ERROR_ILLPARAM);
			}
			s.matrix = new float[matrix.length][];
			for (int i = 0; i < matrix.length; i++) {
				s.matrix[i] = matrix[i].clone();
			}
			return BASS.ok();
		}
	}

	public static boolean BASS_Mixer_ChannelSetPosition(int handle, long pos, int mode) {
		synchronized (BASS.LOCK) {
			BASS.Stream s = source(handle);
			if (s == null) {
				return false;
			}
			if (mode != BASS.BASS_POS_BYTE) {
				return BASS.fail(BASS.BASS_ERROR_NOTAVAIL);
			}
			if (pos < 0 || pos > s.length) {
				return BASS.fail(BASS.BASS_ERROR_POSITION);
			}
			long now = BASS.now();
			s.anchorPos = pos - pos % s.blockAlign;
			s.anchorTime = now;
			BASS.rearmSyncs(s, now);
			return BASS.ok();
		}
	}

	public static int BASS_Mixer_ChannelSetSync(int handle, int type, long param, BASS.SYNCPROC proc, Object user) {
		synchronized (BASS.LOCK) {
			BASS.Stream s = source(handle);
			if (s == null) {
				return 0;
			}
			if (proc == null) {
				BASS.fail(BASS.BASS_ERROR_ILLPARAM);
				return 0;
			}
			int sync = BASS.addSync(s, type, proc, user);
			BASS.ok();
			return sync;
		}
	}

	public static boolean BASS_Mixer_ChannelRemoveSync(int handle, int sync) {
		synchronized (BASS.LOCK) {
			return BASS.removeSync(handle, sync);
		}
	}

	/** The live stream that is plugged into a mixer under this handle, else null with error 5. */
	private static BASS.Stream source(int handle) {
		BASS.Stream s = BASS.stream(handle);
		if (s == null || s.mixer == null) {
			BASS.fail(BASS.BASS_ERROR_HANDLE);
			return null;
		}
		return s;
	}
}
