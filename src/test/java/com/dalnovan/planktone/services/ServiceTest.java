/*
 * Builds a three-song library with library(), which WidgetTest also reuses, and then drives
 * PlankTonePlayerService through PlayerServiceHost: binding twice, releasing the player before an
 * unplug broadcast and destroy, changing the lock-screen setting while the service runs, and
 * pressing the notification's buttons. Every wait goes through host.runUntil, which runs
 * main-looper tasks until a condition holds or five seconds pass, so the player's asynchronous
 * work has finished before each assertion. current() reads the playlist singleton, whose titles
 * here are the file names, such as "b.wav".
 */
package com.dalnovan.planktone.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnovan.common.StorageUtils;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.SoundPlayer.PlayState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The player service with the notification it shows, as Android runs them under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class ServiceTest {

	/**
	 * Id under which the tests look up the service's notification in the shadow
	 * NotificationManager.
	 */
	static final int NOTIFICATION_ID = 1510211431;

	private Application app;
	private PlayerServiceHost host;

	/** Three scanned songs a.wav, b.wav, c.wav, the time limit bought, and the service running. */
	public static PlayerServiceHost library(Application app) throws Exception {
		// Storage must report mounted before its directories are listed; MusicLibraryTest shows
		// that a scan of unmounted storage throws StorageException.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = StorageUtils.listStorageDirs(app)[0];
		for (String name : new String[] { "a", "b", "c" }) {
			// Each file lands under Music/ in the first storage directory, and the tests later
			// compare its file name ("a.wav") against the song title.
			TestMusic.writeWav(new File(root, "Music/" + name + ".wav"), 3, 44100, 2);
		}
		TestMusic.scanLibrary(app);
		// Marks the time-limit SKU as paid, then reloads billing state, all before the service is
		// created.
		BillingTestSupport.install(app).setPaid(PurchaseManager.SKU_TIME_LIMIT);
		BillingTestSupport.reload(app);
		// install drops the player singletons a previous test left, so the service created next
		// builds new ones over this library.
		PlayerServiceHost host = PlayerServiceHost.install(app);
		// Creates the service at once, instead of waiting for a start or bind to trigger it.
		host.service();
		return host;
	}

	/**
	 * Title of the playlist's current song; after the scan, a.wav is current.
	 */
	public static String current() {
		return MusicPlaylist.getInstance().getCurrentMusic().title;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = library(app);
	}

	@Test
	public void serviceKeepsThePlayerForTheNextScreenThatBinds() throws Exception {
		Intent intent = new Intent(app, PlankTonePlayerService.class);
		// A one-element array lets the anonymous connection hand the bound service back to the
		// test method.
		final PlankTonePlayerService[] bound = new PlankTonePlayerService[1];
		android.content.ServiceConnection screen = new android.content.ServiceConnection() {
			@Override
			public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
				bound[0] = ((PlankTonePlayerService.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(android.content.ComponentName name) {
			}
		};
		// The host registered the service's own binder for this intent, so the callback receives a
		// LocalBinder; runUntil turns the looper until the callback has run.
		app.bindService(intent, screen, Context.BIND_AUTO_CREATE);
		host.runUntil(() -> bound[0] != null, 5000);
		SoundPlayer player = SoundPlayer.getInstance();
		// Playback starts before the unbind, so the later assertions show that unbinding left the
		// player running.
		player.play();
		app.unbindService(screen);
		// Cleared so that the second wait only passes once the second bind has connected again.
		bound[0] = null;

		app.bindService(intent, screen, Context.BIND_AUTO_CREATE);
		host.runUntil(() -> bound[0] != null, 5000);

		// The second bind yields the same service instance, the same SoundPlayer singleton, and a
		// player that is still PLAYING.
		assertSame(host.service(), bound[0]);
		assertSame(player, SoundPlayer.getInstance());
		assertEquals(PlayState.PLAYING, player.getState());
	}

	@Test
	public void aClientReleasingThePlayerLeavesHeadsetUnplugAndDestroyQuiet() throws Exception {
		// There are no assertions: the test passes when the unplug broadcast (state 0) and destroy
		// both complete without throwing after the player has been released.
		host.service().releasePlayer();
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// Runs the broadcast delivery on the main looper before destroy.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		host.controller().destroy();
	}

	@Test
	public void lockScreenChangedAfterTheServiceStartedLeavesItRunning() throws Exception {
		PreferenceStore settings = new PreferenceStore(app);
		// With lock screen off, the first service is destroyed and a new library and service are
		// built, so the new service starts under that setting; the setting then turns on while it
		// runs, and play must still reach PLAYING.
		settings.setUseLockScreen(false);
		host.controller().destroy();
		host = library(app);
		PlayerManager.getInstance().notifyStop();
		settings.setUseLockScreen(true);
		SoundPlayer.getInstance().play();
		host.runUntil(() -> SoundPlayer.getInstance().getState() == PlayState.PLAYING, 5000);
	}

	@Test
	public void notificationShowsTheSongAndItsButtonsActOnThePlayer() throws Exception {
		final SoundPlayer player = SoundPlayer.getInstance();
		player.play();
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the service posts its notification under NOTIFICATION_ID after play.
		host.runUntil(() -> shadowOf(manager).getNotification(NOTIFICATION_ID) != null, 5000);
		Notification notification = shadowOf(manager).getNotification(NOTIFICATION_ID);
		// The posted notification is the same object the service last passed for foreground.
		assertSame(notification, shadowOf(host.service()).getLastForegroundNotification());
		// Applies the notification's remote views to a real view tree, so that its title can be
		// read and its buttons clicked.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		// The title line joins the title and the artist with " - ".
		assertEquals(current() + " - " + MusicPlaylist.getInstance().getCurrentMusic().artist,
				((TextView) view.findViewById(R.id.noti_title)).getText().toString());

		// Order matters: fast-forward moves a.wav to b.wav and rewind moves back; play toggles
		// from PLAYING (started above) to PAUSE; close leaves STOP.
		view.findViewById(R.id.btn_player_ff).performClick();
		host.runUntil(() -> "b.wav".equals(current()), 5000);
		view.findViewById(R.id.btn_player_rw).performClick();
		host.runUntil(() -> "a.wav".equals(current()), 5000);
		view.findViewById(R.id.btn_player_play).performClick();
		host.runUntil(() -> player.getState() == PlayState.PAUSE, 5000);
		view.findViewById(R.id.noti_player_close).performClick();
		host.runUntil(() -> player.getState() == PlayState.STOP, 5000);
	}
}
