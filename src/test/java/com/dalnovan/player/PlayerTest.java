/*
 * Each test builds a fresh player from the songs that setUp writes and scans, then drives it
 * through SoundPlayer calls and checks the result through MusicPlaylist, Music fields, listener
 * counters and BASS effect parameters. setUp and tearDown both reset the service's player.
 * startPlayer must run first in each test that plays, since it sets the purchase state the player
 * is built with and registers the listener that feeds starts, refusals and progress. Playback runs
 * on the real clock, so waits sleep and idle the main looper rather than advancing a fake time.
 */
package com.dalnovan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.services.PlayerServiceHost;
import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.effect.BassChannel;
import com.dalnovan.player.effect.HighChannel;
import com.dalnovan.player.effect.MixerChannel;
import com.dalnovan.player.event.PlaybackObserver;
import com.dalnovan.player.event.Target;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.tone.ToneManager;
import com.dalnovan.player.tone.ToneProfile;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The player as the service joins it: songs scanned and organized from WAV files on the device's
 * storage, then SoundPlayer, MusicPlaylist and PlayerManager over the BASS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class PlayerTest {

	private Application app;
	private BillingTestSupport.StoreService store;
	private File musicDir;
	private SoundPlayer player;
	private MusicPlaylist playlist;
	/**
	 * Written only by the listener from startPlayer; JUnit makes a new instance per test method,
	 * so they begin at zero in each test.
	 */
	private int starts;
	private int refusals;
	private int progress;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Billing is installed before any player exists, so startPlayer can mark a SKU paid on
		// this same store.
		store = BillingTestSupport.install(app);
		// Marks external storage as mounted before the WAVs are written under it and scanned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		musicDir = new File(Environment.getExternalStorageDirectory(), "Music");
		// The first writeWav argument matches the durations checked later: 2 s for a.wav, 1 s for
		// b.wav and c.wav.
		TestMusic.writeWav(new File(musicDir, "a.wav"), 2, 44100, 2);
		TestMusic.writeWav(new File(musicDir, "b.wav"), 1, 22050, 1);
		TestMusic.writeWav(new File(musicDir, "c.wav"), 1, 8000, 2);

		// what the start screen does on the first run: scan, organize, save
		TestMusic.scanLibrary(app);
		// Drops any player left from an earlier test, so getOrCreate in startPlayer builds one
		// over this test's library and billing.
		PlayerServiceHost.resetPlayer();
	}

	@After
	public void tearDown() throws Exception {
		// Keeps the player singleton from carrying state into the next test.
		PlayerServiceHost.resetPlayer();
	}

	/** The player as the service gets it, with the time limit lifted or not. */
	private void startPlayer(boolean paid) {
		if (paid) {
			store.setPaid(PurchaseManager.SKU_TIME_LIMIT);
		}
		// The purchase is set before reload, which re-reads billing before the player is created,
		// so the player sees the time limit lifted or not.
		BillingTestSupport.reload(app);
		player = SoundPlayer.getOrCreate(app, ((PlankToneApplication) app).getTracker());
		playlist = MusicPlaylist.getInstance();
		player.addListener(new PlaybackObserver() {
			public void onProgress(int position, int duration) { progress = position; }
			public void onMusicEvent(ConfigException e, Music music) { }
			public void onStart() { starts++; }
			public void onStopAll() { }
			public void onPlayRefused() { refusals++; }
			public void onPause() { }
			public void onStop() { }
		});
	}

	private void play() throws Exception {
		int before = starts;
		player.play();
		// play only asks for a start; onStart arrives later through the main looper, so this
		// returns once the counter passes its value from before the call.
		waitUntil(() -> starts > before);
	}

	/** Runs the main looper until the condition holds; the player's clock is the real one. */
	private void waitUntil(Callable<Boolean> condition) throws Exception {
		// Four seconds covers the longest wait here, a 2 s song running out; each pass idles the
		// main looper so posted callbacks run, then sleeps 10 ms of real time.
		long deadline = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private Music song(String name) {
		for (Music m : playlist.visibleMusic) {
			// Matching on "/" plus the name keeps "a.wav" from picking "z a.wav", whose path ends
			// in " a.wav".
			if (m.path.endsWith("/" + name)) {
				return m;
			}
		}
		throw new AssertionError(name);
	}

	private String current() {
		return playlist.getCurrentMusic().id;
	}

	private static BASS_FX.BASS_BFX_PEAKEQ eqBand(int fx, int band) {
		BASS_FX.BASS_BFX_PEAKEQ p = new BASS_FX.BASS_BFX_PEAKEQ();
		// BASS_FXGetParameters fills the band named in lBand, so the band is set first; a failed
		// read fails the test.
		p.lBand = band;
		assertTrue(BASS.BASS_FXGetParameters(fx, p));
		return p;
	}

	@Test
	public void organizeReadsDurationSampleRateAndBitRate() throws Exception {
		startPlayer(true);
		assertEquals(3, playlist.visibleMusic.size());
		Music a = song("a.wav"), b = song("b.wav"), c = song("c.wav");
		assertEquals(2, a.duration);
		assertEquals(44100, (int) a.sampleRate);
		// The expected rates fit sample rate times 16 per unit of the last writeWav argument over
		// 1000, rounded to nearest: 44100 × 32 / 1000 = 1411.2 gives 1411, 22050 × 16 / 1000 =
		// 352.8 gives 353, 8000 × 32 / 1000 = 256.
		assertEquals(1411, a.bitRate);
		assertEquals(1, b.duration);
		assertEquals(22050, (int) b.sampleRate);
		assertEquals(353, b.bitRate);
		assertEquals(8000, (int) c.sampleRate);
		assertEquals(256, c.bitRate);
	}

	@Test
	public void playPauseResumeHoldsThenMovesThePosition() throws Exception {
		startPlayer(true);
		playlist.setCurrentMusic(song("a.wav"), false);
		play();
		assertEquals(SoundPlayer.PlayState.PLAYING, player.getState());
		Thread.sleep(1100);
		// After 1.1 s the position reads 1000, so getPosition steps in whole seconds given as
		// milliseconds; the 500 ms pause then holds it at 1000.
		assertEquals(1000, player.getPosition());

		player.pause();
		assertEquals(SoundPlayer.PlayState.PAUSE, player.getState());
		Thread.sleep(500);
		player.play();
		assertEquals(SoundPlayer.PlayState.PLAYING, player.getState());
		assertEquals(1000, player.getPosition());
		Thread.sleep(700);
		// Only a lower bound, since the pause must not have moved the position back.
		assertTrue(player.getPosition() >= 1000);
		assertEquals(song("a.wav").id, current());
	}

	@Test
	public void playsAreCountedOverPausesAndAfterASeekWhileStoppedButNotAfterAStop() throws Exception {
		startPlayer(true);
		// Repeat all keeps next wrapping to a song even if a.wav is last in the list.
		playlist.setRepeatMode(2);
		Music a = song("a.wav");
		playlist.setCurrentMusic(a, false);
		play();
		// a 2 s song counts after 600 ms played in all
		for (int i = 0; i < 2; i++) {
			// Two 450 ms stretches make 900 ms played, past the 600 ms mark, though each pause and
			// play splits the time; the count must already show when play returns, with no looper
			// idle between.
			Thread.sleep(450);
			player.pause();
			player.play();
		}
		assertEquals(1, a.playedCnt);
		Thread.sleep(200);
		player.pause();

		// skipped while paused, the next (1 s) song starts where it is sought and counts after 300 ms
		player.next();
		Music next = playlist.getCurrentMusic();
		// seek(0) on the paused song, then play, starts it from zero, so the listener's last
		// progress is 0 at once.
		player.seek(0);
		player.play();
		assertEquals(0, progress);
		assertEquals(0, next.playedCnt);
		// 400 ms passes the 300 ms mark; the pause and play that follow bring the count to one.
		Thread.sleep(400);
		player.pause();
		player.play();
		assertEquals(1, next.playedCnt);

		playlist.setCurrentMusic(a, false);
		play();
		// Stopped right after starting, a.wav has played far under 600 ms; neither the 700 ms of
		// real time nor the 2 s of looper time after the stop may add a play.
		player.stop();
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, a.playedCnt);
	}

	@Test
	public void seekMovesPlayingAndPausedPlayback() throws Exception {
		startPlayer(true);
		playlist.setCurrentMusic(song("a.wav"), false);
		play();
		// seek takes seconds and getPosition gives milliseconds, so seek(1) reads back as 1000.
		player.seek(1);
		assertEquals(1000, player.getPosition());

		player.pause();
		// A seek while paused keeps the state at PAUSE; the new position shows once play resumes.
		player.seek(0);
		assertEquals(SoundPlayer.PlayState.PAUSE, player.getState());
		player.play();
		assertEquals(0, player.getPosition());
	}

	@Test
	public void endOfTrackStartsTheNextAndPreviousGoesBack() throws Exception {
		startPlayer(true);
		List<Music> order = playlist.visibleMusic;
		playlist.setCurrentMusic(order.get(0), false);
		play();
		// Durations are whole seconds; seeking to one second before the end lets the song run out
		// within waitUntil's 4 s limit.
		player.seek((int) order.get(0).duration - 1);
		final String next = order.get(1).id;
		waitUntil(() -> next.equals(current()) && player.getState() == SoundPlayer.PlayState.PLAYING);

		int before = starts;
		// previous goes back to the first song and starts it, hence the wait on the start counter.
		player.previous();
		waitUntil(() -> starts > before);
		assertEquals(order.get(0).id, current());
	}

	@Test
	public void shuffleFollowsItsSeedAndRepeatModesActAtTheEnd() throws Exception {
		startPlayer(true);
		List<Music> order = new ArrayList<Music>(playlist.visibleMusic);
		playlist.setShuffle(true);
		// The shuffled order is rebuilt here with Collections.shuffle and the stored seed, so the
		// playlist must shuffle visibleMusic the same way with that seed.
		Collections.shuffle(order, new Random(new PreferenceStore(app).getShuffleSeed()));
		playlist.setCurrentMusic(order.get(0), false);
		player.next();
		assertEquals(order.get(1).id, current());
		player.next();
		assertEquals(order.get(2).id, current());

		// repeat all: the last one wraps to the first
		playlist.setRepeatMode(2);
		player.next();
		assertEquals(order.get(0).id, current());

		// repeat one: the end restarts the same song
		playlist.setRepeatMode(1);
		play();
		final int before = starts;
		// play already waited for the first start; one more start means the song ended and repeat
		// one began it again.
		waitUntil(() -> starts > before);
		assertEquals(order.get(0).id, current());

		// no repeat: the end of the last song stops
		playlist.setRepeatMode(0);
		playlist.setCurrentMusic(order.get(2), false);
		play();
		// The last song in shuffle order plays to its end, then the player stops and the current
		// song stays on it.
		waitUntil(() -> player.getState() == SoundPlayer.PlayState.STOP);
		assertEquals(order.get(2).id, current());
	}

	@Test
	public void toneAndEqReachTheEffectParameters() throws Exception {
		startPlayer(true);
		PlayerManager settings = PlayerManager.getInstance();
		MixerChannel mixer = MixerChannel.getInstance();
		HighChannel high = HighChannel.getInstance();

		// Ten bands: index 2 holds 3 and index 9 holds -5, and each gain is expected as the value
		// times the ORIGINAL tone's treble eqGainFactor.
		int[] eq = {1, 2, 3, 4, 5, -1, -2, -3, -4, -5};
		settings.setEqValues(Target.SETTINGS, eq);
		float factor = ToneManager.getInstance().getToneByType(ToneProfile.ToneType.ORIGINAL).trebleBand.eqGainFactor;
		assertEquals(3 * factor, eqBand(mixer.chain.equalizerFx, 2).fGain, 1e-4);
		assertEquals(-5 * factor, eqBand(mixer.chain.equalizerFx, 9).fGain, 1e-4);

		settings.setTone(Target.SETTINGS, app.getString(R.string.tone_vivid));
		ToneProfile vivid = ToneManager.getInstance().getToneByType(ToneProfile.ToneType.VIVID);
		BASS_FX.BASS_BFX_COMPRESSOR2 comp = new BASS_FX.BASS_BFX_COMPRESSOR2();
		assertTrue(BASS.BASS_FXGetParameters(high.chain.compressorFx, comp));
		// Each channel checks a different band of VIVID: HighChannel's compressor against
		// bassBand, BassChannel's settings against midBand, the mixer's preamp against trebleBand;
		// the profile keeps these as strings, parsed to compare with BASS floats.
		assertEquals(Float.parseFloat(vivid.bassBand.compThreshold), comp.fThreshold, 1e-4);
		assertEquals(vivid.midBand.compThreshold, BassChannel.getInstance().settings.compThreshold);
		BASS_FX.BASS_BFX_VOLUME preamp = new BASS_FX.BASS_BFX_VOLUME();
		assertTrue(BASS.BASS_FXGetParameters(mixer.chain.preampFx, preamp));
		assertEquals(Float.parseFloat(vivid.trebleBand.preampBaseVolume), preamp.fVolume, 1e-4);
		assertEquals(app.getString(R.string.tone_vivid), settings.getTone());

		// a track given the global sound as its own comes back with the same tone
		store.setPaid(PurchaseManager.SKU_PACKAGE);
		BillingTestSupport.reload(app);
		settings.createTrackSound(Target.SETTINGS, playlist.getCurrentMusic());
		assertTrue(settings.isTrackMode());
		assertEquals(app.getString(R.string.tone_vivid), settings.getTone());
	}

	@Test
	public void aSongMovedInASearchResultFollowsTheSongBeforeIt() throws Exception {
		TestMusic.writeWav(new File(musicDir, "z a.wav"), 1, 8000, 1);
		// A fourth song with "a" after a space, rescanned so startPlayer sees four songs.
		TestMusic.scanLibrary(app);
		startPlayer(true);
		playlist.searchMusic("a");
		List<Music> found = new ArrayList<Music>(playlist.visibleMusic);
		assertEquals(Arrays.asList(song("a.wav"), song("z a.wav")), found);
		// Moving a.wav to index 1 of the search result puts it after "z a.wav"; once the search is
		// cleared it must sit right after that song in the full list, and next from "z a.wav" must
		// reach it.
		playlist.insertMusic(found.get(0), 1);
		playlist.searchMusic("");
		List<Music> all = playlist.visibleMusic;
		assertEquals(all.indexOf(found.get(1)) + 1, all.indexOf(found.get(0)));
		playlist.setCurrentMusic(found.get(1), false);
		player.next();
		assertEquals(found.get(0).id, current());
	}

	@Test
	public void aSongPlayedAfterAnAppendToAnEmptyListIsAddedAndCurrent() throws Exception {
		MusicUtils.loadNowPlaying(app);
		// The now-playing list is loaded, then replaced with an empty one before the player
		// starts, so the playlist begins empty.
		MusicUtils.setNowPlayingFromList(app, new ArrayList<Music>());
		startPlayer(true);
		List<Music> songs = MusicUtils.getAllMusic(app);
		playlist.appendMusic(songs.subList(0, 2));
		// The third song is not in the list; playMusic adds it and makes it current, giving three
		// visible songs.
		playlist.playMusic(songs.get(2), false);
		assertEquals(songs.get(2).id, current());
		assertEquals(3, playlist.visibleMusic.size());
	}

	@Test
	public void unpaidPlayIsRefused() throws Exception {
		startPlayer(false);
		player.play();
		// Without the time-limit SKU play is refused; the idle lets the refusal callback run,
		// counted once, and the state is anything but PLAYING.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, refusals);
		assertNotEquals(SoundPlayer.PlayState.PLAYING, player.getState());
	}

	@Test
	public void aMissingNextFileIsPurgedAndTheOneAfterPlays() throws Exception {
		startPlayer(true);
		List<Music> order = new ArrayList<Music>(playlist.visibleMusic);
		// The second song's file goes after the scan, so the library still lists it when playback
		// reaches it.
		assertTrue(new File(order.get(1).path).delete());
		playlist.setCurrentMusic(order.get(0), false);
		play();
		player.seek((int) order.get(0).duration - 1);
		final String after = order.get(2).id;
		// When the first song ends the missing one is skipped and the third plays; the removed
		// song is also gone from the visible list and from the stored library.
		waitUntil(() -> after.equals(current()) && player.getState() == SoundPlayer.PlayState.PLAYING);
		assertEquals(2, playlist.visibleMusic.size());
		assertFalse(MusicUtils.getAllMusic(app).contains(order.get(1)));
		assertEquals(2, MusicUtils.getAllMusic(app).size());
	}
}
