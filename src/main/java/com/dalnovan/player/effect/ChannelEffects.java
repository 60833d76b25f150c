/*
 * Attaches a chain of BASS and BASS_FX effects to one audio channel and keeps each effect's handle
 * so it can be updated in place or removed later. Most effect parameters are the sum of up to
 * three sources: fixed tone settings, tendency settings and user settings. These are added with
 * BigDecimal before being converted to float. setChannel must be called first, because every apply
 * method that passes its master-switch check fails while the stored channel handle is 0. applyAll
 * removes every effect and then rebuilds them in a fixed sequence, but the priority passed to
 * BASS_ChannelSetFX decides where each effect sits in the processing chain, not the call order. A
 * value of 0 in any handle field means that effect is not attached.
 */
package com.dalnovan.player.effect;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.player.BandFrequencies;
import com.dalnovan.player.effect.AudioChannel.ChannelType;
import com.dalnovan.player.tone.BandSettings;
import com.dalnovan.player.tone.EqSettings;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.math.BigDecimal;

/**
 * 채널에 적용한 이펙트의 ID를 담고 있는 클래스이다. Preamp, compressor, filter, reverb, dynamic amp, equalizer을 보관한다.
 */
public class ChannelEffects {
	/**
	 * BASS handle of the channel the effects are attached to. It is 0 until setChannel is called,
	 * and every apply method that reaches its channel check returns false while it stays 0.
	 */
	private int channel = 0;
	/**
	 * Decides whether setVolume and applyEqualizer take their mixer branch, and prefixes every log
	 * line this class writes.
	 */
	private ChannelType channelKind;

	/**
	 * 프리엠프 이펙트의 핸들이다.
	 */
	public int preampFx;

	/**
	 * 컴프레서 이펙트의 핸들이다.
	 */
	public int compressorFx;

	/**
	 * 필터 이펙트의 핸들이다. Reverb 설정전에 필터 먼저 적용하고, 그 후에 Reverb를 설정할 것
	 */
	public int filterFx;

	/**
	 * Handle of the second biquad filter, configured from the secondFilter* settings and attached
	 * with the same top priority as filterFx. It is 0 when not attached.
	 */
	public int secondFilterFx;

	/**
	 * 리버브 이펙트의 핸들이다.
	 */
	public int reverbFx;
	
	/**
	 * 다이나믹엠프 이펙트의 핸들이다.
	 */
	public int dynamicAmpFx;

	/**
	 * 이퀄라이져 이펙트의 핸들이다.
	 */
	public int equalizerFx;

	/**
	 * refresher 이펙트의 핸들이다.
	 */
	public int refresherFx;

	/**
	 * Every handle starts at 0, so the first apply call for each effect creates it. The channel
	 * stays 0 until setChannel.
	 */
	public ChannelEffects(ChannelType channelKind) {
		this.channelKind = channelKind;
		preampFx = 0;
		compressorFx = 0;
		filterFx = 0;
		secondFilterFx = 0;
		reverbFx = 0;
		dynamicAmpFx = 0;
		equalizerFx = 0;
		refresherFx = 0;
	}

	/**
	 * Only stores the handle. Effects already attached stay recorded in the handle fields, and the
	 * remove methods take the channel as a parameter, so removeAll can still be pointed at a
	 * previous channel.
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * 음량을 설정한다. 톤 음량 + 성향 음량 + 유저가 설정한 음량의 합에 volumeByEq 배수만큼을 더한다(믹서 채널은 뺀다).
	 * 1을 넘으면 1, 0 미만이면 0.1로 맞춘다.
	 */
	public boolean setVolume(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue) {
		BigDecimal volume = null;
		// The three volumes are summed exactly. If building the sum throws, the exception is
		// logged and 0.9 is used instead, so a volume is still applied.
		try {
			volume = new BigDecimal(toneFixedValue.volume).add(new BigDecimal(tendencyValue.volume)).add(new BigDecimal(userValue.volume));
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
			volume = new BigDecimal("0.9");
		}

		float fVolume;

		// Example: volumes 0.5 + 0.2 + 0.1 = 0.8 with volumeByEq 0.5. On a normal channel this
		// gives 0.8 + 0.4 = 1.2, which is then clamped to 1. On the mixer channel it gives 0.8 -
		// 0.4 = 0.4.
		if (channelKind != ChannelType.MIXER) {
			fVolume = volume.add(volume.multiply(new BigDecimal(userValue.volumeByEq))).floatValue();
		} else {
			fVolume = volume.subtract(volume.multiply(new BigDecimal(userValue.volumeByEq)))
					.floatValue();
		}

		float compVolume;
		// A result of exactly 0 passes through unchanged; only negative results are raised to 0.1.
		if (fVolume > 1) {
			compVolume = 1f;
		} else if (fVolume < 0) {
			compVolume = 0.1f;
		} else {
			compVolume = fVolume;
		}

		Logger.logDebug(String
				.format("[%s Channel] [VOLUME] Try to set : %f (toneFixed Volume : %s, tendencyVolume : %s, factorValueSetUser volume : %s, volumeByEq : %s)",
						channelKind.toString(), compVolume, toneFixedValue.volume, tendencyValue.volume, userValue.volume,
						userValue.volumeByEq));

		// Applies the clamped value as the channel's volume attribute. On failure the BASS error
		// code is logged and false is returned.
		if (BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_VOL, compVolume)) {
			Logger.logWarning(String.format("[%s Channel] [VOLUME] set value Success.", channelKind.toString()));
			Logger.logInfo(String.format("[%s Channel] [VOLUME] fVolume : %f", channelKind.toString(), compVolume));
			return true;
		} else {
			Logger.log(String.format("[%s Channel] [VOLUME] set value fail. (error code : %d)", channelKind.toString(),
					BASS.BASS_ErrorGetCode()));
			Logger.log(String.format("[%s Channel] [VOLUME] fVolume : %f", channelKind.toString(), compVolume));
			return false;
		}
	}

	/**
	 * 모든 설정값을 대입한다.
	 */
	public boolean applyAll(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue,
			float gainFactor) {
		boolean result = true;

		// Removing first sets every handle to 0, so each apply method below creates a fresh effect
		// instead of updating an existing one.
		removeAll(channel);

		// The non-short-circuit &= runs every step even after one fails. The result is true only
		// if all eight steps, including setVolume, succeed.
		result &= applyPreamp(toneFixedValue, tendencyValue, userValue);

		result &= applyFilter(toneFixedValue, tendencyValue, userValue);

		result &= applySecondFilter(toneFixedValue, tendencyValue, userValue);

		result &= applyReverb(toneFixedValue, tendencyValue, userValue);

		result &= applyDynamicAmp(toneFixedValue, tendencyValue, userValue);

		result &= applyEqualizer(toneFixedValue, tendencyValue, userValue, gainFactor);

		result &= applyCompressor(toneFixedValue, tendencyValue, userValue);

		// Volume is a channel attribute rather than an effect, so removeAll does not touch it and
		// it is reapplied here every time.
		result &= setVolume(toneFixedValue, tendencyValue, userValue);

		// Only logs, but it requires matrix to be at least 2x2 and channelMap to hold at least
		// three entries. Otherwise indexing throws after all effects and the volume have already
		// been applied.
		Logger.log(String.format("[%s Channel] [MATRIX] {%f, %f, %f, %f}", channelKind.toString(),
				toneFixedValue.matrix[0][0], toneFixedValue.matrix[0][1], toneFixedValue.matrix[1][0], toneFixedValue.matrix[1][1]));

		Logger.log(String.format("[%s Channel] [CHAN MAP] {%d, %d, %d}", channelKind.toString(),
				toneFixedValue.channelMap[0], toneFixedValue.channelMap[1], toneFixedValue.channelMap[2]));

		return result;
	}

	/**
	 * Removes every effect this object tracks from the given channel and zeroes each handle.
	 * Effects whose handle is already 0 are skipped with a log line, so a second call only logs.
	 */
	public void removeAll(int channel) {
		removePreamp(channel);
		removeFilter(channel);
		removeSecondFilter(channel);
		removeCompressor(channel);
		removeReverb(channel);
		removeDynamicAmp(channel);
		removeEqualizer(channel);
		removeRefresher(channel);
	}

	/**
	 * Pre Amp 설정
	 */
	public boolean applyPreamp(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue) {
		// When the whole tone setting is disabled, every effect is removed, not just the preamp,
		// and the method reports success without needing a channel. The same master check opens
		// each apply method.
		if (!toneFixedValue.enabled) {
			if (preampFx != 0) {
				removeAll(channel);
			}
			return true;
		}

		// Checked after the master switch, so disabled settings succeed on a channel that has not
		// been set, while enabled ones fail.
		if (channel == 0) {
			Logger.logDebug(String.format("[%s Channel] is not generated.", channelKind.toString()));
			return false;
		}

		// Turning off only the preamp removes just this effect and leaves the others attached.
		if (!toneFixedValue.preampEnabled) {
			if (preampFx != 0) {
				removePreamp(channel);
			}
			return true;
		}

		// The effect is created once, and later calls only update its parameters. A failed
		// creation leaves the handle at 0, so the next call tries again.
		if (preampFx == 0) {
			// Priority 0 is the lowest used in this class, and BASS runs higher-priority effects
			// first. The preamp therefore processes the signal after the filters
			// (Integer.MAX_VALUE), equalizer (100), compressor (10), reverb and dynamic amp (5).
			preampFx = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_VOLUME, 0);
			if (preampFx == 0) {
				Logger.log(String.format("[%s Channel] [PREAMP] on fail. (error code : %d)", channelKind.toString(),
						BASS.BASS_ErrorGetCode()));
				return false;
			}
			Logger.logWarning(String.format("[%s Channel] [PREAMP] on Success.", channelKind.toString()));
		}

		BASS_FX.BASS_BFX_VOLUME preamp = new BASS_FX.BASS_BFX_VOLUME();
		// Unlike the other effects, which use -1, the preamp targets the channel given in the tone
		// settings.
		preamp.lChannel = toneFixedValue.preampChannel;

		BigDecimal toneFixedVolume = new BigDecimal(toneFixedValue.preampBaseVolume);
		BigDecimal tendencyVolume = new BigDecimal(tendencyValue.preampVolume);
		BigDecimal userVolume = new BigDecimal(userValue.preampVolume);

		// Example: a base of 1.0 with tendency -0.6 and user -0.5 sums to -0.1, which the check
		// below replaces with 0.1. There is no upper limit, so 1.0 + 0.5 + 0.5 is sent as 2.0.
		float sumVolume = toneFixedVolume.add(tendencyVolume).add(userVolume).floatValue();

		float compVolume;
		if (sumVolume <= 0) {
			compVolume = 0.1f;
		} else {
			compVolume = sumVolume;
		}

		preamp.fVolume = compVolume;

		// If setting parameters fails, the effect stays attached and its handle is kept; only
		// false is returned.
		if (BASS.BASS_FXSetParameters(preampFx, preamp)) {
			Logger.logWarning(String.format("[%s Channel] [PREAMP] set value Success.", channelKind.toString()));
			Logger.logInfo(String.format("[%s Channel] [PREAMP] lChannel : %d", channelKind.toString(),
					preamp.lChannel));
			Logger.logInfo(String.format("[%s Channel] [PREAMP] fVolume : %f", channelKind.toString(),
					preamp.fVolume));
			return true;
		} else {
			Logger.log(String.format("[%s Channel] [PREAMP] set value fail. (error code : %d)", channelKind.toString(),
					BASS.BASS_ErrorGetCode()));
			Logger.log(String.format("[%s Channel] [PREAMP] lChannel : %d", channelKind.toString(),
					preamp.lChannel));
			Logger.log(String.format("[%s Channel] [PREAMP] fVolume : %f", channelKind.toString(),
					preamp.fVolume));
			return false;
		}
	}

	/**
	 * Takes the same parameters as applyEqualizer but does nothing to the channel and always
	 * returns true.
	 */
	public boolean applyNoop(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue,
			float gainFactor) {
		return true;
	}

	/**
	 * The handle is zeroed even when BASS fails to remove the effect, so that removal is never
	 * retried through this object.
	 */
	public void removePreamp(int channel) {
		if (preampFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, preampFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [PREAMP] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [PREAMP] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [PREAMP] was not connected. so do not release.",
					channelKind.toString()));
		}
		preampFx = 0;
	}

	/**
	 * 컴프레서 설정
	 */
	public boolean applyCompressor(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue) {
		// Same master-switch and channel checks as applyPreamp. Disabling the compressor alone
		// removes only this effect.
		if (!toneFixedValue.enabled) {
			if (compressorFx != 0) {
				removeAll(channel);
			}
			return true;
		}

		if (channel == 0) {
			Logger.logDebug(String.format("[%s Channel] is not generated.", channelKind.toString()));
			return false;
		}

		if (!toneFixedValue.compressorEnabled) {
			if (compressorFx != 0) {
				removeCompressor(channel);
			}
			return true;
		}

		if (compressorFx == 0) {
			// Priority 10 places the compressor after the filters and equalizer, and before
			// reverb, dynamic amp and preamp in the processing chain.
			compressorFx = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_COMPRESSOR2, 10);
			if (compressorFx == 0) {
				Logger.log(String.format("[%s Channel] [COMPRESSOR] on fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
				return false;
			}
			Logger.logWarning(String.format("[%s Channel] [COMPRESSOR] on Success.", channelKind.toString()));
		}

		BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();

		BigDecimal toneFixedGain = new BigDecimal(toneFixedValue.compGain);
		BigDecimal tendencyGain = new BigDecimal(tendencyValue.compGain);
		BigDecimal userGain = new BigDecimal(userValue.compGain);
		// Each compressor parameter is the tone, tendency and user values added together, with no
		// clamping. For example, a threshold of -20 plus -2 plus 0 is sent as -22.
		compressor.fGain = toneFixedGain.add(tendencyGain).add(userGain).floatValue();

		BigDecimal toneFixedThreshold = new BigDecimal(toneFixedValue.compThreshold);
		BigDecimal tendencyThreshold = new BigDecimal(tendencyValue.compThreshold);
		BigDecimal userThreshold = new BigDecimal(userValue.compThreshold);
		compressor.fThreshold = toneFixedThreshold.add(tendencyThreshold).add(userThreshold).floatValue();

		BigDecimal toneFixedRatio = new BigDecimal(toneFixedValue.compRatio);
		BigDecimal tendencyRatio = new BigDecimal(tendencyValue.compRatio);
		BigDecimal userRatio = new BigDecimal(userValue.compRatio);
		compressor.fRatio = toneFixedRatio.add(tendencyRatio).add(userRatio).floatValue();

		BigDecimal toneFixedAttack = new BigDecimal(toneFixedValue.compAttack);
		BigDecimal tendencyAttack = new BigDecimal(tendencyValue.compAttack);
		BigDecimal userAttack = new BigDecimal(userValue.compAttack);
		compressor.fAttack = toneFixedAttack.add(tendencyAttack).add(userAttack).floatValue();

		BigDecimal toneFixedRelease = new BigDecimal(toneFixedValue.compRelease);
		BigDecimal tendencyRelease = new BigDecimal(tendencyValue.compRelease);
		BigDecimal userRelease = new BigDecimal(userValue.compRelease);
		compressor.fRelease = toneFixedRelease.add(tendencyRelease).add(userRelease).floatValue();

		// -1 selects all channels of the stream.
		compressor.lChannel = -1;

		Logger.log("toneFixedValue.compThreshold : " + toneFixedValue.compThreshold + ", tendencyValue.compThreshold : "
				+ tendencyValue.compThreshold + ", userValue.compThreshold : " + userValue.compThreshold);
		Logger.log("toneFixedValue.compGain : " + toneFixedValue.compGain + ", tendencyValue.compGain : "
				+ tendencyValue.compGain + ", userValue.compGain : " + userValue.compGain);

		if (BASS.BASS_FXSetParameters(compressorFx, compressor)) {
			Logger.logWarning(String.format("[%s Channel] [COMPRESSOR] set value Success.", channelKind.toString()));
			Logger.logInfo(String.format("[%s Channel] [COMPRESSOR] fGain : %d", channelKind.toString(),
					compressor.lChannel));
			Logger.logInfo(String.format("[%s Channel] [COMPRESSOR] fGain : %f", channelKind.toString(),
					compressor.fGain));
			Logger.logInfo(String.format("[%s Channel] [COMPRESSOR] fThreshold : %f", channelKind.toString(),
					compressor.fThreshold));
			Logger.logInfo(String.format("[%s Channel] [COMPRESSOR] fRatio : %f", channelKind.toString(),
					compressor.fRatio));
			Logger.logInfo(String.format("[%s Channel] [COMPRESSOR] fAttack : %f", channelKind.toString(),
					compressor.fAttack));
			Logger.logInfo(String.format("[%s Channel] [COMPRESSOR] fRelease : %f", channelKind.toString(),
					compressor.fRelease));

			return true;
		} else {
			Logger.log(String.format("[%s Channel] [COMPRESSOR] set value fail. (error code : %d)",
					channelKind.toString(), BASS.BASS_ErrorGetCode()));
			// On failure, a fresh structure is filled from the effect itself so the log shows the
			// parameters it actually holds. The handle is kept, unlike the filter methods, which
			// remove their effect on failure.
			compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
			BASS.BASS_FXGetParameters(compressorFx, compressor);

			Logger.log(String
					.format("[%s Channel] [COMPRESSOR] \ngain : %f,\nthreshold : %f,\nratio : %f,\nattack : %f,\nrelease : %f ",
							channelKind.toString(), compressor.fGain, compressor.fThreshold, compressor.fRatio,
							compressor.fAttack, compressor.fRelease));
			return false;
		}
	}

	/**
	 * 이퀄라이져 설정
	 */
	public boolean applyEqualizer(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue,
			float gainFactor) {
		// Same master switch as the other effects. Because eqEnabled is forced true just below,
		// the equalizer is attached whenever the master switch is on and a channel is set.
		if (!toneFixedValue.enabled) {
			if (equalizerFx != 0) {
				removeAll(channel);
			}
			return true;
		}

		// 이퀄라이져는 항상 켠다.
		toneFixedValue.eqEnabled = true;

		if (channel == 0) {
			Logger.logDebug(String.format("[%s Channel] is not generated.", channelKind.toString()));
			return false;
		}

		if (!toneFixedValue.eqEnabled) {
			if (equalizerFx != 0) {
				removeEqualizer(channel);
			}
			return true;
		}

		if (equalizerFx == 0) {
			// One peaking-EQ effect holds all bands, each addressed by its lBand number. Priority
			// 100 runs it after the filters and before the compressor.
			equalizerFx = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_PEAKEQ, 100);
			if (equalizerFx == 0) {
				Logger.log(String.format("[%s Channel] [EQ] on fail. (error code : %d)", channelKind.toString(),
						BASS.BASS_ErrorGetCode()));
				return false;
			}
			Logger.logWarning(String.format("[%s Channel] [EQ] on Success.", channelKind.toString()));
		}

		// Each entry selects a row in the shared frequency and gain tables. Its position i becomes
		// the band number inside the effect, so the array length sets how many bands are
		// configured.
		int[] eqIndex = toneFixedValue.eqBandIndexes;

		BASS_FX.BASS_BFX_PEAKEQ[] eq = new BASS_FX.BASS_BFX_PEAKEQ[eqIndex.length];

		for (int i = 0; i < eq.length; i++) {
			eq[i] = new BASS_FX.BASS_BFX_PEAKEQ();

			eq[i].lChannel = -1;
			eq[i].lBand = i;
			// Entry values must be valid indexes into BandFrequencies.centerFrequencies. Those
			// below 10 must also be valid indexes into both eqBandGains arrays.
			eq[i].fCenter = BandFrequencies.centerFrequencies[eqIndex[i]];

			// Indexes 0 to 9 are the adjustable bands, given a Q of about 1/sqrt(2). Larger
			// indexes get the fixed cut in the else branch.
			if (eqIndex[i] < 10) {
				eq[i].fQ = 0.707f;
				// Band gains come only from the tone and user settings; tendency values are not
				// added here. For example, tone 2 and user 1 give 3 steps.
				int bandSteps = toneFixedValue.eqBandGains[eqIndex[i]] + userValue.eqBandGains[eqIndex[i]];
				if (channelKind == ChannelType.MIXER) {
					// The mixer channel scales the steps by the tone's own factor only, so 3 steps
					// at eqGainFactor 1.5 give 4.5 dB and -2 steps give -3.0 dB. Going through
					// String.valueOf keeps decimal values such as 1.5 exact in BigDecimal.
					eq[i].fGain = new BigDecimal(String.valueOf(bandSteps)).multiply(new BigDecimal(String.valueOf(toneFixedValue.eqGainFactor)))
							.floatValue();
				} else {
					// Other channels: gain = bands × gainFactor - (gainFactor - factor). For example,
					// with bands 3, gainFactor 1.5 and factor 1.0: 4.5 - 0.5 = 4.0 dB. At gainFactor
					// 1.0 and factor 1.0 the gain equals the band sum.
					BigDecimal x = new BigDecimal(String.valueOf(bandSteps)).multiply(new BigDecimal(String.valueOf(gainFactor)));
					BigDecimal y = new BigDecimal(String.valueOf(gainFactor)).subtract(new BigDecimal(toneFixedValue.eqGainFactor));
					eq[i].fGain = x.subtract(y).floatValue();
				}

			} else {
				// 10번 이상의 밴드는 좁은 Q로 -15dB 감쇠한다.
				eq[i].fQ = 1000f;
				eq[i].fGain = -15;
			}

			// A failed band is only logged, and the loop continues with the next band.
			if (!BASS.BASS_FXSetParameters(equalizerFx, eq[i])) {
				Logger.log(String.format("[%s Channle] [EQ %fHZ] fail to apply (error code : %d)",
						channelKind.toString(), eq[i].fCenter, BASS.BASS_ErrorGetCode()));
			} else {
				Logger.logWarning(String.format("[%s Channle] [EQ %fHZ] Q : %f, Gain : %f ", channelKind.toString(),
						eq[i].fCenter, eq[i].fQ, eq[i].fGain));
			}
		}
		// Returns true once the effect exists, even if some bands failed to apply.
		return true;
	}

	/**
	 * Like removePreamp, zeroes the handle whether or not BASS removed the effect.
	 */
	public void removeCompressor(int channel) {
		if (compressorFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, compressorFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [COMP] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [COMP] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [COMP] was not connected. so do not release.",
					channelKind.toString()));
		}
		compressorFx = 0;
	}

	public boolean applyFilter(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue) {
		if (!toneFixedValue.enabled) {
			if (filterFx != 0) {
				removeAll(channel);
			}
			return true;
		}

		if (channel == 0) {
			Logger.logDebug(String.format("[%s Channel] is not generated.", channelKind.toString()));
			return false;
		}

		if (!toneFixedValue.filterEnabled) {
			if (filterFx != 0) {
				removeFilter(channel);
			}
			return true;
		}

		if (filterFx == 0) {
			// Integer.MAX_VALUE is the highest priority, so this filter processes the signal
			// before every other effect attached here.
			filterFx = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_BQF, Integer.MAX_VALUE);
			if (filterFx == 0) {
				Logger.log(String.format("[%s Channel] [FILTER] on fail. (error code : %d)", channelKind.toString(),
						BASS.BASS_ErrorGetCode()));
				return false;
			}
			Logger.logWarning(String.format("[%s Channel] [FILTER] on Success.(" + toneFixedValue.filterType + ")",
					channelKind.toString()));
		}

		BASS_FX.BASS_BFX_BQF filter = new BASS_FX.BASS_BFX_BQF();
		filter.lFilter = toneFixedValue.filterType;
		// Each filter parameter is the tone value plus the tendency value; user settings are not
		// added. For example, a center of 100 plus 20 is sent as 120 Hz.
		filter.fCenter = new BigDecimal(toneFixedValue.filterCenter).add(new BigDecimal(tendencyValue.filterCenter)).floatValue();
		filter.fQ = new BigDecimal(toneFixedValue.filterQ).add(new BigDecimal(tendencyValue.filterQ)).floatValue();
		filter.fGain = new BigDecimal(toneFixedValue.filterGain).add(new BigDecimal(tendencyValue.filterGain)).floatValue();
		filter.fS = new BigDecimal(toneFixedValue.filterS).add(new BigDecimal(tendencyValue.filterS)).floatValue();

		// -1 filters all channels of the stream.
		filter.lChannel = -1;

		if (BASS.BASS_FXSetParameters(filterFx, filter)) {
			Logger.logWarning(String.format("[%s Channel] [FILTER] set value Success.", channelKind.toString()));
			Logger.logInfo(String.format("[%s Channel] [FILTER] lFilter : %d", channelKind.toString(),
					filter.lFilter));
			Logger.logInfo(String.format("[%s Channel] [FILTER] lChannel : %d", channelKind.toString(),
					filter.lChannel));
			Logger.logInfo(String.format("[%s Channel] [FILTER] fCenter : %f", channelKind.toString(),
					filter.fCenter));
			Logger.logInfo(String.format("[%s Channel] [FILTER] fQ : %f", channelKind.toString(), filter.fQ));
			Logger.logInfo(String.format("[%s Channel] [FILTER] fGain : %f", channelKind.toString(), filter.fGain));
			Logger.logInfo(String.format("[%s Channel] [FILTER] fS : %f", channelKind.toString(), filter.fS));
			return true;
		} else {
			Logger.log(String.format("[%s Channel] [FILTER] set value fail. (error code : %d)", channelKind.toString(),
					BASS.BASS_ErrorGetCode()));
			// On failure, the structure is overwritten with the parameters the effect currently
			// holds. These are logged only if that read succeeds.
			if (BASS.BASS_FXGetParameters(filterFx, filter)) {
				Logger.log(String.format("[%s Channel] [FILTER] lFilter : %d", channelKind.toString(),
						filter.lFilter));
				Logger.log(String.format("[%s Channel] [FILTER] lChannel : %d", channelKind.toString(),
						filter.lChannel));
				Logger.log(String.format("[%s Channel] [FILTER] fCenter : %f", channelKind.toString(),
						filter.fCenter));
				Logger.log(String.format("[%s Channel] [FILTER] fQ : %f", channelKind.toString(), filter.fQ));
				Logger.log(String.format("[%s Channel] [FILTER] fGain : %f", channelKind.toString(), filter.fGain));
				Logger.log(String.format("[%s Channel] [FILTER] fS : %f", channelKind.toString(), filter.fS));
			}
			// The failed filter is removed and its handle zeroed, so the next apply call creates
			// it anew rather than reusing it.
			removeFilter(channel);
			return false;
		}
	}

	/**
	 * Does the reset below only when a filter was attached. The handle is zeroed whether or not
	 * removal succeeded.
	 */
	public void removeFilter(int channel) {
		if (filterFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, filterFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [FILTER] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [FILTER] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}

			// BASS_FXReset is given the channel handle, so it resets the state of all effects
			// still on that channel, not just the removed filter.
			if (BASS.BASS_FXReset(channel)) {
				Logger.logWarning(String.format("[%s Channel] reset FX [FILTER] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] reset FX [FILTER] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [FILTER] was not connected. so do not release.",
					channelKind.toString()));
		}
		filterFx = 0;
	}

	/**
	 * Mirrors applyFilter for the second biquad, reading the secondFilter* settings and the
	 * secondFilterEnabled switch. The same master-switch and channel checks come first.
	 */
	public boolean applySecondFilter(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue) {
		if (!toneFixedValue.enabled) {
			if (secondFilterFx != 0) {
				removeAll(channel);
			}
			return true;
		}

		if (channel == 0) {
			Logger.logDebug(String.format("[%s Channel] is not generated.", channelKind.toString()));
			return false;
		}

		if (!toneFixedValue.secondFilterEnabled) {
			if (secondFilterFx != 0) {
				removeSecondFilter(channel);
			}
			return true;
		}

		if (secondFilterFx == 0) {
			// Also takes the highest priority, equal to the first filter's, so both filters run
			// ahead of the equalizer and every other effect.
			secondFilterFx = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_BQF, Integer.MAX_VALUE);
			if (secondFilterFx == 0) {
				Logger.log(String.format("[%s Channel] [FILTER Second] on fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
				return false;
			}
			Logger.logWarning(String.format("[%s Channel] [FILTER Second] on Success.(" + toneFixedValue.secondFilterType + ")",
					channelKind.toString()));
		}

		BASS_FX.BASS_BFX_BQF filter = new BASS_FX.BASS_BFX_BQF();
		filter.lFilter = toneFixedValue.secondFilterType;
		// As with the first filter, only tone and tendency values are summed.
		filter.fCenter = new BigDecimal(toneFixedValue.secondFilterCenter).add(new BigDecimal(tendencyValue.secondFilterCenter)).floatValue();
		filter.fQ = new BigDecimal(toneFixedValue.secondFilterQ).add(new BigDecimal(tendencyValue.secondFilterQ)).floatValue();
		filter.fGain = new BigDecimal(toneFixedValue.secondFilterGain).add(new BigDecimal(tendencyValue.secondFilterGain)).floatValue();
		filter.fS = new BigDecimal(toneFixedValue.secondFilterS).add(new BigDecimal(tendencyValue.secondFilterS)).floatValue();

		filter.lChannel = -1;

		if (BASS.BASS_FXSetParameters(secondFilterFx, filter)) {
			Logger.logWarning(String.format("[%s Channel] [FILTER Second] set value Success.",
					channelKind.toString()));
			Logger.logInfo(String.format("[%s Channel] [FILTER Second] lFilter : %d", channelKind.toString(),
					filter.lFilter));
			Logger.logInfo(String.format("[%s Channel] [FILTER Second] lChannel : %d", channelKind.toString(),
					filter.lChannel));
			Logger.logInfo(String.format("[%s Channel] [FILTER Second] fCenter : %f", channelKind.toString(),
					filter.fCenter));
			Logger.logInfo(String.format("[%s Channel] [FILTER Second] fQ : %f", channelKind.toString(), filter.fQ));
			Logger.logInfo(String.format("[%s Channel] [FILTER Second] fGain : %f", channelKind.toString(),
					filter.fGain));
			Logger.logInfo(String.format("[%s Channel] [FILTER Second] fS : %f", channelKind.toString(), filter.fS));
			return true;
		} else {
			Logger.log(String.format("[%s Channel] [FILTER Second] set value fail. (error code : %d)",
					channelKind.toString(), BASS.BASS_ErrorGetCode()));
			if (BASS.BASS_FXGetParameters(secondFilterFx, filter)) {
				Logger.log(String.format("[%s Channel] [FILTER Second] lFilter : %d", channelKind.toString(),
						filter.lFilter));
				Logger.log(String.format("[%s Channel] [FILTER Second] lChannel : %d", channelKind.toString(),
						filter.lChannel));
				Logger.log(String.format("[%s Channel] [FILTER Second] fCenter : %f", channelKind.toString(),
						filter.fCenter));
				Logger.log(String.format("[%s Channel] [FILTER Second] fQ : %f", channelKind.toString(), filter.fQ));
				Logger.log(String.format("[%s Channel] [FILTER Second] fGain : %f", channelKind.toString(),
						filter.fGain));
				Logger.log(String.format("[%s Channel] [FILTER Second] fS : %f", channelKind.toString(), filter.fS));
			}
			// As with the first filter, a failed update removes the effect so the next call starts
			// from a new one.
			removeSecondFilter(channel);
			return false;
		}
	}

	/**
	 * Same removal-then-reset sequence as removeFilter, applied to the second filter's handle.
	 */
	public void removeSecondFilter(int channel) {
		if (secondFilterFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, secondFilterFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [FILTER Second] success.",
						channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [FILTER Second] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
			// Resets every effect left on the channel, and only runs when a second filter was
			// attached.
			if (BASS.BASS_FXReset(channel)) {
				Logger.logWarning(String.format("[%s Channel] reset FX [FILTER] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] reset FX [FILTER] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [FILTER] was not connected. so do not release.",
					channelKind.toString()));
		}
		secondFilterFx = 0;
	}

	/**
	 * Same master-switch, channel and per-effect switch order as the other apply methods. Every
	 * mix, size, damping and width value is the sum of the tone, tendency and user settings.
	 */
	public boolean applyReverb(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue) {
		if (!toneFixedValue.enabled) {
			if (reverbFx != 0) {
				removeAll(channel);
			}
			return true;
		}

		if (channel == 0) {
			Logger.logDebug(String.format("[%s Channel] is not generated.", channelKind.toString()));
			return false;
		}

		if (!toneFixedValue.reverbEnabled) {
			if (reverbFx != 0) {
				removeReverb(channel);
			}
			return true;
		}

		if (reverbFx == 0) {
			// Priority 5 places the reverb after the filters, equalizer and compressor, and before
			// the preamp.
			reverbFx = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_FREEVERB, 5);
			if (reverbFx == 0) {
				Logger.log(String.format("[%s Channel] [REVERB] on fail. (error code : %d)", channelKind.toString(),
						BASS.BASS_ErrorGetCode()));
				return false;
			}
			Logger.logWarning(String.format("[%s Channel] [REVERB] on Success.", channelKind.toString()));
		}

		BASS_FX.BASS_BFX_FREEVERB reverb = new BASS_FX.BASS_BFX_FREEVERB();
		reverb.lChannel = -1;

		// There is no clamping; for example, a wet mix of 0.3 plus 0.1 plus -0.1 is sent as 0.3.
		reverb.fDryMix = new BigDecimal(toneFixedValue.reverbDryMix).add(new BigDecimal(tendencyValue.reverbDryMix))
				.add(new BigDecimal(userValue.reverbDryMix)).floatValue();
		reverb.fWetMix = new BigDecimal(toneFixedValue.reverbWetMix).add(new BigDecimal(tendencyValue.reverbWetMix))
				.add(new BigDecimal(userValue.reverbWetMix)).floatValue();
		reverb.fRoomSize = new BigDecimal(toneFixedValue.reverbRoomSize).add(new BigDecimal(tendencyValue.reverbRoomSize))
				.add(new BigDecimal(userValue.reverbRoomSize)).floatValue();
		reverb.fDamp = new BigDecimal(toneFixedValue.reverbDamp).add(new BigDecimal(tendencyValue.reverbDamp))
				.add(new BigDecimal(userValue.reverbDamp)).floatValue();
		reverb.fWidth = new BigDecimal(toneFixedValue.reverbWidth).add(new BigDecimal(tendencyValue.reverbWidth))
				.add(new BigDecimal(userValue.reverbWidth)).floatValue();

		// The mode comes from the tone settings alone.
		reverb.lMode = toneFixedValue.reverbMode;
		if (BASS.BASS_FXSetParameters(reverbFx, reverb)) {
			Logger.logWarning(String.format("[%s Channel] [REVERB] set value Success.", channelKind.toString()));
			Logger.logInfo(String.format("[%s Channel] [REVERB] lChannel : %d", channelKind.toString(),
					reverb.lChannel));
			Logger.logInfo(String.format("[%s Channel] [REVERB] fDryMix : %f", channelKind.toString(),
					reverb.fDryMix));
			Logger.logInfo(String.format("[%s Channel] [REVERB] fWetMix : %f", channelKind.toString(),
					reverb.fWetMix));
			Logger.logInfo(String.format("[%s Channel] [REVERB] fRoomSize : %f", channelKind.toString(),
					reverb.fRoomSize));
			Logger.logInfo(String.format("[%s Channel] [REVERB] fDamp : %f", channelKind.toString(), reverb.fDamp));
			Logger.logInfo(String.format("[%s Channel] [REVERB] fWidth : %f", channelKind.toString(), reverb.fWidth));
			Logger.logInfo(String.format("[%s Channel] [REVERB] lMode : %d", channelKind.toString(), reverb.lMode));
			return true;
		} else {
			Logger.log(String
					.format("[%s Channel] [REVERB] set value fail. (error code : %d)", channelKind.toString(),
							BASS.BASS_ErrorGetCode()));
			// Unlike the filters, a failed update keeps the reverb attached with its handle.
			return false;
		}
	}

	/**
	 * Zeroes the handle even if BASS fails to remove the effect.
	 */
	public void removeReverb(int channel) {
		if (reverbFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, reverbFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [REVERB] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [REVERB] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [REVERB] was not connected. so do not release.",
					channelKind.toString()));
		}
		reverbFx = 0;
	}

	/**
	 * Follows the same switch order as the other apply methods, configuring the dynamic amplifier
	 * from the dynamicAmpEnabled switch and the damp* settings.
	 */
	public boolean applyDynamicAmp(EqSettings toneFixedValue, BandSettings tendencyValue, BandSettings userValue) {
		if (!toneFixedValue.enabled) {
			if (dynamicAmpFx != 0) {
				removeAll(channel);
			}
			return true;
		}

		if (channel == 0) {
			Logger.logDebug(String.format("[%s Channel] is not generated.", channelKind.toString()));
			return false;
		}

		if (!toneFixedValue.dynamicAmpEnabled) {
			if (dynamicAmpFx != 0) {
				removeDynamicAmp(channel);
			}
			return true;
		}

		if (dynamicAmpFx == 0) {
			// Shares priority 5 with the reverb, so it runs after the compressor and before the
			// preamp.
			dynamicAmpFx = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_DAMP, 5);
			if (dynamicAmpFx == 0) {
				Logger.log(String.format("[%s Channel] [Dynamic AMP] on fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
				return false;
			}
			Logger.logWarning(String.format("[%s Channel] [Dynamic AMP] on Success.", channelKind.toString()));
		}

		BASS_FX.BASS_BFX_DAMP dynamicAmp = new BASS_FX.BASS_BFX_DAMP();
		dynamicAmp.lChannel = -1;

		// Target, quiet level, rate, gain and delay are each the tone, tendency and user values
		// summed. For example, a target of 0.9 + 0.05 - 0.1 is sent as 0.85.
		dynamicAmp.fTarget = new BigDecimal(toneFixedValue.dampTarget).add(new BigDecimal(tendencyValue.dampTarget))
				.add(new BigDecimal(userValue.dampTarget)).floatValue();
		dynamicAmp.fQuiet = new BigDecimal(toneFixedValue.dampQuiet).add(new BigDecimal(tendencyValue.dampQuiet))
				.add(new BigDecimal(userValue.dampQuiet)).floatValue();
		dynamicAmp.fRate = new BigDecimal(toneFixedValue.dampRate).add(new BigDecimal(tendencyValue.dampRate))
				.add(new BigDecimal(userValue.dampRate)).floatValue();
		dynamicAmp.fGain = new BigDecimal(toneFixedValue.dampGain).add(new BigDecimal(tendencyValue.dampGain))
				.add(new BigDecimal(userValue.dampGain)).floatValue();
		dynamicAmp.fDelay = new BigDecimal(toneFixedValue.dampDelay).add(new BigDecimal(tendencyValue.dampDelay))
				.add(new BigDecimal(userValue.dampDelay)).floatValue();
		// On failure the effect and its handle stay in place, and false is returned.
		if (BASS.BASS_FXSetParameters(dynamicAmpFx, dynamicAmp)) {
			Logger.logWarning(String.format("[%s Channel] [Dynamic AMP] set value Success.", channelKind.toString()));
			Logger.logInfo(String.format("[%s Channel] [Dynamic AMP] lChannel : %d", channelKind.toString(),
					dynamicAmp.lChannel));
			Logger.logInfo(String.format("[%s Channel] [Dynamic AMP] fTarget : %f", channelKind.toString(),
					dynamicAmp.fTarget));
			Logger.logInfo(String.format("[%s Channel] [Dynamic AMP] fQuiet : %f", channelKind.toString(),
					dynamicAmp.fQuiet));
			Logger.logInfo(String.format("[%s Channel] [Dynamic AMP] fRate : %f", channelKind.toString(),
					dynamicAmp.fRate));
			Logger.logInfo(String.format("[%s Channel] [Dynamic AMP] fGain : %f", channelKind.toString(),
					dynamicAmp.fGain));
			Logger.logInfo(String.format("[%s Channel] [Dynamic AMP] fDelay : %f", channelKind.toString(),
					dynamicAmp.fDelay));
			return true;
		} else {
			Logger.log(String.format("[%s Channel] [Dynamic AMP] set value fail. (error code : %d)",
					channelKind.toString(), BASS.BASS_ErrorGetCode()));
			return false;
		}
	}

	/**
	 * The handle is set to 0 regardless of the removal result.
	 */
	public void removeDynamicAmp(int channel) {
		if (dynamicAmpFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, dynamicAmpFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [Dynamic AMP] success.",
						channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [Dynamic AMP] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [Dynamic AMP] was not connected. so do not release.",
					channelKind.toString()));
		}
		dynamicAmpFx = 0;
	}

	/**
	 * Removes the single peaking-EQ effect, which carries all of its bands. The handle is zeroed
	 * either way.
	 */
	public void removeEqualizer(int channel) {
		if (equalizerFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, equalizerFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [EQ] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [EQ] fail. (error code : %d)", channelKind.toString(),
						BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [EQ] was not connected. so do not release.",
					channelKind.toString()));
		}
		equalizerFx = 0;
	}

	/**
	 * Removes the refresher effect if its handle is nonzero. removeAll calls this together with
	 * the other removals.
	 */
	public void removeRefresher(int channel) {
		if (refresherFx != 0) {
			if (BASS.BASS_ChannelRemoveFX(channel, refresherFx)) {
				Logger.logWarning(String.format("[%s Channel] Remove FX [Refresher] success.", channelKind.toString()));
			} else {
				Logger.log(String.format("[%s Channel] Remove FX [Refresher] fail. (error code : %d)",
						channelKind.toString(), BASS.BASS_ErrorGetCode()));
			}
		} else {
			Logger.logWarning(String.format("[%s Channel] Remove FX [Refresher] was not connected. so do not release.",
					channelKind.toString()));
		}
		// Zeroed unconditionally, like every other handle in the remove methods.
		refresherFx = 0;
	}
}
