/*
 * Drives audio playback through the BASS native library as a process-wide singleton. It builds a
 * chain of a mixer, a decoder and four effect channels, and plays, pauses, seeks and stops it. It
 * tracks how long a track has played so that a play can be counted, and it reports start, pause,
 * stop, progress, refusal and error events to PlaybackObserver listeners. Start requests go
 * through message code 2 of the handler, which posts playTask so that playMusic runs on the
 * handler's thread. A mixer end sync either replays the track or moves to the next one.
 */
package com.dalnovan.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.analytics.PlayerCoreTracker;
import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.effect.BassChannel;
import com.dalnovan.player.effect.CenterChannel;
import com.dalnovan.player.effect.DecoderChannel;
import com.dalnovan.player.effect.HighChannel;
import com.dalnovan.player.effect.MixerChannel;
import com.dalnovan.player.effect.XBassChannel;
import com.dalnovan.player.event.PlaybackObserver;
import com.dalnovan.player.orm.Music;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSmix;
import com.un4seen.bass.NativeInitiater;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoundPlayer {
    /**
     * Volatile so that the double-checked locking in getOrCreate never hands out a partly built
     * player.
     */
    private static volatile SoundPlayer instance;

    /**
     * Set once the current track has been counted, which ends the play-count tick chain. It is
     * cleared when a track starts in playMusic and when a stopped track is sought.
     */
    private boolean playCounted = false;

    /**
     * Milliseconds played in earlier play spans of the current track. pause adds each finished
     * span here.
     */
    private long accumulatedPlayTime = 0;

    private long pauseStartTime = 0;
    /**
     * Start of the current play span. Long.MAX_VALUE while paused or not yet started makes
     * currentTime minus it hugely negative, so the elapsed sum stays below the play-count
     * threshold.
     */
    private long playResumeTime = Long.MAX_VALUE;

    /**
     * Returns null until getOrCreate has run once.
     */
    public static SoundPlayer getInstance() {
        return instance;
    }

    /**
     * The tracker is used only by the call that creates the instance. Later calls ignore both
     * arguments.
     */
    public static SoundPlayer getOrCreate(Context context, com.google.android.gms.analytics.Tracker tracker) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer(context,tracker);
                }
            }
        }
        return instance;
    }

    private final int mode = 1;

    private MixerChannel mixerChannel;
    private DecoderChannel decoderChannel;
    private HighChannel highChannel;

    private CenterChannel centerChannel;
    private BassChannel bassChannel;
    private XBassChannel xBassChannel;
    private PlayerManager playerManager;

    private List<PlaybackObserver> listeners;
    private MusicPlaylist playlistManager;

    private Music currentMusic;
    private PlayState state;

    private PlayerHandler handler;
    private Context appContext;
    private Runnable playCountTick;
    private Runnable elapsedTick;

    /**
     * Dispatches message codes 0 to 4: play-count tick, progress tick, start playback, forced skip
     * and save current track. It holds the player through a weak reference. Codes 0 to 3 arrive as
     * direct handleMessage calls with reused Message objects, while code 4 comes through the
     * queue.
     */
    private static class PlayerHandler extends Handler {

        private WeakReference<SoundPlayer> playerRef;

        public PlayerHandler(SoundPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                if(!playerRef.get().playCounted) {
                    if(playerRef.get().currentMusic != null) {
                        long currentTime = System.currentTimeMillis();
                        // Adds the time of the current span to earlier spans. For example, 20000
                        // ms played before a pause plus a span that started 15000 ms ago gives
                        // 35000 ms.
                        long elapsedTime = playerRef.get().accumulatedPlayTime + (currentTime - playerRef.get().playResumeTime);

                        // a play is counted after 60 seconds or 30% of the track, whichever comes first
                        long threshold = (long)(playerRef.get().currentMusic.duration * 1000L * 0.3f);
                        // With a 180 s track the threshold is 54000 ms, so the play is counted at
                        // 54 s. With a 300 s track the threshold is 90000 ms, so the 60 s limit
                        // wins.
                        if(elapsedTime >= 60000 || elapsedTime >= threshold) {
                            playerRef.get().recordPlay(playerRef.get().currentMusic);
                            playerRef.get().playCounted = true;
                        }
                        // Reschedules itself every second until the play is counted, even while
                        // paused, because a paused span adds nothing. Removing first keeps a
                        // single pending tick.
                        removeCallbacks(playerRef.get().playCountTick);
                        postDelayed(playerRef.get().playCountTick, 1000);
                    }
                }
            }else if(msg.what == 1) {
                playerRef.get().notifyProgress();
                // The progress chain ends on its own once the state leaves PLAYING. resumePlayback
                // and playMusic start it again.
                if(playerRef.get().state == PlayState.PLAYING){
                    removeCallbacks(playerRef.get().elapsedTick);
                    postDelayed(playerRef.get().elapsedTick, 1000);
                }
            }else if (msg.what == 2) {
                // Removing any pending playTask before posting merges repeated start requests into
                // one playMusic run.
                removeCallbacks(playerRef.get().playTask);
                post(playerRef.get().playTask);
            }else if (msg.what == 3) {
                playerRef.get().skip(true);
            }else if(msg.what == 4) {
                // Reached through sendEmptyMessage(4) after prepareCurrentMusic has filled in a
                // missing duration. It stores the updated track in the playlist.
                try {
                    if(playerRef.get().currentMusic != null)
                        playerRef.get().playlistManager.updateMusic(playerRef.get().currentMusic);
                }catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                }
            }
        }
    }

    private Message msgCountPlay;
    private Message msgUpdateTime;
    private Message msgSongEnd;
    private Message msgNext;

    private Runnable nextSongTask;

    private Runnable playTask;

    /**
     * Id of the end sync set on highChannel, or 0 when none exists. prepareCurrentMusic removes
     * the old sync before it sets a new one.
     */
    private int syncHandle = 0;

    // called by the mixer when the current track reaches its end
    private BASS.SYNCPROC songEndSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Logger.log("SYNCPROC IS CALLED (SONG IS END)");
            // Repeat mode 1 replays the same track from the start through code 2. Otherwise the
            // next track is chosen by a forced skip posted to the handler.
            if (playlistManager.getRepeatMode() == 1) {
                handler.handleMessage(msgSongEnd);
            } else {
                handler.post(nextSongTask);
            }
        }
    };

    /**
     * Reset when a track is prepared. With a limit of 1, notifyProgress calls flushStats on every
     * tick.
     */
    private int tickCount = 0;
    /**
     * Wall-clock time minus the playback position, so now minus this value gives the position in
     * milliseconds.
     */
    private long playStartTime;

    private PreferenceStore musicRecord;
    private PlayerCoreTracker analyticsTracker;
    private PurchaseManager connectionChecker;
    /**
     * Position in milliseconds at the last pause, or the position chosen by a seek while not
     * playing. resumePlayback uses it to shift playStartTime.
     */
    private long elapsedBeforePause;
    /**
     * Order matters here. The native library must load before any channel is used. The handler
     * must exist before prepareCurrentMusic, which may send code 4. The current track is prepared
     * but not played, so the player starts in STOP.
     */
    private SoundPlayer(Context context, com.google.android.gms.analytics.Tracker tracker) {
        playCountTick = new Runnable() {
            @Override
            public void run() {
                handler.handleMessage(msgCountPlay);
            }
        };
        elapsedTick = new Runnable() {
            @Override
            public void run() {
                handler.handleMessage(msgUpdateTime);
            }
        };
        nextSongTask = new Runnable() {
            @Override
            public void run() {
                handler.handleMessage(msgNext);
            }
        };
        playTask = new Runnable() {
            @Override
            public void run() {
                playMusic();
            }
        };
        NativeInitiater.initNativeLib(context);
        appContext = context.getApplicationContext();
        musicRecord = new PreferenceStore(appContext);
        playlistManager = MusicPlaylist.createInstance(context, this);
        try {
            // A failed load is only logged, and the player is still built. getCurrentMusic may
            // then return null, and no track is prepared.
            playlistManager.loadMusic();
        } catch (ErrorCodeException e) {
            Logger.logException(e.getMessage(), e);
        }
        mixerChannel = MixerChannel.getInstance();
        decoderChannel = DecoderChannel.getInstance();
        highChannel = HighChannel.getInstance();
        centerChannel = CenterChannel.getInstance();
        bassChannel = BassChannel.getInstance();
        xBassChannel = XBassChannel.getInstance();
        playerManager = PlayerManager.create(appContext);
        listeners = new ArrayList<>();

        state = PlayState.STOP;

        msgCountPlay = new Message(); msgCountPlay.what = 0;
        msgUpdateTime = new Message(); msgUpdateTime.what = 1;
        msgSongEnd = new Message(); msgSongEnd.what = 2;
        msgNext = new Message(); msgNext.what = 3;

        handler = new PlayerHandler(this);
        try {
            currentMusic = playlistManager.getCurrentMusic();
            if (currentMusic != null)
                prepareCurrentMusic();
        } catch (ConfigException e) {
            Logger.logException(e.getMessage(), e);
        }
        analyticsTracker = new PlayerCoreTracker(appContext,tracker);
        analyticsTracker.sendScreenView();

    }

    /**
     * Sets STOP, passes the exception to each observer and then recovers by code. 201 means there
     * is no current track, and listeners get a stop event. 202 means the chain failed to build:
     * missing files are purged from the library and the next track is played by force. 204 means a
     * resume failed, and play() restarts the track from the beginning because the state is now
     * STOP. Code 203 only reaches the observers.
     */
    private void onPlayerError(ConfigException e) {
        state = PlayState.STOP;
        Iterator<PlaybackObserver> it = listeners.iterator();
        while (it.hasNext()) {
            PlaybackObserver obs = it.next();
            if (obs != null) {
                obs.onMusicEvent(e, currentMusic);
            } else {
                it.remove();
            }
        }

        switch (e.getCode()) {
            case 201:
                notifyStopped();
                break;

            case 202:
                if (currentMusic != null) {
                    File audioFile = new File(currentMusic.path);
                    if (!audioFile.exists()) {
                        MusicUtils.removeMissingMusic(appContext);
                    }
                    skip(true);
                } else {
                    skip(true);
                }
                break;

            case 204:
                play();
                break;
        }
    }

    /**
     * Increments the track's play count in memory and in the playlist, then persists it. A failure
     * to persist is logged, and the in-memory count stays incremented.
     */
    private void  recordPlay(Music data) {
        data.playedCnt += 1;

        playlistManager.updateMusic(data);

        try {
            MusicUtils.updatePlayCount(appContext, data);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    /**
     * Duplicates are allowed and are notified once per entry. Null entries are pruned the next
     * time listeners are notified.
     */
    public void addListener(PlaybackObserver mServiceListener) {
        listeners.add(mServiceListener);
    }

    public void skip(boolean isForcePlay) {
        // Dropping PAUSE to STOP keeps a later play() from resuming the old track's paused
        // position. The new track starts from the beginning instead.
        if (state == PlayState.PAUSE)
            state = PlayState.STOP;
        playlistManager.playNextMusic(isForcePlay);
    }

    public enum PlayState { STOP, PLAYING, PAUSE }

    /**
     * Both STOP and PAUSE lead to play().
     */
    public void togglePlay() {
        if (state == PlayState.PLAYING) {
            pause();
        } else {
            play();
        }
    }

    public void removeListener(PlaybackObserver mServiceListener) {
        listeners.remove(mServiceListener);
    }

    public void skipBack(boolean isForcePlay) {
        if (state == PlayState.PAUSE)
            state = PlayState.STOP;
        playlistManager.playPrevMusic(isForcePlay);
    }

    /**
     * When PurchaseManager refuses playback, nothing changes. From PAUSE playback resumes at the
     * same position. From STOP or PLAYING the current track restarts from the beginning through
     * code 2.
     */
    public void play() {
        if(connectionChecker == null) {
            connectionChecker = PurchaseManager.getInstance(appContext);
        }
        if(!connectionChecker.canPlay()){
            // Playback is refused without changing state. Listeners are told through onPlayRefused.
            notifyPlaybackFailed();
            return;
        }

        if (state == PlayState.PAUSE) {
            resumePlayback();
        } else {
            handler.handleMessage(msgSongEnd);
        }
    }

    /**
     * Resumes the mixer without restart and opens a new play span. For example, pausing at 42000
     * ms and resuming at time T sets playStartTime to T minus 42000, so progress shows 42 s. A
     * failure is reported as code 204.
     */
    private void resumePlayback() {
        playResumeTime = System.currentTimeMillis();

        playStartTime = System.currentTimeMillis() - elapsedBeforePause;
        if(BASS.BASS_ChannelPlay(mixerChannel.componentHandle, false)) {
            Logger.logWarning("[Player] Success pause to play.");
            notifyPlayStarted();

            handler.handleMessage(msgCountPlay);
            handler.handleMessage(msgUpdateTime);
        } else {
            Logger.log(String.format("[Player] Fail to pause to play. (error code : %d)", BASS.BASS_ErrorGetCode()));
            onPlayerError(new ConfigException(204));
        }
    }

    /**
     * Rebuilds the chain for the playlist's current track and starts it from the beginning. It
     * resets play counting and records the track id in preferences, then restarts both tick
     * chains. A chain failure goes to onPlayerError with code 202.
     */
    private void playMusic() {
        Logger.logDebug("playMusic");
        Music music = playlistManager.getCurrentMusic();
        if(music == null) {
            Logger.log("mCurrentMusic is null. error occur");
            onPlayerError(new ConfigException(201));
        } else {
            analyticsTracker.trackPlayedFile(music);
            try {
                prepareCurrentMusic();

                playCounted = false;
                accumulatedPlayTime = 0;
                playResumeTime = System.currentTimeMillis();

                BASS.BASS_ChannelPlay(mixerChannel.componentHandle, true);
                playStartTime = System.currentTimeMillis();
                musicRecord.setSongId(currentMusic.id);
                notifyPlayStarted();

                handler.handleMessage(msgCountPlay);
                handler.handleMessage(msgUpdateTime);
            } catch (ConfigException e) {
                Logger.logException(e.getMessage(), e);
                onPlayerError(e);
            }
        }
    }

    /**
     * A forced change is checked against PurchaseManager and then restarts through code 2. An
     * unforced change replays if already PLAYING. Otherwise it only prepares the new track, so a
     * later play() starts it.
     */
    public void onMusicChanged(boolean forceToPlay) {
        Logger.logDebug("SoundPlayer onChangeCurrentMusic forceToPlay : " + forceToPlay + "\n" + playlistManager.getCurrentMusic());
        if (forceToPlay) {
            if(connectionChecker == null) {
                connectionChecker = PurchaseManager.getInstance(appContext);
            }
            if(!connectionChecker.canPlay()){
                notifyPlaybackFailed();
                return;
            }
            handler.handleMessage(msgSongEnd);
        } else {
            if (state == PlayState.PLAYING) {
                play();
            } else {
                try {
                    prepareCurrentMusic();
                } catch (ConfigException e) {
                    Logger.logException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Does nothing without a playerManager or a current track. Effects are reset, the mixer and
     * decoder stream are opened, and the four effect channels are linked from decoder to mixer. If
     * any link fails, code 202 is thrown before the EQ, duration and end sync are set.
     */
    private void prepareCurrentMusic() throws ConfigException {
        if (playerManager != null) {
            tickCount = 0;
            currentMusic = playlistManager.getCurrentMusic();
            if (currentMusic != null) {
                if (syncHandle != 0) {
                    BASSmix.BASS_Mixer_ChannelRemoveSync(highChannel.componentHandle, syncHandle);
                }
                playerManager.resetEffects(currentMusic);
                mixerChannel.initMixer(currentMusic);
                decoderChannel.openStream(currentMusic);

                boolean resultHigh = highChannel.configure(decoderChannel.componentHandle, mixerChannel.componentHandle);
                boolean resultCenter = centerChannel.configure(decoderChannel.componentHandle, mixerChannel.componentHandle);
                boolean resultBass = bassChannel.configure(decoderChannel.componentHandle, mixerChannel.componentHandle);
                boolean resultXBass = xBassChannel.configure(decoderChannel.componentHandle, mixerChannel.componentHandle);
                if (!(resultHigh && resultCenter && resultBass && resultXBass)) {
                    throw new ConfigException(202);
                }
                playerManager.applySoundPlayerEq(currentMusic);

                if (currentMusic.duration == 0) {
                    // Duration is stored in whole seconds, because the byte length is converted to
                    // seconds and the fraction is dropped. It is then persisted and saved to the
                    // playlist through code 4.
                    currentMusic.duration = (long)BASS.BASS_ChannelBytes2Seconds(decoderChannel.componentHandle, BASS.BASS_ChannelGetLength(decoderChannel.componentHandle, BASS.BASS_POS_BYTE));
                    try {
                        MusicUtils.updateDuration(appContext, currentMusic);
                        handler.sendEmptyMessage(4);
                    } catch (AbatisException e) { Logger.logException(e.getMessage(), e); }
                }
                // The end sync watches highChannel inside the mixer and triggers songEndSync when
                // the track ends.
                syncHandle= BASSmix.BASS_Mixer_ChannelSetSync(highChannel.componentHandle, BASS.BASS_SYNC_END, 0, songEndSync, null);
            }
        }
    }

    private void notifyPlayStarted() {
        // State changes before observers are called, so getState inside a callback already returns
        // PLAYING. notifyStopped and notifyPaused follow the same order.
        state = PlayState.PLAYING;
        Iterator<PlaybackObserver> it = listeners.iterator();
        while (it.hasNext()) {
            PlaybackObserver obs = it.next();
            if (obs != null) {
                obs.onStart();
            } else {
                it.remove();
            }
        }
    }

    /**
     * Only the play-count tick is cancelled here. The progress tick stops on its own because the
     * state is no longer PLAYING. A failed stop is reported as code 203.
     */
    public void stop() {
        if(BASS.BASS_ChannelStop(mixerChannel.componentHandle)) {
            Logger.logWarning("[Player] Success stop to play.");
            handler.removeCallbacks(playCountTick);
            notifyStopped();
        } else {
            Logger.log(String.format("[Player] Fail stop to play. (error code : %d)", BASS.BASS_ErrorGetCode()));
            onPlayerError(new ConfigException(203));
        }
    }

    private void notifyStopped() {
        state = PlayState.STOP;
        Iterator<PlaybackObserver> it = listeners.iterator();
        while (it.hasNext()) {
            PlaybackObserver obs = it.next();
            if (obs != null) {
                obs.onStop();
            } else {
                it.remove();
            }
        }
    }

    private void notifyPaused() {
        state = PlayState.PAUSE;
        Iterator<PlaybackObserver> it = listeners.iterator();
        while (it.hasNext()) {
            PlaybackObserver obs = it.next();
            if (obs != null) {
                obs.onPause();
            } else {
                it.remove();
            }
        }
    }

    public void pause() {
        if (state == PlayState.PAUSE) return;
        BASS.BASS_ChannelPause(mixerChannel.componentHandle);

        pauseStartTime = System.currentTimeMillis();
        // Closes the current play span. For example, a resume at 10000 and a pause at 25000 add
        // 15000 ms toward the play count.
        accumulatedPlayTime += pauseStartTime - playResumeTime;
        playResumeTime = Long.MAX_VALUE;
        // Saves the displayed position so that resumePlayback can continue the progress clock from
        // it.
        elapsedBeforePause = System.currentTimeMillis() - playStartTime;
        notifyPaused();
    }

    /**
     * sec is in seconds. If no mixer exists yet, the chain is built first. From PAUSE, BASS is
     * freed and the chain is rebuilt before positioning. Otherwise playStartTime is shifted so
     * that progress matches: a seek to 30 sets it to now minus 30000.
     */
    public void seek(int sec) {
        if (mixerChannel.componentHandle == 0) {
            currentMusic = playlistManager.getCurrentMusic();
            try {
                prepareCurrentMusic();
            } catch (ConfigException e) {
                Logger.logException(e.getMessage(), e);
                onPlayerError(e);
                return;
            }
        }
        if(state == PlayState.PAUSE) {
            elapsedBeforePause = sec * 1000;
            BASS.BASS_Free();
            try {
                prepareCurrentMusic();
            } catch (ConfigException e) {
                Logger.logException(e.getMessage(), e);
                onPlayerError(e);
                return;
            }
        } else {
            playStartTime = System.currentTimeMillis() - (sec * 1000);
        }

        // The mixer is started with restart and stopped at once, so it is stopped while the effect
        // channels are positioned.
        BASS.BASS_ChannelPlay(mixerChannel.componentHandle, true);
        BASS.BASS_ChannelStop(mixerChannel.componentHandle);
        // Converts sec to a byte offset in the decoder's format. All four effect channels seek to
        // that same offset.
        long timeToSeek = BASS.BASS_ChannelSeconds2Bytes(decoderChannel.componentHandle, sec);
        int resultHigh = highChannel.seekTo(timeToSeek);
        int resultCenter = centerChannel.seekTo(timeToSeek);
        int resultBass = bassChannel.seekTo(timeToSeek);
        int resultXBass = xBassChannel.seekTo(timeToSeek);

        // a failed seek on any channel rebuilds the chain and seeks again
        if (resultHigh == BASS.BASS_ERROR_HANDLE ||
                resultCenter == BASS.BASS_ERROR_HANDLE ||
                resultBass == BASS.BASS_ERROR_HANDLE ||
                resultXBass == BASS.BASS_ERROR_HANDLE) {
            try {
                currentMusic = playlistManager.getCurrentMusic();
                try {
                    prepareCurrentMusic();
                } catch (ConfigException e) {
                    Logger.logException(e.getMessage(), e);
                    onPlayerError(e);
                    return;
                }
                seek(sec);
                return;
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
            }
        }
        // Only a player that was PLAYING restarts the mixer at the new position.
        if(state == PlayState.PLAYING) {
            BASS.BASS_ChannelPlay(mixerChannel.componentHandle, true);
        } else  {
            // A seek while not playing leaves the player in PAUSE, so play() resumes from the
            // sought position instead of restarting the track. A stopped track resumes as one not
            // yet played.
            if (state == PlayState.STOP) {
                elapsedBeforePause = sec * 1000;
                playCounted = false;
                accumulatedPlayTime = 0;
            }
            state = PlayState.PAUSE;
        }
    }

    /**
     * An unforced skip. Through onMusicChanged it keeps playing only if the player was PLAYING.
     */
    public void next() {
        skip(false);
    }

    public void previous() {
        skipBack(false);
    }

    /**
     * Called from notifyProgress on every progress tick while playing.
     */
    public void flushStats() {
        playerManager.resumeChannel();
    }

    public PlayState getState() {
        return state;
    }

    /**
     * Returns milliseconds read from highChannel, and 0 unless PLAYING. The seconds are cut to an
     * int before multiplying, so 12.7 s gives 12000.
     */
    public int getPosition() {
        long pos = 0;
        if (state == PlayState.PLAYING) {
            pos = BASS.BASS_ChannelGetPosition(highChannel.componentHandle, BASS.BASS_POS_BYTE);
            pos = (int) BASS.BASS_ChannelBytes2Seconds(highChannel.componentHandle, pos) * 1000;
        }
        return (int)pos;
    }

    /**
     * Runs once per progress tick and only while PLAYING. The position comes from the wall clock,
     * not from BASS. Observers get whole seconds and the duration in seconds: a playStartTime of
     * now minus 65400 reports 65.
     */
    private void notifyProgress() {
        if(state == PlayState.PLAYING) {
            tickCount++;
            if(tickCount >= 1) { tickCount = 0; flushStats(); }

            int duration = 0;
            if (currentMusic != null) {
                duration = (int) currentMusic.duration;
            }

            int position = 0;
            if(state == PlayState.PAUSE) position = (int)elapsedBeforePause;
            else if(state == PlayState.PLAYING) position = (int)(System.currentTimeMillis() - playStartTime);

            Iterator<PlaybackObserver> it = listeners.iterator();
            while (it.hasNext()) {
                PlaybackObserver obs = it.next();
                if (obs != null) {
                    obs.onProgress(position / 1000, duration);
                } else {
                    it.remove();
                }
            }
        }
    }

    /**
     * The state is left as it was. Observers only learn that playback was refused.
     */
    private void notifyPlaybackFailed() {
        Iterator<PlaybackObserver> it = listeners.iterator();
        while (it.hasNext()) {
            PlaybackObserver obs = it.next();
            if (obs != null) {
                obs.onPlayRefused();
            } else {
                it.remove();
            }
        }
    }

    public void release() {
        // The effect channels are released before the mixer stream and BASS are freed.
        highChannel.release();
        centerChannel.release();
        bassChannel.release();
        xBassChannel.release();

        BASS.BASS_StreamFree(mixerChannel.componentHandle);
        BASS.BASS_Free();
    }

    /**
     * Observers get onStopAll after stop(). If the stop fails, they first receive the 203 error
     * and then onStopAll.
     */
    public void stopAll() {
        stop();
        Iterator<PlaybackObserver> it = listeners.iterator();
        while (it.hasNext()) {
            PlaybackObserver obs = it.next();
            if (obs != null) {
                obs.onStopAll();
            } else {
                it.remove();
            }
        }
    }




}
