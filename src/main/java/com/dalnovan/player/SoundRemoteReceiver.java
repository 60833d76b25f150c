/*
 * Receives headset media-button broadcasts and the app's own control actions and turns each into a
 * call on the SoundPlayer singleton. When the player service is not already running it binds with
 * auto-create and starts it, handles the broadcast once connected, then unbinds; otherwise it
 * handles the broadcast at once.
 */
package com.dalnovan.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.KeyEvent;

import com.dalnovan.planktone.services.PlankTonePlayerService;

/**
 * Headset controller
 */
public class SoundRemoteReceiver extends BroadcastReceiver {
    /**
     * Cached per receiver instance; a receiver declared in the manifest is usually a new object
     * for each broadcast, so this is often null on entry.
     */
    private PlankTonePlayerService service;

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (service == null) {
            // peekService only returns a binder when the service is already running and does not
            // start it.
            final IBinder iBinder = peekService(
                    context,
                    new Intent(context.getApplicationContext(),
                            PlankTonePlayerService.class));
            if (iBinder != null) {
                // The cast holds only for a binder returned by the service in this same process.
                PlankTonePlayerService.LocalBinder binder = (PlankTonePlayerService.LocalBinder) iBinder;
                service = binder.getService();
            }
        }
        // Service not running: bind with BIND_AUTO_CREATE to bring it up, and also start it so it
        // stays alive independently of this binding, which is dropped once the broadcast is
        // handled.
        if (service == null) {
            final Intent startService = new Intent(context, PlankTonePlayerService.class);
            final ServiceConnection connection = new ServiceConnection() {

                @Override
                public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
                    // Handled only once the service is connected, so the player exists before the
                    // command reaches it; unbinding afterwards leaves the started service running.
                    handleMediaIntent(intent);
                    context.getApplicationContext().unbindService(this);
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {

                }
            };
            context.getApplicationContext().bindService(startService, connection,
                    Context.BIND_AUTO_CREATE);
            context.getApplicationContext().startService(startService);
        } else {
            handleMediaIntent(intent);
        }
    }

    private void handleMediaIntent(final Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            final int keyCode = event.getKeyCode();
            final int action = event.getAction();
            final long eventtime = event.getEventTime();

            final SoundPlayer player = SoundPlayer.getInstance();
            // Acting only on the first key-down means a held button or its key-up does not repeat
            // the command.
            if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        player.stop();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // The combined play/pause key pauses while playing and plays in every
                        // other state.
                        if (player.getState() == SoundPlayer.PlayState.PLAYING) {
                            player.pause();
                        } else {
                            player.play();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        player.next();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        player.previous();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        player.play();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        player.pause();
                        break;
                }
            }
        } else {
            final SoundPlayer player = SoundPlayer.getInstance();
            // The app's own action strings; any other action is ignored.
            if ("planktone.control.toggle.play".equals(intent.getAction())) {
                player.togglePlay();
            } else if ("planktone.control.next".equals(intent.getAction())) {
                player.next();
            } else if ("planktone.control.prev".equals(intent.getAction())) {
                player.previous();
            } else if ("planktone.control_close".equals(intent.getAction())) {
                player.stop();
            }
        }
    }
}
