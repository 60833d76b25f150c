/*
 * Drives a running player service only from outside: broadcasts of media button and headset plug
 * intents, the service's own media session callback reached by reflection, and call states set on
 * the shadow TelephonyManager. Every step waits, up to 5 s, until the player reports the expected
 * state on the expected song. The tests expect the library from ServiceTest to start with a.wav
 * current and b.wav after it.
 */
package com.dalnovan.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.services.PlankTonePlayerService;
import com.dalnovan.planktone.services.PlayerServiceHost;
import com.dalnovan.planktone.services.ServiceTest;
import com.dalnovan.player.SoundPlayer.PlayState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Control broadcasts, media buttons, calls and headset unplugs reaching the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class RemoteControlTest {

	private Application app;
	private PlayerServiceHost host;
	private SoundPlayer player;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = ServiceTest.library(app);
		// Taken once the host exists, so it is the player the service drives.
		player = SoundPlayer.getInstance();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Receivers run on the main looper, so it is idled before anything is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void press(int keyCode) {
		// Only ACTION_DOWN is sent; one down event stands for one press.
		send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
	}

	private void waitFor(PlayState state, String title) throws Exception {
		// Both the state and the current title must match, so PLAYING left over from the previous
		// song does not end a wait for the next one.
		host.runUntil(() -> player.getState() == state && title.equals(ServiceTest.current()), 5000);
	}

	@Test
	public void mediaButtonsActOnThePlayer() throws Exception {
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		waitFor(PlayState.PLAYING, "a.wav");
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitFor(PlayState.PLAYING, "b.wav");
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		waitFor(PlayState.PLAYING, "a.wav");
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		waitFor(PlayState.PAUSE, "a.wav");
	}

	/** The key presses as the media session hands them to the service's session callback. */
	@Test
	public void headsetButtonCountsOneTwoAndThreePresses() throws Exception {
		// The callback is a private field of the service, read by reflection; renaming that field
		// breaks this test.
		Field field = PlankTonePlayerService.class.getDeclaredField("mediaSessionCallback");
		field.setAccessible(true);
		MediaSessionCompat.Callback session = (MediaSessionCompat.Callback) field.get(host.service());
		Intent hook = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));

		session.onMediaButtonEvent(hook);
		// Idling the looper for 1 s lets the pending press group be acted on before the wait.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(PlayState.PLAYING, "a.wav");

		// Two presses in one group skip to b.wav; three, below, go back to a.wav.
		session.onMediaButtonEvent(hook);
		session.onMediaButtonEvent(hook);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(PlayState.PLAYING, "b.wav");

		for (int i = 0; i < 3; i++) {
			session.onMediaButtonEvent(hook);
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(PlayState.PLAYING, "a.wav");
	}

	@Test
	public void callAndUnplugPauseAndTheCallEndResumesOnlyWhatTheCallPaused() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		player.play();
		waitFor(PlayState.PLAYING, "a.wav");
		// A ringing call pauses playback, and the return to idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		waitFor(PlayState.PAUSE, "a.wav");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitFor(PlayState.PLAYING, "a.wav");

		// State 0 is an unplug and pauses; a later call's end must not resume, since the call did
		// not cause the pause.
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		waitFor(PlayState.PAUSE, "a.wav");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(PlayState.PAUSE, player.getState());
	}
}
