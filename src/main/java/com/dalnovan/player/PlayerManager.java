/*
 * Keeps a single shared equalizer state for playback and pushes it into five effect channels:
 * high, center, bass, extra bass and mixer. Three ChannelConfig objects are involved: a global one
 * loaded from preferences, a track one built from a Music row, and an active one that receives
 * copies of the other two and is what the channels read. applyEq chooses which copy becomes
 * active. The channels are then updated in stages (settings, tendency, user, playback effects).
 * Edits are saved to preferences in global scope and to the per-track store in track scope, and
 * registered listeners are told about them. create must run before getInstance returns anything
 * but null.
 */
package com.dalnovan.player;

import android.content.Context;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.player.core.ChannelException;
import com.dalnovan.player.effect.BassChannel;
import com.dalnovan.player.effect.CenterChannel;
import com.dalnovan.player.effect.ChannelConfig;
import com.dalnovan.player.effect.DecoderChannel;
import com.dalnovan.player.effect.HighChannel;
import com.dalnovan.player.effect.MixerChannel;
import com.dalnovan.player.effect.XBassChannel;
import com.dalnovan.player.tone.ToneLevels;
import com.dalnovan.player.tone.ToneManager;
import com.dalnovan.player.event.SettingsListener;
import com.dalnovan.player.event.Target;
import com.dalnovan.player.orm.Music;
import com.un4seen.bass.BASS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerManager {

    /**
     * Declared volatile so the double-checked locking in create never lets another thread see a
     * partly constructed instance.
     */
    static private volatile PlayerManager instance;

    private Context appContext;

    /**
     * Builds the global config from the stored tone, preamp gain, EQ and tendency. The track
     * config starts from a reset plus the stored tendency, and the active config starts as a copy
     * of the track config.
     */
    private PlayerManager(Context context) {
        appContext = context.getApplicationContext();
        settings = new PreferenceStore(context);

        highChannel = HighChannel.getInstance();
        centerChannel = CenterChannel.getInstance();
        bassChannel = BassChannel.getInstance();
        xBassChannel = XBassChannel.getInstance();
        decoderChannel = DecoderChannel.getInstance();
        mixerChannel = MixerChannel.getInstance();

        globalChannel = new ChannelConfig(ChannelConfig.Scope.GLOBAL);
        globalChannel.preset.copyFrom(ToneManager.getInstance().getTone(context, settings.getGlobalTone()));
        globalChannel.user.overallBand.preampVolume = settings.getGlobalPreampGain();
        int[] eqValues = settings.getGlobalEq();
        // One array from preferences is shared by reference across all five global user bands, so
        // changing an element in one band changes it in all of them.
        globalChannel.user.bassBand.eqBandGains = eqValues;
        globalChannel.user.lowMidBand.eqBandGains = eqValues;
        globalChannel.user.midBand.eqBandGains = eqValues;
        globalChannel.user.highMidBand.eqBandGains = eqValues;
        globalChannel.user.overallBand.eqBandGains = eqValues;

        globalChannel.tendency = new ToneLevels();
        globalChannel.tendency.setPreset(settings.getGlobalTendency());
        trackChannel = new ChannelConfig(ChannelConfig.Scope.TRACK);
        trackChannel.reset();
        trackChannel.tendency.setPreset(settings.getGlobalTendency());

        activeChannel = new ChannelConfig(ChannelConfig.Scope.TRACK);
        activeChannel.copyAll(trackChannel);
        listeners = new ArrayList<SettingsListener>();

        storage = PurchaseManager.getInstance(appContext);
    }

    /**
     * Returns null until create has been called once.
     */
    public static PlayerManager getInstance() {
        return instance;
    }

    private final ChannelConfig globalChannel;
    private final ChannelConfig trackChannel;
    private final ChannelConfig activeChannel;
    private HighChannel highChannel;
    private CenterChannel centerChannel;
    private BassChannel bassChannel;
    private XBassChannel xBassChannel;
    private DecoderChannel decoderChannel;
    private MixerChannel mixerChannel;
    private PreferenceStore settings;
    private List<SettingsListener> listeners;
    private PurchaseManager storage;

    /**
     * Only the first call builds the instance; a later call ignores its context and returns the
     * existing object.
     */
    protected static PlayerManager create(Context context) {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The order matters. applyEq first picks the config that becomes active. Each stage (settings,
     * tendency, user) then runs across all five channels before the next stage
     * starts. Playback state is restored last, and listeners get the enabled flag.
     */
    private void applyAndRefresh(Target target, Music data) {
        applyEq(data);
        highChannel.applySettings(activeChannel);
        centerChannel.applySettings(activeChannel);
        bassChannel.applySettings(activeChannel);
        xBassChannel.applySettings(activeChannel);
        mixerChannel.applySettings(activeChannel);

        highChannel.applyTendency(activeChannel);
        centerChannel.applyTendency(activeChannel);
        bassChannel.applyTendency(activeChannel);
        xBassChannel.applyTendency(activeChannel);
        mixerChannel.applyTendency(activeChannel);

        highChannel.applyUser(activeChannel);
        centerChannel.applyUser(activeChannel);
        bassChannel.applyUser(activeChannel);
        xBassChannel.applyUser(activeChannel);
        mixerChannel.applyUser(activeChannel);

        applyPlaybackState();
        notifyStateChanged(target);
    }

    private void applyEq(Music data) {
        // There are three outcomes. If effects are off, or the track has no Music or no EQ values,
        // the global config is used. If the track has values but nothing is purchased, the global
        // config is also used and listeners get onConnect. Only a purchased, enabled track with EQ
        // data gets its own config. For example, with effects disabled the global config applies
        // whether or not a purchase exists.
        if (isEffectsEnabled() && data != null && data.getEqValue() != null) {
            // Per-track settings are only used when unlocked; otherwise the global channel applies
            if (!storage.isPurchased()) {
                activeChannel.copyAll(globalChannel);
                notifyStart();
            } else {
                // The reset clears leftovers from the previous track. The tendency is always
                // copied from global, so it stays global even in track scope.
                trackChannel.reset();
                trackChannel.tendency.copyFrom(globalChannel.tendency);
                trackChannel.preset.copyFrom(ToneManager.getInstance().getTone(appContext, data.tone));
                // The stored float gain becomes the preamp string, so a gain of 1.5f is stored as
                // "1.5".
                trackChannel.user.overallBand.preampVolume = String.valueOf(data.gain);
                trackChannel.user.bassBand.eqBandGains = data.getEqValue();
                trackChannel.user.lowMidBand.eqBandGains = data.getEqValue();
                trackChannel.user.midBand.eqBandGains = data.getEqValue();
                trackChannel.user.highMidBand.eqBandGains = data.getEqValue();
                trackChannel.user.overallBand.eqBandGains = data.getEqValue();
                activeChannel.copyAll(trackChannel);
            }
        } else {
            activeChannel.copyAll(globalChannel);
        }
    }

    /**
     * Makes the same config choice as applyAndRefresh but runs only the settings stage. It
     * skips the tendency and user stages, playback state and notifications.
     */
    private void refreshWithoutEq(Target target, Music data) {
        applyEq(data);
        highChannel.applySettings(activeChannel);
        centerChannel.applySettings(activeChannel);
        bassChannel.applySettings(activeChannel);
        xBassChannel.applySettings(activeChannel);
        mixerChannel.applySettings(activeChannel);
    }

    /**
     * Sends every listener the stored track-sound flag. Null entries are dropped through the
     * iterator, which avoids a ConcurrentModificationException during the loop; addListener
     * accepts null, so such entries can occur.
     */
    public void notifyStateChanged(Target target) {
        boolean enabled = isEffectsEnabled();
        for (Iterator<SettingsListener> it = listeners.iterator(); it.hasNext(); ) {
            SettingsListener listener = it.next();
            if (listener != null) {
                listener.sendBoolean(target, enabled);
            } else {
                it.remove();
            }
        }
    }

    /**
     * Stores the flag before applyAndRefresh so that applyEq reads the new value when it chooses
     * the config.
     */
    public void turnTrackSoundOn(Target target, Music music) {
        settings.setTrackSoundOn(true);
        applyAndRefresh(target, music);
    }

    /**
     * In global scope the gain goes to the global channel but not to preferences; applyCurrent
     * stores it. Only mixerChannel is refreshed, and no listener is told.
     */
    public void setGain(Target target, String gain) {
        activeChannel.user.overallBand.preampVolume = gain;
        if (activeChannel.scope == ChannelConfig.Scope.GLOBAL) {
            globalChannel.user.overallBand.preampVolume = gain;
        }
        // Of the five channels, only the mixer carries the preamp; the other four are left as they
        // are.
        mixerChannel.user.preampVolume = gain;
        mixerChannel.applyPreamp();
    }

    /**
     * The caller's array is stored by reference in every band and every channel's user band,
     * so later changes to it show up everywhere. In global scope the values are also written to
     * preferences and copied into the global channel.
     */
    public void setEqValues(Target target, int[] values) {
        activeChannel.user.bassBand.eqBandGains = values;
        activeChannel.user.lowMidBand.eqBandGains = values;
        activeChannel.user.midBand.eqBandGains = values;
        activeChannel.user.highMidBand.eqBandGains = values;
        activeChannel.user.overallBand.eqBandGains = values;
        if (activeChannel.scope == ChannelConfig.Scope.GLOBAL) {
            settings.setGlobalEq(values);
            globalChannel.copyFrom(activeChannel);
        }
        highChannel.user.eqBandGains = values;
        // All five channels get the same preset bass-band factor, so the EQ scaling comes from the
        // preset while the gains come from the caller.
        highChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        centerChannel.user.eqBandGains = values;
        centerChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        bassChannel.user.eqBandGains = values;
        bassChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        xBassChannel.user.eqBandGains = values;
        xBassChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        mixerChannel.user.eqBandGains = values;
        mixerChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        // Listeners receive the very array that was passed in, not a copy.
        notifyEqChanged(target);
    }

    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    /**
     * Rebinds each channel's chain to that channel's own component handle, then reruns only the
     * settings stage for the sound player target.
     */
    protected void resetEffects(Music data) {
        highChannel.chain.setChannel(highChannel.componentHandle);
        centerChannel.chain.setChannel(centerChannel.componentHandle);
        bassChannel.chain.setChannel(bassChannel.componentHandle);
        xBassChannel.chain.setChannel(xBassChannel.componentHandle);
        mixerChannel.chain.setChannel(mixerChannel.componentHandle);
        applySoundPlayer(data);
    }

    /**
     * The Music object is changed before the store is written, so if the store fails, data still
     * holds the new tone, EQ and gain. The gain string is parsed with BigDecimal, so "2.50"
     * becomes 2.5f and a non-numeric string throws before anything is saved. Store errors are
     * logged and rethrown as ChannelException 301 for the ORM and 302 for storage.
     */
    public void saveMusicSettings(Music data, int[] values, String gain, String tone, boolean notifyPlaylist) throws ChannelException {
        data.tone = tone;
        data.setEqValue(values);
        data.gain = new BigDecimal(gain).floatValue();
        try {
            MusicSettingsStore.saveSettings(appContext, data, data.getEqValue(), data.tone, String.valueOf(data.gain));
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
            throw new ChannelException(301);
        } catch (StorageException e) {
            Logger.logException(e.getMessage(), e);
            throw new ChannelException(302);
        }
        // The playlist copy is refreshed only when the caller asks for it and a playlist instance
        // exists.
        if (notifyPlaylist) {
            MusicPlaylist playlist = MusicPlaylist.getInstance();
            if (playlist != null) {
                playlist.updateMusic(data);
            }
        }
    }

    /**
     * Commits the pending state of the active scope. In global scope the preamp saved to
     * preferences is the one setGain wrote into the global config, and then the whole active
     * config is copied back into global. In track scope the current track's Music is saved with
     * the active values.
     */
    public void applyCurrent() throws ChannelException {
        if (activeChannel.scope == ChannelConfig.Scope.GLOBAL) {
            settings.setGlobalPreampGain(globalChannel.user.overallBand.preampVolume);
            globalChannel.copyFrom(activeChannel);
        } else if (activeChannel.scope == ChannelConfig.Scope.TRACK) {
            saveMusic(MusicPlaylist.getInstance().getCurrentMusic());
        }
    }

    public void notifyRefresh(Target target) {
        for (Iterator<SettingsListener> it = listeners.iterator(); it.hasNext(); ) {
            SettingsListener listener = it.next();
            if (listener != null) {
                listener.sendEvent(target);
            } else {
                it.remove();
            }
        }
    }

    /**
     * Same flow as turnTrackSoundOn; with the flag cleared, applyEq always falls back to the
     * global config.
     */
    public void turnTrackSoundOff(Target target, Music music) {
        settings.setTrackSoundOn(false);
        applyAndRefresh(target, music);
    }

    /**
     * The preset is replaced and saved for the current scope before the effects are reapplied. The
     * tendency stage is not run here.
     */
    public void setTone(Target target, String tone) throws ChannelException {
        activeChannel.preset.copyFrom(ToneManager.getInstance().getTone(appContext, tone));
        if (activeChannel.scope == ChannelConfig.Scope.GLOBAL) {
            settings.setGlobalTone(tone);
            globalChannel.copyFrom(activeChannel);
        } else if (activeChannel.scope == ChannelConfig.Scope.TRACK) {
            // In track scope the new tone is saved into the current Music together with the active
            // EQ and gain.
            saveMusic(MusicPlaylist.getInstance().getCurrentMusic());
        }
        highChannel.applySettings(activeChannel);
        centerChannel.applySettings(activeChannel);
        bassChannel.applySettings(activeChannel);
        xBassChannel.applySettings(activeChannel);
        mixerChannel.applySettings(activeChannel);

        highChannel.applyUser(activeChannel);
        centerChannel.applyUser(activeChannel);
        bassChannel.applyUser(activeChannel);
        xBassChannel.applyUser(activeChannel);
        mixerChannel.applyUser(activeChannel);

        applyPlaybackState();
        notifyToneChanged(target);
    }

    /**
     * Applies EQ values the same way setEqValues does, including the preference write in global
     * scope, but sends no EQ notification to listeners.
     */
    public void setEqTemp(Target target, int[] values) {
        activeChannel.user.bassBand.eqBandGains = values;
        activeChannel.user.lowMidBand.eqBandGains = values;
        activeChannel.user.midBand.eqBandGains = values;
        activeChannel.user.highMidBand.eqBandGains = values;
        activeChannel.user.overallBand.eqBandGains = values;
        if (activeChannel.scope == ChannelConfig.Scope.GLOBAL) {
            settings.setGlobalEq(values);
            globalChannel.copyFrom(activeChannel);
        }
        highChannel.user.eqBandGains = values;
        highChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        centerChannel.user.eqBandGains = values;
        centerChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        bassChannel.user.eqBandGains = values;
        bassChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        xBassChannel.user.eqBandGains = values;
        xBassChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
        mixerChannel.user.eqBandGains = values;
        mixerChannel.applyEqualizer(activeChannel.preset.bassBand.eqGainFactor);
    }

    public void removeListener(SettingsListener listener) {
        // List.remove(Object) removes only the first equal entry, so a listener added twice stays
        // registered once.
        listeners.remove(listener);
    }

    /**
     * Runs only the settings stage, so tendency, user bands, playback effects and listeners are
     * left untouched.
     */
    protected void applySoundPlayer(Music data) {
        refreshWithoutEq(Target.SOUND_PLAYER, data);
    }

    public String getGain() {
        return activeChannel.user.overallBand.preampVolume;
    }

    public void notifyGainChanged(Target target) {
        Iterator<SettingsListener> it = listeners.iterator();
        // The gain is parsed once before the loop; a non-numeric preamp string throws before any
        // listener is reached.
        float gain = new BigDecimal(activeChannel.user.overallBand.preampVolume).floatValue();
        while (it.hasNext()) {
            SettingsListener listener = it.next();
            if (listener != null) {
                listener.sendFloat(target, gain);
            } else {
                it.remove();
            }
        }
    }

    /**
     * Pauses playback if it is running, seeds the track config from the global one, and saves
     * those values as the track's own. Effects are then reapplied and listeners refreshed, and
     * playback resumes only if it had been running. If saving throws, the method leaves before
     * togglePlay, so a paused player stays paused.
     */
    public void createTrackSound(Target target, Music data) throws ChannelException {
        SoundPlayer player = SoundPlayer.getInstance();
        boolean active = false;
        if (player != null && player.getState() == SoundPlayer.PlayState.PLAYING) {
            player.pause();
            active = true;
        }
        trackChannel.reset();
        // The reset comes first so that whatever copyFrom does not overwrite is cleared rather
        // than left over from the previous track.
        trackChannel.copyFrom(globalChannel);
        // The tone is stored by name, derived from the preset type, so the saved row matches what
        // getTone would report.
        saveMusicSettings(data, trackChannel.user.overallBand.eqBandGains, trackChannel.user.overallBand.preampVolume, ToneManager.getToneName(appContext, trackChannel.preset.type), true);
        applyAndRefresh(target, data);
        notifyRefresh(target);
        if (active) {
            player.togglePlay();
        }
    }

    protected void applySoundPlayerEq(Music data) {
        applyAndRefresh(Target.SOUND_PLAYER, data);
    }

    public String getTone() {
        return ToneManager.getToneName(appContext, activeChannel.preset.type);
    }

    public void notifyToneChanged(Target target) {
        for (Iterator<SettingsListener> it = listeners.iterator(); it.hasNext(); ) {
            SettingsListener listener = it.next();
            if (listener != null) {
                // Listeners get the preset type's toString form, which can differ from the display
                // name that getTone returns.
                listener.sendString(target, activeChannel.preset.type.toString());
            } else {
                it.remove();
            }
        }
    }

    /**
     * Puts the track back to the original tone, no EQ and zero gain, then clears its stored
     * settings. Effects are reapplied only after the clear succeeds, and the playlist is refreshed
     * only when no ORM error occurred.
     */
    public void resetToOriginal(Target target, Music data) throws ChannelException {
        data.tone = appContext.getString(R.string.tone_original);
        data.removeEqValue();
        data.gain = 0f;
        try {
            MusicSettingsStore.clearSettings(appContext, data);
            applyAndRefresh(target, data);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
            throw new ChannelException(301);
        }
        MusicPlaylist playlist = MusicPlaylist.getInstance();
        if (playlist != null) {
            playlist.updateMusic(data);
        }
    }

    /**
     * Saves the active config's overall-band EQ, preamp and tone name into the given track, and
     * always asks for a playlist refresh.
     */
    public void saveMusic(Music data) throws ChannelException {
        saveMusicSettings(data, activeChannel.user.overallBand.eqBandGains, activeChannel.user.overallBand.preampVolume, ToneManager.getToneName(appContext, activeChannel.preset.type), true);
    }

    public void notifyEqChanged(Target target) {
        for (Iterator<SettingsListener> it = listeners.iterator(); it.hasNext(); ) {
            SettingsListener listener = it.next();
            if (listener != null) {
                listener.sendIntArray(target, activeChannel.user.overallBand.eqBandGains);
            } else {
                it.remove();
            }
        }
    }

    public int[] getEqValues() {
        return activeChannel.user.overallBand.eqBandGains;
    }

    /**
     * Runs only once highChannel has a stream. When a SoundPlayer exists, mixerChannel's source
     * handle is paused while all five channels re-read the bass config, and then its earlier state
     * is restored. Without a SoundPlayer the configs are reapplied without any pause or restore.
     */
    public void applyPlaybackState() {
        // A zero handle means the high channel has no stream yet, so nothing is touched before
        // playback is set up.
        if (highChannel.componentHandle != 0) {
            SoundPlayer player = SoundPlayer.getInstance();
            // STOP is only a default; it is replaced by the player's real state whenever a player
            // exists, and without a player the restore block is skipped.
            SoundPlayer.PlayState state = SoundPlayer.PlayState.STOP;
            if (player != null) {
                state = player.getState();
                BASS.BASS_ChannelPause(mixerChannel.componentHandle);
            }
            highChannel.applyEffects(activeChannel.preset.bassBand.eqGainFactor);
            centerChannel.applyEffects(activeChannel.preset.bassBand.eqGainFactor);
            bassChannel.applyEffects(activeChannel.preset.bassBand.eqGainFactor);
            xBassChannel.applyEffects(activeChannel.preset.bassBand.eqGainFactor);
            mixerChannel.applyEffects(activeChannel.preset.bassBand.eqGainFactor);

            // Restore the playback state the player had before the effects were re-applied
            if (player != null) {
                if (state == SoundPlayer.PlayState.PLAYING) {
                    // The false argument resumes the channel at the position where the pause
                    // above left it.
                    BASS.BASS_ChannelPlay(mixerChannel.componentHandle, false);
                } else if (state == SoundPlayer.PlayState.PAUSE) {
                    // A player that was paused is paused again; every state other than playing or
                    // paused ends with the mixer channel stopped.
                    BASS.BASS_ChannelPause(mixerChannel.componentHandle);
                } else {
                    BASS.BASS_ChannelStop(mixerChannel.componentHandle);
                }
            }
        }
    }

    /**
     * Has no effect until highChannel has a stream. Only mixerChannel is reconfigured.
     */
    public void resumeChannel() {
        if (highChannel.componentHandle != 0) {
            mixerChannel.applyEffectsById(activeChannel.preset.bassBand.eqGainFactor, mixerChannel.componentHandle);
        }
    }

    /**
     * Calls onConnect on each listener; applyEq uses it when the track's settings are ignored for
     * lack of a purchase. Null entries are removed while iterating.
     */
    public void notifyStart() {
        for (Iterator<SettingsListener> it = listeners.iterator(); it.hasNext(); ) {
            SettingsListener listener = it.next();
            if (listener != null) {
                listener.onConnect();
            } else {
                it.remove();
            }
        }
    }

    /**
     * This is the stored track-sound preference that turnTrackSoundOn and turnTrackSoundOff set.
     */
    public boolean isEffectsEnabled() {
        return settings.isTrackSoundOn();
    }

    public boolean isTrackMode() {
        // True only while the active config is in track scope, which applyEq decides from the
        // flag, the track's EQ data and the purchase state.
        return activeChannel.scope == ChannelConfig.Scope.TRACK;
    }

    /**
     * Calls onDisconnect on each listener and removes null entries as it goes.
     */
    public void notifyStop() {
        for (Iterator<SettingsListener> it = listeners.iterator(); it.hasNext(); ) {
            SettingsListener listener = it.next();
            if (listener != null) {
                listener.onDisconnect();
            } else {
                it.remove();
            }
        }
    }
}
