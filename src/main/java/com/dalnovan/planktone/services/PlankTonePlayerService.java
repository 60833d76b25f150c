/*
 * Runs playback in the background as a bound service that holds the shared sound player and
 * listens to the player, the playlist and the player settings, turning their callbacks into
 * refreshes of the notification, the lock-screen media session and the home-screen widgets. A
 * ringing or off-hook call pauses music that is playing and resumes it when the line is idle;
 * unplugging a headset (with the auto-stop preference on) and noisy audio also pause. Media
 * buttons arrive through the media session callback, where headset-hook presses are counted and
 * then settled by a delayed handler message. The service goes foreground on start, on pause, or on
 * a track change while playing or paused, and leaves foreground on stop, then ends its own process
 * if the app is not on top.
 */
package com.dalnovan.planktone.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.utils.TopActivityChecker;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.analytics.PlayerTracker;
import com.dalnovan.planktone.notification.PlayerNotification;
import com.dalnovan.planktone.receiver.EmptyReceiver;
import com.dalnovan.planktone.widget.PlankToneWidget4x1;
import com.dalnovan.planktone.widget.PlankToneWidget4x2;
import com.dalnovan.planktone.widget.PlankToneWidget5x2;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.SoundPlayer.PlayState;
import com.dalnovan.player.SoundRemoteReceiver;
import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.event.PlaybackObserver;
import com.dalnovan.player.event.PlayerCallback;
import com.dalnovan.player.event.SettingsListener;
import com.dalnovan.player.event.Target;
import com.dalnovan.player.orm.Music;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlankTonePlayerService extends Service implements PlayerCallback, PlaybackObserver, SettingsListener {

    /**
     * Shared player from SoundPlayer.getOrCreate; releasePlayer sets it to null and
     * LocalBinder.getService builds it again when a client binds.
     */
    private SoundPlayer player;
    private PlayerManager playerSettings;
    private MusicPlaylist playlistManager;
    private PreferenceStore settings;
    private PlayerNotification notificationHelper;

    private PlayerTracker playerTracker;
    private PurchaseManager purchaseManager;

    /**
     * Handed to every client in onBind; clients reach this service instance through its
     * getService.
     */
    private IBinder binder = new LocalBinder();
    /**
     * True after startForeground until the next onStop, so repeated play, pause and track events
     * do not call startForeground again.
     */
    private boolean isForeground = false;
    /**
     * Set only when a call pauses music that was playing, so the idle state resumes only playback
     * the call stopped.
     */
    private boolean pausedByCall = false;
    private MediaSessionCompat mediaSession;
    private PlayerHandler delayHandler;
    /**
     * Headset-hook presses counted since PlayerHandler last reset it to 0.
     */
    private int clickCount = 0;
    /**
     * Assigned only in initMediaSession for the focus request; onCreate and onDestroy use their
     * own local AudioManager.
     */
    private AudioManager audioManager;

    /**
     * Calling it more than once is harmless: the null check skips release once the field is
     * cleared.
     */
    public void releasePlayer() {
        if (player != null) player.release();
        player = null;
    }

    public class LocalBinder extends Binder {
        public PlankTonePlayerService getService() {
            // Rebuilds the player if releasePlayer cleared it, so a client that binds after a
            // release still gets a service with a player.
            if (player == null) {
                player = SoundPlayer.getOrCreate(getApplicationContext(), ((PlankToneApplication) getApplication()).getTracker());
            }
            return PlankTonePlayerService.this;
        }
    }

    /**
     * Pauses on ringing or off-hook only if playing, and remembers that. Example: playing, RINGING
     * pauses and sets the flag; OFFHOOK then finds PAUSE and does nothing; IDLE plays and clears
     * the flag.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // With no player, the state is only passed on to the base listener.
            if (player == null) {
                super.onCallStateChanged(state, incomingNumber);
                return;
            }

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (player.getState() == PlayState.PLAYING) {
                    pausedByCall = true;
                    player.pause();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (pausedByCall) {
                    pausedByCall = false;
                    player.play();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (player.getState() == PlayState.PLAYING) {
                    pausedByCall = true;
                    player.pause();
                }
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Pauses on unplug only when playing and the auto-stop preference is on, and records the pause
     * with the tracker.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The extra is 0 for unplugged and 1 for plugged; -1 is used when it is missing
                // and falls to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Logger.logDebug("Headset is unplugged");
                        if (player != null && player.getState() == PlayState.PLAYING && settings.isUseAutoStop()) {
                            player.pause();
                            playerTracker.trackPause();
                        }
                        break;
                    case 1:
                        Logger.logDebug("Headset is plugged");
                        break;
                    default:
                        Logger.logDebug("I have no idea what the headset state is");
                }
            }
        }
    };

    /**
     * Pauses on noisy audio whatever the auto-stop preference is, and records nothing with the
     * tracker.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (player != null && player.getState() == PlayState.PLAYING) {
                    player.pause();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The player comes first, since the listener registration below and initMediaSession both
        // use it.
        player = SoundPlayer.getOrCreate(getApplicationContext(), ((PlankToneApplication) getApplication()).getTracker());
        notificationHelper = PlayerNotification.getInstance(getApplicationContext(), ((PlankToneApplication) getApplication()).getTracker());
        playerTracker = new PlayerTracker(this, ((PlankToneApplication) getApplication()).getTracker());
        playerTracker.sendScreenView();
        player.addListener(this);

        playlistManager = MusicPlaylist.getInstance();
        playlistManager.addListener(this);

        playerSettings = PlayerManager.getInstance();
        playerSettings.addListener(this);

        // Created before the receivers are registered below, as headsetReceiver reads it.
        settings = new PreferenceStore(this);

        // With the preference off, no session is built here; updateMediaState builds one later if
        // the preference is turned on.
        if (settings.isUseLockScreen()) {
            initMediaSession();
        }

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // onDestroy unregisters this with an equal ComponentName built the same way.
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this, EmptyReceiver.class));

        // The handler holds the service weakly and is bound to the thread that creates the
        // service.
        delayHandler = new PlayerHandler(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, noisyFilter);

        purchaseManager = PurchaseManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Listeners come off before releasePlayer, so no further callbacks reach this service once
        // player is null. The shared player is asked, as a client may have released it already.
        SoundPlayer.getInstance().removeListener(this);
        playlistManager.removeListener(this);
        playerSettings.removeListener(this);
        releasePlayer();

        notificationHelper.release();
        if (mediaSession != null) mediaSession.release();
        // Pending headset-hook counts would otherwise run against the released player.
        delayHandler.removeCallbacksAndMessages(null);

        if (purchaseManager != null) {
            purchaseManager.release();
            purchaseManager = null;
        }

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, EmptyReceiver.class));

        // Each receiver registered in onCreate is unregistered here once.
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(noisyReceiver);

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onMusicEvent(ConfigException exception, Music music) {

    }

    @Override
    public void onMusicChanged(Music playlist) {
        Logger.logInfo("Service onChangeCurrentMusic() : " + player.getState());
        // Goes foreground only while playing or paused; the notification, session and widgets are
        // refreshed in every state.
        if (player.getState() == PlayState.PLAYING || player.getState() == PlayState.PAUSE) {
            if (!isForeground) {
                isForeground = true;
                notificationHelper.show();
                this.startForeground(PlayerNotification.NOTIFICATION_ID, notificationHelper.getNotification());
            }
        }
        notificationHelper.updateSongInfo();
        updateMediaState();
        updateWidgets();
    }

    @Override
    public void onCurrentMusicUpdated() {
        Logger.logInfo("Service onUpdateCurrentMusic()");
        if (player.getState() == PlayState.PLAYING || player.getState() == PlayState.PAUSE) {
            if (!isForeground) {
                isForeground = true;
                notificationHelper.show();
                this.startForeground(PlayerNotification.NOTIFICATION_ID, notificationHelper.getNotification());
            }
        }
        // resetLastPath runs before updateSongInfo; this is the only step that differs from
        // onMusicChanged.
        notificationHelper.resetLastPath();
        notificationHelper.updateSongInfo();
        updateMediaState();
        updateWidgets();
    }

    @Override
    public void onComplete() {
        // Completion uses the same refresh as onCurrentMusicUpdated.
        onCurrentMusicUpdated();
    }

    @Override
    public void onPlaylistChanged(List<Music> playlists) {
        // A playlist change refreshes only the widgets; the notification and media session are
        // left as they are.
        updateWidgets();
    }

    @Override
    public void onPause() {
        Logger.logInfo("Service onPause()");
        // Unlike onStart, goes foreground without calling notificationHelper.show, then refreshes
        // only the play button.
        if (!isForeground) {
            isForeground = true;
            this.startForeground(PlayerNotification.NOTIFICATION_ID, notificationHelper.getNotification());
        }
        notificationHelper.updatePlayButton();
        updateMediaState();
        updateWidgets();
    }

    @Override
    public void onPlayRefused() {

    }

    @Override
    public void onStopAll() {

    }

    @Override
    public void sendString(Target target, String value) {
        // Every settings callback, whatever its type, only refreshes the widgets; target and value
        // are not read.
        updateWidgets();
    }

    @Override
    public void sendFloat(Target target, float value) {
        updateWidgets();
    }

    @Override
    public void sendBoolean(Target target, boolean value) {
        updateWidgets();
    }

    @Override
    public void sendIntArray(Target target, int[] value) {
        updateWidgets();
    }

    @Override
    public void sendEvent(Target target) {
        updateWidgets();
    }

    @Override
    public void onProgress(int current, int total) {

    }

    @Override
    public void onIndexChanged(int position) {

    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {
        // With lock screen on, a new media session is built and filled. Otherwise the metadata of
        // the session, if there is one, is blanked before it is released.
        if (settings.isUseLockScreen()) {
            initMediaSession();
            updateMediaState();
        } else if (mediaSession != null) {
            MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "");
            metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0);
            metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
            mediaSession.setMetadata(metaDataBuilder.build());
            mediaSession.release();
        }
    }

    @Override
    public void onStart() {
        Logger.logInfo("Service onPlay()");
        if (!isForeground) {
            isForeground = true;
            notificationHelper.show();
            this.startForeground(PlayerNotification.NOTIFICATION_ID, notificationHelper.getNotification());
        }
        // Both song info and the play button are refreshed, since starting playback can change
        // both.
        notificationHelper.updateSongInfo();
        notificationHelper.updatePlayButton();
        updateMediaState();
        updateWidgets();
    }

    @Override
    public void onStop() {
        Logger.logInfo("Service onStop()");
        // Removes the notification and leaves foreground; clearing isForeground lets the next
        // start go foreground again.
        notificationHelper.hide();
        this.stopForeground(true);
        isForeground = false;
        updateMediaState();
        updateWidgets();

        // When no app activity is on top, the service stops itself and kills its process; each
        // step has its own try, so a failed stopService still reaches the kill.
        if (!TopActivityChecker.isAppOnTop(this)) {
            try {
                Intent intent = new Intent(PlankTonePlayerService.this, PlankTonePlayerService.class);
                stopService(intent);
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
            }
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
            }
        }
    }

    /**
     * For each of the three widget sizes, asks the manager for placed widget ids and, only if
     * there are any, runs a new provider's onUpdate with this service as context. Example: two 4x2
     * widgets and no others lead to one onUpdate call with two ids.
     */
    public void updateWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());

        ComponentName provider4x2 = new ComponentName(this, PlankToneWidget4x2.class);
        int[] ids4x2 = widgetManager.getAppWidgetIds(provider4x2);
        if (ids4x2.length > 0) {
            PlankToneWidget4x2 widget4x2 = new PlankToneWidget4x2();
            widget4x2.onUpdate(this, widgetManager, ids4x2);
        }

        ComponentName provider5x2 = new ComponentName(this, PlankToneWidget5x2.class);
        int[] ids5x2 = widgetManager.getAppWidgetIds(provider5x2);
        if (ids5x2.length > 0) {
            PlankToneWidget5x2 widget5x2 = new PlankToneWidget5x2();
            widget5x2.onUpdate(this, widgetManager, ids5x2);
        }

        ComponentName provider4x1 = new ComponentName(this, PlankToneWidget4x1.class);
        int[] ids4x1 = widgetManager.getAppWidgetIds(provider4x1);
        if (ids4x1.length > 0) {
            PlankToneWidget4x1 widget4x1 = new PlankToneWidget4x1();
            widget4x1.onUpdate(this, widgetManager, ids4x1);
        }
    }

    /**
     * Builds a new session each time it is called, with SoundRemoteReceiver for media buttons,
     * then activates it and requests music-stream focus with a listener that ignores focus
     * changes.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                SoundRemoteReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiver);
        mediaSession = new MediaSessionCompat(this, getString(R.string.app_name), mediaButtonReceiver, null);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO);
        // Any state other than PLAYING, stopped included, is reported as paused, at the player's
        // position and speed 1.0.
        playbackStateBuilder.setState(player.getState() == PlayState.PLAYING ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, player.getPosition(), 1.0f);
        PlaybackStateCompat state = playbackStateBuilder.build();
        mediaSession.setPlaybackState(state);

        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setActive(true);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };

        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Buttons are handled in onMediaButtonEvent; the transport overrides only log and defer to the
     * base class.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }

        @Override
        public boolean onMediaButtonEvent(Intent intent) {

            String intentAction = intent.getAction();

            // Pauses without checking the state and without tracking, unlike the noisy receiver.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
                Logger.log("Headset disconnected");
                player.pause();
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // An intent without a key event goes straight to the base handling.
                if (event == null) {
                    return super.onMediaButtonEvent(intent);
                }

                int keycode = event.getKeyCode();
                int action = event.getAction();

                Logger.log(String.format("KeyCode : %d, Action : %d", keycode, action));
                long eventTime = event.getEventTime();

                // Only the first down event acts, so up events and key repeats are ignored and a
                // held button acts once.
                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        // Toggles at once and counts the press; each press queues a message 800 ms
                        // later. Example: two presses 300 ms apart toggle twice, the first message
                        // finds a count of 2 and skips forward, then resets it, so the second
                        // message finds 0.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            // The tracker records the action the toggle is about to take, so it
                            // reads the state before togglePlay.
                            if (player.getState() == PlayState.PLAYING) {
                                playerTracker.trackPause();
                            } else {
                                playerTracker.trackPlayback();
                            }
                            player.togglePlay();
                            clickCount++;
                            delayHandler.sendEmptyMessageDelayed(0, 800);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            player.next();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            player.play();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            player.stop();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            player.pause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            player.previous();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (player.getState() == PlayState.PLAYING) {
                                player.pause();
                            } else {
                                player.play();
                            }
                            break;
                    }
                }
            }

            // The base handling runs even after a key has been acted on, and its result is
            // returned.
            return super.onMediaButtonEvent(intent);
        }

        @Override
        public void onPause() {
            Logger.log("onPause");

            super.onPause();
        }

        @Override
        public void onPlay() {
            Logger.log("onPlay");

            super.onPlay();
        }

        @Override
        public void onSkipToNext() {
            Logger.log("onSkipToNext");

            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            Logger.log("onSkipToPrevious");

            super.onSkipToPrevious();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };

    private void updateMediaState() {
        // Does nothing with the lock-screen preference off. With it on, the media session is
        // built first if the service was created with the preference off.
        if (settings.isUseLockScreen()) {
            if (mediaSession == null) initMediaSession();
            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO);
            playbackStateBuilder.setState(player.getState() == PlayState.PLAYING ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, player.getPosition(), 1.0f);
            PlaybackStateCompat state = playbackStateBuilder.build();
            mediaSession.setPlaybackState(state);

            Music music = playlistManager.getCurrentMusic();
            // Without a current track, only the playback state is updated and the previous
            // metadata stays.
            if (music != null) {
                MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.artist);
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.album);
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.title);
                // Converts to milliseconds for the metadata, e.g. 245 becomes 245000; 1000L keeps
                // the product in long arithmetic.
                metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, music.duration * 1000L);
                metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, MusicUtils.getAlbumArt(PlankTonePlayerService.this, music.path));
                mediaSession.setMetadata(metaDataBuilder.build());
            }
        }
    }

    // Evaluates headset-hook presses collected during the delay: two skip forward, three or more skip back.
    private static class PlayerHandler extends Handler {
        /**
         * A weak reference does not keep the service reachable while messages wait in the queue.
         */
        WeakReference<PlankTonePlayerService> service;

        public PlayerHandler(PlankTonePlayerService service) {
            this.service = new WeakReference<PlankTonePlayerService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // A count of exactly 1 does nothing here, leaving only the toggle done at the press.
            if (service.get().clickCount == 2) {
                service.get().player.skip(true);
                service.get().playerTracker.trackNext();
            } else if (service.get().clickCount >= 3) {
                service.get().player.skipBack(true);
                service.get().playerTracker.trackPrevious();
            }
            // Reset by every message, so presses after this start a new count.
            service.get().clickCount = 0;
        }
    }
}
