/*
 * Robolectric tests that build the settings-related screens directly, without the start screen:
 * folder choice, album art options, the about and licence pages, settings switches, track-sound
 * backup and restore, and the store. setUp lays external storage out under a temp directory, makes
 * the screens' AsyncTasks run inline and installs a fresh store, so every test starts unpaid with
 * no files. Tests that need songs call scanLibrary, and tests that need the package call setPaid
 * before building the screen that checks it. Results are read back from PreferenceStore,
 * MusicUtils, started intents, toasts and dialogs.
 */
package com.dalnovan.planktone.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Folder;
import com.dalnovan.player.orm.Music;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * This class does not use ShadowDeviceStorage; setUp sets the external storage paths itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	/**
	 * Root of the emulated storage, where songs and backup files are written.
	 */
	private File storage;
	private BillingTestSupport.StoreService store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A device's external files dir ends in Android/data/<package>/files/Music, which
		// StorageUtils cuts off to find the storage root; Robolectric's lacks the "files" part.
		Path base = RuntimeEnvironment.getTempDirectory().create("storage");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every test gets its own root, so files from one test never show up in another.
		ShadowEnvironment.setExternalStorageDirectory(base);
		ShadowEnvironment.setExternalStoragePublicDirectory(base.resolve("Android/data/com.dalnovan.planktone/files/Music"));
		// Kept as a File so tests can build paths under it.
		storage = base.toFile();
		// The screens' AsyncTasks run in order on the main thread, their results on the next idle.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				// Each task's background work runs on the calling thread and has finished before
				// execute returns.
				command.run();
			}
		});
		store = BillingTestSupport.install(app);
		// Reloaded once after installing, so the purchase state starts fresh in every test.
		BillingTestSupport.reload(app);
	}

	private void setPaid() {
		store.setPaid(PurchaseManager.SKU_PACKAGE);
		// Only screens built after this call are tested as paid; a test that changes the purchase
		// part-way builds its screen again.
		BillingTestSupport.reload(app);
	}

	private File writeBackupFile(String name, String text) throws Exception {
		// Files go into the backup folder the restore screen lists.
		File file = new File(storage, "PlankTone/" + name);
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
		return file;
	}

	/** Two songs in two folders, scanned and organized the way the start screen does it. */
	private List<Music> scanLibrary() throws Exception {
		// Two folders, so the folder screen has two rows; the songs are 1 and 2 seconds long.
		TestMusic.writeWav(new File(storage, "Music/Rock/one.wav"), 1, 44100, 2);
		TestMusic.writeWav(new File(storage, "Music/Jazz/two.wav"), 2, 44100, 2);
		// Returns only the songs that are new to the library, each read and tagged.
		return TestMusic.scanLibrary(app);
	}

	@Test
	public void musicFolderSwitchesOffAndOnAndLibraryFollows() throws Exception {
		scanLibrary();
		PTChooseFolderActivity activity = Robolectric.setupActivity(PTChooseFolderActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.choose_folder_listview);
		// A ListView gets no child rows under Robolectric until it is laid out; populateItems lays
		// it out so getChildAt works.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		// Jazz comes before Rock in the list.
		Folder jazz = (Folder) list.getItemAtPosition(0);
		assertEquals("Jazz", jazz.folderName);

		// Switching a folder off removes its songs and the folder from the library at once,
		// leaving one of each.
		shadowOf(list).performItemClick(0);
		assertEquals(1, MusicUtils.getAllMusic(app).size());
		assertEquals(1, MusicUtils.getAllFolders(app).size());
		// The redraw is posted, so the looper is idled and the list laid out again before the
		// checks are read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).populateItems();
		assertFalse(list.getChildAt(0).findViewById(R.id.folder_choose_check).isSelected());
		assertTrue(list.getChildAt(1).findViewById(R.id.folder_choose_check).isSelected());

		// Clicking again switches Jazz back on and restores both songs and both folders.
		shadowOf(list).performItemClick(0);
		assertEquals(2, MusicUtils.getAllMusic(app).size());
		assertEquals(2, MusicUtils.getAllFolders(app).size());
	}

	@Test
	public void albumArtOptionsPersistAndCacheClearIsConfirmed() {
		PTSettingsAlbumartActivity activity = Robolectric.setupActivity(PTSettingsAlbumartActivity.class);
		PreferenceStore prefs = new PreferenceStore(app);
		View musicFirstCheck = activity.findViewById(R.id.albumart_setting_music_file_first_check);

		activity.findViewById(R.id.albumart_setting_dir_first_layout).performClick();
		// Choosing folder images first turns off the file-first preference.
		assertFalse(prefs.isAlbumArtFileFirst());
		assertTrue(activity.findViewById(R.id.albumart_setting_dir_first_check).isSelected());

		activity.findViewById(R.id.albumart_settings_use_dir_aa_layout).performClick();
		assertFalse(prefs.isUseAaFromDir());
		// Turning folder images off hides the check for the order between the two sources.
		assertEquals(View.GONE, musicFirstCheck.getVisibility());
		// With folder images off, the order between the two sources can't be chosen.
		activity.findViewById(R.id.albumart_setting_music_file_first_layout).performClick();
		assertFalse(prefs.isAlbumArtFileFirst());

		activity.findViewById(R.id.albumart_setting_clear_cache_layout).performClick();
		// Clearing the cache ends in a confirmation toast.
		assertEquals(app.getString(R.string.complete_clear_cache), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensStatsSwitchThatStopsHitsAndLicencePage() {
		PTAboutActivity about = Robolectric.setupActivity(PTAboutActivity.class);
		about.findViewById(R.id.about_misc).performClick();
		// The misc screen is built from the intent the about screen started, as the system would
		// do.
		PTMiscActivity misc = Robolectric.buildActivity(PTMiscActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		misc.findViewById(R.id.misc_do_not_send_stat_layout).performClick();
		assertTrue(new PreferenceStore(app).isDoNotSendStat());
		assertTrue(misc.findViewById(R.id.misc_do_not_send_stat_check).isSelected());

		// Counts the analytics log lines so far; opening the licence page must add none while the
		// switch is on.
		int hits = ShadowLog.getLogsForTag("Analytics").size();
		about.findViewById(R.id.about_open_source).performClick();
		PTOpenSourceActivity licences = Robolectric.buildActivity(PTOpenSourceActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals(hits, ShadowLog.getLogsForTag("Analytics").size());
		String text = ((TextView) licences.findViewById(R.id.opensource_license_txt)).getText().toString();
		assertTrue(text.contains("mp3agic: MIT License"));

		licences.findViewById(R.id.setting_actionbar_left_arrow).performClick();
		// The back arrow finishes the licence screen.
		assertTrue(licences.isFinishing());
	}

	@Test
	public void restoreRefusesBackupFileThatDoesNotParse() throws Exception {
		List<Music> songs = scanLibrary();
		int[] levels = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		// An existing track sound is saved first, so the test can show that a failed restore
		// leaves it in place.
		MusicUtils.saveTrackInfo(app, songs.get(0), levels, "VIVID", "2");
		// The file has the backup extension but content that does not parse.
		writeBackupFile("broken.plankbackup", "This is not a PlankTone backup.\n");
		setPaid();

		PTRestoreActivity activity = Robolectric.setupActivity(PTRestoreActivity.class);
		LinearLayout files = (LinearLayout) activity.findViewById(R.id.restore_backup_file_layout);
		// Only the one broken file is listed.
		assertEquals(1, files.getChildCount());
		assertEquals("broken.plankbackup", ((TextView) files.getChildAt(0).findViewById(R.id.restore_item_text)).getText().toString());
		files.getChildAt(0).performClick();
		// Idling runs the restore's posted result, which shows the toast.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(app.getString(R.string.err_fail_to_restore_because_wrong_backupfile), ShadowToast.getTextOfLatestToast());
		List<Music> sounded = MusicUtils.getTrackSoundedMusic(app);
		// The earlier track sound is still there, unchanged.
		assertEquals(1, sounded.size());
		assertEquals("VIVID", sounded.get(0).tone);
	}

	@Test
	public void settingsSwitchesPersistAndRowsOpenTheirScreens() throws Exception {
		scanLibrary();
		// The player singleton is created before the screen; the switch assertions read
		// PlayerManager.
		SoundPlayer.getOrCreate(app, ((PlankToneApplication) app).getTracker());
		PTSettingActivity settings = Robolectric.setupActivity(PTSettingActivity.class);
		PreferenceStore prefs = new PreferenceStore(app);

		settings.findViewById(R.id.setting_use_track_sound_layout).performClick();
		assertFalse(prefs.isTrackSoundOn());
		assertFalse(PlayerManager.getInstance().isEffectsEnabled());
		// The description row toggles the same option as its layout, so this click turns track
		// sound back on.
		settings.findViewById(R.id.setting_use_track_sound_desc).performClick();
		assertTrue(PlayerManager.getInstance().isEffectsEnabled());
		settings.findViewById(R.id.setting_use_auto_stop_layout).performClick();
		settings.findViewById(R.id.setting_use_lock_screen_desc).performClick();
		assertFalse(prefs.isUseAutoStop());
		assertFalse(prefs.isUseLockScreen());
		// A second screen reads the stored values, showing the switches persisted.
		PTSettingActivity again = Robolectric.setupActivity(PTSettingActivity.class);
		assertTrue(again.findViewById(R.id.setting_use_track_sound_check).isSelected());
		assertFalse(again.findViewById(R.id.setting_use_auto_stop_check).isSelected());
		assertFalse(again.findViewById(R.id.setting_use_lock_screen_check).isSelected());

		// Each row starts its own screen; nextStarted-style reads take each intent off the queue
		// in turn.
		settings.findViewById(R.id.setting_music_folder_layout).performClick();
		assertEquals(PTChooseFolderActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.setting_albumart_desc).performClick();
		assertEquals(PTSettingsAlbumartActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backupIsWrittenAndSharedThenRestoreBringsTrackSoundBack() throws Exception {
		List<Music> songs = scanLibrary();
		int[] levels = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		// Levels 1 to 10, tone VIVID, for the first scanned song; restoring must bring these exact
		// values back.
		MusicUtils.saveTrackInfo(app, songs.get(0), levels, "VIVID", "2");
		setPaid();

		PTSettingActivity settings = Robolectric.setupActivity(PTSettingActivity.class);
		settings.findViewById(R.id.setting_backup_track_sound_title).performClick();
		// The backup dialog appears only after posted work has run, hence the idle of one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_backup_dialog).getVisibility());
		EditText name = (EditText) settings.findViewById(R.id.setting_backup_input_edit);
		// The screen proposes a default name starting with TrackSound_.
		assertTrue(name.getText().toString().startsWith("TrackSound_"));
		name.setText("mine.plankbackup");
		settings.findViewById(R.id.setting_backup_share).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		File backup = new File(storage, "PlankTone/mine.plankbackup");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// The share goes through a chooser whose wrapped intent is ACTION_SEND with the backup
		// file as its stream.
		Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(backup), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sharing closes the backup dialog.
		assertEquals(View.GONE, settings.findViewById(R.id.setting_backup_dialog).getVisibility());

		// The track sound is cleared, so only the restore can bring it back.
		MusicUtils.clearTrackInfo(app, songs.get(0));
		assertEquals(0, MusicUtils.getTrackSoundedMusic(app).size());
		PTRestoreActivity restore = Robolectric.setupActivity(PTRestoreActivity.class);
		LinearLayout files = (LinearLayout) restore.findViewById(R.id.restore_backup_file_layout);
		// The shared backup is the only file listed.
		assertEquals(1, files.getChildCount());
		files.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(app.getString(R.string.complete_restoring), ShadowToast.getTextOfLatestToast());
		List<Music> sounded = MusicUtils.getTrackSoundedMusic(app);
		assertEquals(1, sounded.size());
		// The restored entry belongs to the same song, found by id.
		assertEquals(songs.get(0).id, sounded.get(0).id);
		assertEquals("VIVID", sounded.get(0).tone);
		assertArrayEquals(levels, sounded.get(0).getEqValue());
	}

	@Test
	public void backupAsksUnpaidUserToBuyAndRefusesEmptyName() throws Exception {
		PTSettingActivity settings = Robolectric.setupActivity(PTSettingActivity.class);
		settings.findViewById(R.id.setting_backup_track_sound_desc).performClick();
		// Without the package, backup shows an offer dialog instead of the backup dialog.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.backup_allowed_for_purchaseuser),
				((TextView) offer.findViewById(R.id.hm_dialog_message_txt)).getText().toString());
		offer.findViewById(R.id.pt_dialog_ok_btn).performClick();
		assertEquals(PTStoreActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		setPaid();
		// A new screen is built, so it sees the purchase.
		settings = Robolectric.setupActivity(PTSettingActivity.class);
		settings.findViewById(R.id.setting_backup_track_sound_title).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) settings.findViewById(R.id.setting_backup_input_edit)).setText("");
		settings.findViewById(R.id.setting_backup_save_device).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(app.getString(R.string.must_enter_a_backup_file_name), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_backup_dialog).getVisibility());
		// The dialog stays open and the backup folder holds no file.
		assertEquals(0, new File(storage, "PlankTone").list().length);
	}

	@Test
	public void storeShowsUnpaidItemsAndBuyEndsInTheStoresRefusal() {
		PTStoreActivity activity = Robolectric.setupActivity(PTStoreActivity.class);
		// Idling lets the screen show the prices it loaded.
		shadowOf(Looper.getMainLooper()).idle();

		TextView timeLimitBuy = (TextView) activity.findViewById(R.id.store_ticket_time_limit_buy_btn);
		TextView packageBuy = (TextView) activity.findViewById(R.id.store_ticket_package_buy_btn);
		// The button shows the price of the time-limit entitlement.
		assertEquals(PurchaseManager.getInstance(app).getEntitlement(PurchaseManager.SKU_TIME_LIMIT).getPrice(), timeLimitBuy.getText().toString());
		assertTrue(timeLimitBuy.isEnabled());
		assertTrue(packageBuy.isEnabled());

		timeLimitBuy.performClick();
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.cannot_buy_item_now),
				((TextView) refusal.findViewById(R.id.hm_dialog_message_txt)).getText().toString());
	}
}
