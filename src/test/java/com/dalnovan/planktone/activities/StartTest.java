/*
 * Drives the start screen under Robolectric, with emulated storage marked mounted and WAV files
 * written under the first storage directory. Each test checks what a launch leaves behind: rows in
 * the music table, a created player service host, a SoundPlayer instance, and the main screen as
 * the next started activity. setUp installs a fresh billing store and player service host before
 * every test. The two scan tests launch through start(), which waits for the hand-off. The refusal
 * test answers the permission request itself.
 */
package com.dalnovan.planktone.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.dalnovan.common.StorageUtils;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.services.PlayerServiceHost;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen as the launcher runs it: first scan, later runs, refused storage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class StartTest {

	/**
	 * Both storage permissions. The scan tests grant them together, and the refusal test reports
	 * both as denied in this same order.
	 */
	private static final String[] STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private Application app;
	private PlayerServiceHost host;
	private File root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		BillingTestSupport.install(app);
		host = PlayerServiceHost.install(app);
		// Storage is marked mounted before the directories are listed. root is the first listed
		// directory, and every test file is written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = StorageUtils.listStorageDirs(app)[0];
	}

	/**
	 * Builds the start screen through its whole setup, then lets the host run until another
	 * activity has been started, with 20000 as the limit. The screen must be finishing by then.
	 * getNextStartedActivity takes the intent off the started-activity queue, so a second call
	 * sees only the next launch.
	 */
	private Intent start() throws Exception {
		final PTStartActivity activity = Robolectric.buildActivity(PTStartActivity.class).setup().get();
		// peek rather than get, so the wait leaves the intent queued for the return below.
		host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstRunScansTheMusicBindsTheServiceAndOpensTheMainScreen() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// The assertions below expect durations 2 and 3 and sample rates 44100 and 22050. These
		// match the second and third writeWav arguments of one.wav and two.wav.
		File one = TestMusic.writeWav(new File(root, "Music/one.wav"), 2, 44100, 2);
		TestMusic.writeWav(new File(root, "Music/two.wav"), 3, 22050, 1);
		// Only one.wav gets a title tag, so only its title is checked. Its duration tag reads
		// 2000, yet the stored duration expected below is 2.
		ShadowMediaMetadataRetriever.addMetadata(one.getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_TITLE, "First Song");
		ShadowMediaMetadataRetriever.addMetadata(one.getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

		Intent main = start();

		assertEquals(PTMainAppActivity.class.getName(), main.getComponent().getClassName());
		List<Music> all = MusicUtils.getAllMusic(app);
		assertEquals(2, all.size());
		for (Music m : all) {
			if (m.path.endsWith("one.wav")) {
				assertEquals("First Song", m.title);
			}
			// Each stored row must carry what its file was written with: 2 and 44100 for one.wav,
			// 3 and 22050 for two.wav.
			assertEquals(m.path.endsWith("one.wav") ? 2 : 3, m.duration);
			assertEquals(m.path.endsWith("one.wav") ? 44100 : 22050, m.sampleRate);
		}
		assertTrue(host.isCreated());
		assertNotNull(SoundPlayer.getInstance());
	}

	@Test
	public void laterRunRemovesSongsWhoseFilesAreGone() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		TestMusic.writeWav(new File(root, "Music/one.wav"), 2, 44100, 2);
		File two = TestMusic.writeWav(new File(root, "Music/two.wav"), 2, 44100, 2);
		// The first launch stores both songs. Deleting two.wav afterwards leaves a row whose file
		// is gone, and the second launch must drop that row.
		start();
		assertTrue(two.delete());

		start();

		List<Music> all = MusicUtils.getAllMusic(app);
		assertEquals(1, all.size());
		assertTrue(all.get(0).path.endsWith("one.wav"));
	}

	@Test
	public void refusingStorageClosesTheStartScreen() throws Exception {
		final PTStartActivity activity = Robolectric.buildActivity(PTStartActivity.class).setup().get();
		// With no permission granted, setup leads to a permission request. The wait ends once one
		// is recorded, and its request code must be 1, the code the result below is reported
		// under.
		host.runUntil(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Both permissions denied must make the screen finish rather than scan.
		activity.onRequestPermissionsResult(1, STORAGE,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });

		assertTrue(activity.isFinishing());
	}
}
