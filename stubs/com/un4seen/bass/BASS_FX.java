// Stand-in for un4seen's BASS_FX add-on (com.un4seen.bass.BASS_FX, native, served by no
// registry): the effect types and parameter structs the player sets. The effects process no
// sound here; BASS keeps the parameters given to each one (see BASS.BASS_FXSetParameters).
package com.un4seen.bass;

public class BASS_FX {

	public static final int BASS_FX_BFX_VOLUME = 0x10003;
	public static final int BASS_FX_BFX_PEAKEQ = 0x10004;
	public static final int BASS_FX_BFX_DAMP = 0x10008;
	public static final int BASS_FX_BFX_COMPRESSOR2 = 0x10011;
	public static final int BASS_FX_BFX_BQF = 0x10013;
	public static final int BASS_FX_BFX_FREEVERB = 0x10016;

	/** Version 2.4.0.0, packed one byte per part. */
	public static int BASS_FX_GetVersion() {
		return 0x02040000;
	}

	public static class BASS_BFX_VOLUME {
		public int lChannel;
		public float fVolume;
	}

	public static class BASS_BFX_PEAKEQ {
		public int lBand;
		public float fQ;
		public float fCenter;
		public float fGain;
		public int lChannel;
	}

	public static class BASS_BFX_DAMP {
		public float fTarget;
		public float fQuiet;
		public float fRate;
		public float fGain;
		public float fDelay;
		public int lChannel;
	}

	public static class BASS_BFX_COMPRESSOR2 {
		public float fGain;
		public float fThreshold;
		public float fRatio;
		public float fAttack;
		public float fRelease;
		public int lChannel;
	}

	public static class BASS_BFX_BQF {
		public int lFilter;
		public float fCenter;
		public float fGain;
		public float fQ;
		public float fS;
		public int lChannel;
	}

	public static class BASS_BFX_FREEVERB {
		public float fDryMix;
		public float fWetMix;
		public float fRoomSize;
		public float fDamp;
		public float fWidth;
		public int lMode;
		public int lChannel;
	}

	/** The parameter struct an effect type takes, or null for a type this add-on lacks. */
	static Class<?> structFor(int type) {
		switch (type) {
			case BASS_FX_BFX_VOLUME:
				return BASS_BFX_VOLUME.class;
			case BASS_FX_BFX_PEAKEQ:
				return BASS_BFX_PEAKEQ.class;
			case BASS_FX_BFX_DAMP:
				return BASS_BFX_DAMP.class;
			case BASS_FX_BFX_COMPRESSOR2:
				return BASS_BFX_COMPRESSOR2.class;
			case BASS_FX_BFX_BQF:
				return BASS_BFX_BQF.class;
			case BASS_FX_BFX_FREEVERB:
				return BASS_BFX_FREEVERB.class;
			default:
				return null;
		}
	}

	/** A peaking EQ holds one set of parameters per band; every other effect holds one. */
	static int bandOf(Object params) {
		return params instanceof BASS_BFX_PEAKEQ ? ((BASS_BFX_PEAKEQ) params).lBand : 0;
	}
}
