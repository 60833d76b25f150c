package com.dalnovan.planktone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.utils.TimeFormatter;
import com.dalnovan.common.views.HorizontalGainSeekBar;
import com.dalnovan.common.views.VerticalEqSeekBarPreview;
import com.dalnovan.planktone.Host;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.explorer.PTExplorerActivity;
import com.dalnovan.planktone.explorer.PTExplorerAddActivity;
import com.dalnovan.planktone.services.PlayerServiceHost;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;
import com.mobeta.android.dslv.DragSortListView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen as the program reaches it: WAV files on the device, the start screen scans them
 * and binds the player service, then PTMainAppActivity shows the player with the sound settings on
 * the left and the now-playing list on the right.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class MainScreenTest {

	private Application app;
	private BillingTestSupport.StoreService store;
	/**
	 * The screen the helpers read from; startProgram sets it, and a test that recreates the
	 * activity must reassign it, or view and click act on the old instance.
	 */
	private PTMainAppActivity main;
	/**
	 * Kept so a test can recreate the same activity through its lifecycle.
	 */
	private ActivityController<PTMainAppActivity> mainController;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Mounts storage, grants both storage permissions and installs a fresh store, so no
		// purchase carries over from another test.
		store = Host.device(app);
	}

	@After
	public void tearDown() throws Exception {
		// The player objects are singletons that outlive the activity, so they are reset after
		// each test rather than rebuilt in setUp.
		PlayerServiceHost.resetPlayer();
	}

	/**
	 * Does the host's part: songs on the storage, the service reachable by its bind intent (created
	 * when the start screen binds it, as BIND_AUTO_CREATE does), then runs the program from
	 * PTStartActivity to the main screen.
	 */
	private PTMainAppActivity startProgram(boolean paid, String... songs) throws Exception {
		// The songs go into the Music folder of the emulated external storage, the same place
		// Host.installMusic uses.
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		for (String song : songs) {
			// Each name becomes a silent six-second 44.1 kHz stereo WAV: 6 × 44100 frames × 2
			// channels × 2 bytes gives 1,058,400 data bytes, so the player later reports 6
			// seconds.
			TestMusic.writeWav(new File(music, song + ".wav"), 6, 44100, 2);
		}
		if (paid) {
			// The purchase is set before the reload, so the reload already reads the package as
			// owned.
			store.setPaid(PurchaseManager.SKU_PACKAGE);
		}
		BillingTestSupport.reload(app);

		// Installed before the start screen is built, so the service is there when the start
		// screen binds it during setup.
		PlayerServiceHost service = PlayerServiceHost.install(app);

		final PTStartActivity start = Robolectric.buildActivity(PTStartActivity.class).setup().get();
		// Waits on real time, up to eight seconds, while the start screen scans; peek leaves the
		// intent queued so getNextStartedActivity can still take it below.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});
		service.service();
		// getNextStartedActivity removes the intent from the queue, and the assertion fails the
		// test if the start screen went somewhere other than the main screen.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(PTMainAppActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is built from the start screen's own intent, so any extras it carries
		// reach onCreate.
		mainController = Robolectric.buildActivity(PTMainAppActivity.class, next).setup();
		main = mainController.get();
		// A non-empty title means the screen has bound the player and shown its first song; with
		// no songs the title is the empty_nowplaying text, which also ends the wait.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.main_player_dashboard_title_txt).length() > 0;
			}
		});
		// Dialogs the screen opened on arrival are closed here, so getLatestDialog in a test
		// returns only a dialog that test opened.
		dismissDialogs();
		return main;
	}

	/**
	 * Runs the main looper for ms of its clock. A spinning progress wheel reposts itself at once and
	 * never lets the looper idle, so the clock moves on a little with every task, as on a device.
	 */
	private void pump(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		// The loop stops once the looper clock reaches end, or after 100000 passes, which bounds a
		// looper that keeps posting tasks.
		for (int i = 0; i < 100000 && SystemClock.uptimeMillis() < end; i++) {
			long now = SystemClock.uptimeMillis();
			// A next time of zero means nothing is queued.
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (next != 0 && next <= now) {
				// A task is due: run it and advance one millisecond, so a task that reposts itself
				// for "now" still lets the clock reach end, in about ms passes.
				looper.runOneTask();
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			} else {
				// Nothing due yet: jump to the next task or to end, whichever is first; with now
				// 1000, end 2000 and a task at 1300 the clock moves 300 ms and the task runs on
				// the next pass.
				ShadowSystemClock.advanceBy(Duration.ofMillis((next == 0 ? end : Math.min(next, end)) - now));
			}
		}
	}

	/** Runs the main looper until the condition holds; the player's clock is the real one. */
	private void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, because playback runs on the player's own threads and
		// needs real time to move.
		long deadline = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < deadline) {
			// The condition is checked only after a pump, so the looper always runs at least once.
			pump(50);
			if (condition.call()) {
				return;
			}
			// The short real sleep gives the player's threads time between rounds of looper work.
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private void settle() {
		// One second of looper time is enough for the animations and delayed posts these screens
		// use to finish.
		pump(1000);
	}

	private void dismissDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also returns dialogs that were shown before and have since closed,
			// so only those still showing are dismissed.
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		settle();
	}

	private View view(int id) {
		View v = main.findViewById(id);
		// A missing id fails here as an assertion, not later as a NullPointerException.
		assertNotNull(v);
		return v;
	}

	private String text(int id) {
		// Only for views that are TextViews; any other view makes the cast throw.
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		// performClick returns true only if a click listener ran, so a view with no listener fails
		// the test.
		assertTrue(view(id).performClick());
		settle();
	}

	private static View in(Dialog dialog, int id) {
		// Unlike view, this returns null for an id the dialog lacks.
		return dialog.findViewById(id);
	}

	private MusicPlaylist playlist() {
		return MusicPlaylist.getInstance();
	}

	private Music current() {
		return playlist().getCurrentMusic();
	}

	private Intent nextStarted() {
		// Takes the intent off the queue, so each call returns the next activity started after the
		// previous call.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void playerShowsTheSongAndItsControlsAct() throws Exception {
		startProgram(true, "one", "two", "three");
		final SoundPlayer player = SoundPlayer.getInstance();
		Music first = current();
		assertEquals(first.title, text(R.id.main_player_dashboard_title_txt));
		assertEquals(first.album + "-" + first.artist, text(R.id.main_player_dashboard_artist_txt));
		// Six seconds comes from the WAV length startProgram writes.
		assertEquals(TimeFormatter.formatDuration(6), text(R.id.main_player_dashboard_duration));
		assertEquals("WAV", text(R.id.main_player_filetype_txt));
		assertNotNull(((android.widget.ImageView) view(R.id.main_player_aa)).getDrawable());

		click(R.id.main_player_btm_btn_play);
		assertEquals(SoundPlayer.PlayState.PLAYING, player.getState());
		assertTrue(view(R.id.main_player_btm_btn_play).isSelected());
		// The elapsed-time label leaves zero only once real playback has advanced.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !text(R.id.main_player_dashboard_current_sec).equals(TimeFormatter.formatDuration(0));
			}
		});

		// seek: the bar is dragged to 4 of its 6 seconds
		DiscreteSeekBar bar = (DiscreteSeekBar) view(R.id.player_music_seekbar);
		// The touch x lies four sixths of the way along the track inside the padding; with width
		// 600 and padding 20 on each side it is 20 + 560 × 4/6 ≈ 393.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 4f / 6f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		// Down and up at one point, with no move between them, make the bar seek to that point.
		assertTrue(player.getPosition() >= 4000);

		// The second press of the play button pauses.
		click(R.id.main_player_btm_btn_play);
		assertEquals(SoundPlayer.PlayState.PAUSE, player.getState());
		assertFalse(view(R.id.main_player_btm_btn_play).isSelected());

		click(R.id.main_player_btm_btn_next);
		Music second = current();
		assertNotEquals(first.id, second.id);
		assertEquals(second.title, text(R.id.main_player_dashboard_title_txt));
		click(R.id.main_player_btm_btn_prev);
		assertEquals(first.id, current().id);

		click(R.id.main_player_btm_btn_suffle);
		assertTrue(playlist().isShuffleEnabled());
		assertTrue(view(R.id.main_player_btm_btn_suffle).isSelected());

		click(R.id.main_player_btm_btn_repeat);
		assertEquals(View.VISIBLE, view(R.id.main_player_repeat_dialog).getVisibility());
		// Choosing repeat-one sets mode 1 and closes the repeat panel.
		click(R.id.main_player_repeat_one_btn);
		assertEquals(1, playlist().getRepeatMode());
		assertEquals(View.GONE, view(R.id.main_player_repeat_dialog).getVisibility());

		click(R.id.main_player_dashboard_favorite_btn);
		assertEquals("Y", current().isFavorite);
		// The favourite is stored, not only flagged on the in-memory Music: the database query
		// finds it.
		assertEquals(1, MusicUtils.getFavoriteMusic(app).size());
		assertTrue(view(R.id.main_player_dashboard_favorite_btn).isSelected());
	}

	@Test
	public void unpaidPlayShowsTheTimeLimitDialogWhoseBuyOpensTheStore() throws Exception {
		startProgram(false, "one");
		click(R.id.main_player_btm_btn_play);
		// Without the package, pressing play does not start playback and shows the time-is-up
		// dialog instead.
		assertNotEquals(SoundPlayer.PlayState.PLAYING, SoundPlayer.getInstance().getState());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.limit_time_is_up),
				((TextView) in(dialog, R.id.hm_dialog_message_txt)).getText().toString());
		in(dialog, R.id.pt_dialog_ok_btn).performClick();
		// The dialog's OK button opens the store screen.
		assertEquals(PTStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void nowPlayingListPlaysSortsReordersEditsAndSearches() throws Exception {
		startProgram(true, "banana", "apple", "cherry");
		// Tapping the title area opens the now-playing list as the secondary menu.
		click(R.id.main_player_dashboard_title_layout);
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		final DragSortListView list = (DragSortListView) view(R.id.nowplaying_listview);
		assertEquals(3, list.getCount());

		// tap to play: the song plays and the player comes back
		final Music tapped = playlist().visibleMusic.get(2);
		// The adapter position and id are both 2, matching the third entry of visibleMusic.
		list.performItemClick(null, 2, 2);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tapped.id.equals(current().id)
						&& SoundPlayer.getInstance().getState() == SoundPlayer.PlayState.PLAYING;
			}
		});
		settle();
		// Once a tapped song is playing, the menu closes and the player shows again.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// Playback is paused and the list reopened, so the rest of the test works on the list with
		// nothing playing.
		SoundPlayer.getInstance().pause();
		main.openSecondaryMenu();

		// sort by title, descending
		click(R.id.nowplaying_actionbar_more);
		click(R.id.nowplaying_order_context_menu_title_desc);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The WAVs carry no tags, so the titles are the file names, and descending order
				// is cherry, banana, apple.
				return titles().equals(Arrays.asList("cherry.wav", "banana.wav", "apple.wav"));
			}
		});

		// edit mode: drag to reorder
		click(R.id.nowplaying_actionbar_more);
		click(R.id.nowplaying_order_context_menu_edit);
		assertTrue(list.isDragEnabled());
		// Moving the first row to the end turns cherry, banana, apple into banana, apple, cherry.
		list.moveItem(0, 2);
		settle();
		assertEquals(Arrays.asList("banana.wav", "apple.wav", "cherry.wav"), titles());

		// select several, add them to a playlist chosen in PTChoosePlaylistActivity
		list.performItemClick(null, 0, 0);
		// In edit mode a tap selects a row instead of playing it; rows 0 and 1 are banana and
		// apple.
		list.performItemClick(null, 1, 1);
		assertEquals("2", text(R.id.nowplaying_actionbar_edit_selected_item_cnt_txt));
		click(R.id.nowplaying_actionbar_edit_addto);
		Intent choose = nextStarted();
		assertEquals(PTChoosePlaylistActivity.class.getName(), choose.getComponent().getClassName());
		// The test creates the playlist itself and returns the chooser's result by hand, in place
		// of PTChoosePlaylistActivity.
		long playlistId = MusicUtils.create(app, "Mix");
		shadowOf(main).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("playlistId", playlistId).putExtra("playlist", "Mix"));
		assertEquals(2, MusicUtils.getPlaylistMusic(app, playlistId).size());
		// Once the songs are added, the selection is cleared.
		assertEquals("0", text(R.id.nowplaying_actionbar_edit_selected_item_cnt_txt));

		// remove all: select all, remove, and the empty list shows its hint
		click(R.id.nowplaying_subtitle_select_all_layout);
		click(R.id.nowplaying_actionbar_edit_remove);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return playlist().visibleMusic.isEmpty();
			}
		});
		settle();
		// The empty-list hint appears only after the list has been redrawn, hence the settle.
		assertEquals(View.VISIBLE, view(R.id.nowplaying_empty_list_layout).getVisibility());
	}

	@Test
	public void nowPlayingRowMenuRemovesASongAndTheBarsOpenLibrarySongsAndSearch() throws Exception {
		startProgram(true, "apple", "banana", "cherry");
		main.openSecondaryMenu();
		DragSortListView list = (DragSortListView) view(R.id.nowplaying_listview);

		// the row's menu button opens the song menu; remove takes the song out of now playing
		Music gone = playlist().visibleMusic.get(1);
		// A fresh row for position 1 is built from the adapter, so its menu button has the
		// listener the adapter gives it.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.music_list_item_menu).performClick();
		settle();
		assertEquals(View.VISIBLE, view(R.id.nowplaying_music_context_menu_full_layout).getVisibility());
		assertEquals(gone.title, text(R.id.nowplaying_music_context_title));
		click(R.id.nowplaying_music_context_menu_remove);
		// Remove takes the song out of now playing, leaving two of the three.
		assertEquals(2, playlist().visibleMusic.size());
		assertFalse(titles().contains(gone.title));

		// the library menu opens the explorer on a category, the subtitle the song picker
		click(R.id.nowplaying_library);
		click(R.id.nowplaying_library_context_menu_album);
		Intent explorer = nextStarted();
		assertEquals(PTExplorerActivity.class.getName(), explorer.getComponent().getClassName());
		// The explorer receives the category as its library extra.
		assertEquals(app.getString(R.string.album), explorer.getStringExtra("library"));
		click(R.id.nowplaying_subtitle_addsong_layout);
		Intent add = nextStarted();
		assertEquals(PTExplorerAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("NOWPLAYING", add.getStringExtra("from"));

		// search
		click(R.id.nowplaying_search_ico);
		assertEquals(View.VISIBLE, view(R.id.nowplaying_actionbar_search_layout).getVisibility());
		((EditText) view(R.id.nowplaying_searchbar_edit)).setText("cher");
		// The settle lets the search field's filter run before the titles are read.
		settle();
		assertEquals(Arrays.asList("cherry.wav"), titles());
	}

	@Test
	public void soundSettingsChangeEqGainToneFavouritesAndTrackSound() throws Exception {
		startProgram(true, "one", "two");
		PlayerManager settings = PlayerManager.getInstance();
		click(R.id.main_player_sound_setting_info);
		// The info button opens the sound settings as the primary menu.
		assertTrue(main.getSlidingMenu().isMenuShowing());
		dismissDialogs();
		assertEquals(app.getString(R.string.global_sound_settings), text(R.id.pt_sound_setting_title));

		// a favourite applies its EQ to the player and the ten bars follow
		click(R.id.pt_settings_eq_favorite1);
		int[] eq = new PreferenceStore(app).getEqFavorites(app).get(0).eqValue;
		assertTrue(Arrays.equals(eq, settings.getEqValues()));
		// The EQ bars show each level offset by 10, so a level of -3 sits at progress 7.
		assertEquals(eq[9] + 10, ((VerticalEqSeekBarPreview) view(R.id.eq_seekbar10)).getProgress());

		// gain
		HorizontalGainSeekBar gain = (HorizontalGainSeekBar) view(R.id.pt_settings_gain_seekbar);
		gain.setProgress(15);
		// setProgress alone does not report a user change, so the listener is called directly with
		// fromUser true.
		shadowOf(gain).getOnSeekBarChangeListener().onProgressChanged(gain, 15, true);
		assertEquals("0.5", settings.getGain());

		// tone profile
		((Spinner) view(R.id.pt_settings_tone_spinner)).setSelection(2);
		settle();
		// Item 2 of the tone spinner is the vivid profile.
		assertEquals(app.getString(R.string.tone_vivid), settings.getTone());

		// a preset saved into a favourite
		assertTrue(view(R.id.pt_settings_eq_favorite2).performLongClick());
		Dialog presets = ShadowDialog.getLatestDialog();
		clickItem(presets, app.getString(R.string.eq_preset_rock));
		assertEquals(app.getString(R.string.eq_preset_rock), text(R.id.pt_settings_eq_favorite2));

		// a favourite of one's own, named in the favourite dialog
		assertTrue(view(R.id.pt_settings_eq_favorite3).performLongClick());
		clickItem(ShadowDialog.getLatestDialog(), app.getString(R.string.create_custom_preset));
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) in(name, R.id.pt_dialog_input_edit)).setText("Mine");
		in(name, R.id.pt_dialog_ok_btn).performClick();
		settle();
		// A custom favourite is shown and stored with a leading "* ", in the third favourite slot.
		assertEquals("* Mine", text(R.id.pt_settings_eq_favorite3));
		assertEquals("* Mine", new PreferenceStore(app).getEqFavorites(app).get(2).eqFavoriteName);

		// track sound for the current song (the package is owned), applied to its artist, then deleted
		main.showContentView();
		click(R.id.main_player_create_tracksound);
		assertTrue(settings.isTrackMode());
		main.openPrimaryMenu();
		settle();
		// In track mode the primary menu shows the track settings, not the global ones.
		assertEquals(app.getString(R.string.track_sound_settings), text(R.id.pt_sound_setting_title));
		click(R.id.pt_settings_apply_artist);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.complete_apply_track_values).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The trash button deletes the track sound and leaves track mode.
		click(R.id.pt_sound_setting_trash);
		assertFalse(settings.isTrackMode());
	}

	@Test
	public void emptyFavouriteNameIsRefused() throws Exception {
		startProgram(true, "one");
		main.openPrimaryMenu();
		dismissDialogs();
		String before = text(R.id.pt_settings_eq_favorite1);
		assertTrue(view(R.id.pt_settings_eq_favorite1).performLongClick());
		clickItem(ShadowDialog.getLatestDialog(), app.getString(R.string.create_custom_preset));
		Dialog name = ShadowDialog.getLatestDialog();
		// OK is pressed with the name field left empty.
		in(name, R.id.pt_dialog_ok_btn).performClick();
		settle();
		assertEquals(app.getString(R.string.please_enter_a_preset_title), ShadowToast.getTextOfLatestToast());
		// The name dialog stays open and the favourite keeps its old label.
		assertTrue(name.isShowing());
		assertEquals(before, text(R.id.pt_settings_eq_favorite1));
	}

	@Test
	public void eqDialogAppliesAPreset() throws Exception {
		startProgram(true, "one");
		main.openPrimaryMenu();
		dismissDialogs();
		// Tapping the EQ preview opens the full EQ dialog.
		click(R.id.eq_preview_clicked_view);
		Dialog eq = ShadowDialog.getLatestDialog();
		assertTrue(eq.isShowing());
		in(eq, R.id.eq_dialog_preset_btn).performClick();
		settle();
		clickItem(ShadowDialog.getLatestDialog(), app.getString(R.string.eq_preset_rock));
		int[] rock = MusicUtils.getEqPresetValues(app, app.getString(R.string.eq_preset_rock));
		assertTrue(Arrays.equals(rock, PlayerManager.getInstance().getEqValues()));
		in(eq, R.id.eq_dialog_x_btn).performClick();
		settle();
		assertFalse(eq.isShowing());
		// Closing the dialog leaves the new values on the preview bars, again offset by 10.
		assertEquals(rock[0] + 10, ((VerticalEqSeekBarPreview) view(R.id.eq_seekbar1)).getProgress());
	}

	@Test
	public void recreatedScreenLeavesTheOldSoundSettingsBehind() throws Exception {
		startProgram(true, "one");
		// A view from the screen as it was before the recreate.
		TextView oldTitle = (TextView) view(R.id.pt_sound_setting_title);
		main = mainController.recreate().get();
		settle();
		click(R.id.main_player_create_tracksound);
		// The old instance's title still shows global settings after the new instance enters track
		// mode, so the new screen does not update views of the destroyed one.
		assertEquals(app.getString(R.string.global_sound_settings), oldTitle.getText().toString());
	}

	@Test
	public void rescanWhoseStorageRequestIsInterruptedClosesTheScreen() throws Exception {
		startProgram(true, "one");
		// With read access withdrawn, a rescan has to ask for it.
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		main.openSecondaryMenu();
		click(R.id.nowplaying_actionbar_more);
		click(R.id.nowplaying_order_context_menu_rescan_files);
		assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
		// A result with empty arrays is what an interrupted permission request delivers; the
		// screen then finishes.
		main.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuOpensAboutStoreAndSettings() throws Exception {
		startProgram(true, "one");
		click(R.id.main_player_menu_dot);
		// The dot button opens the menu popup.
		assertEquals(View.VISIBLE, view(R.id.main_player_menu_popup_layout).getVisibility());
		click(R.id.main_player_menu_popup_about);
		assertEquals(PTAboutActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(R.id.main_player_menu_popup_store);
		assertEquals(PTStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(R.id.main_player_menu_popup_setting);
		assertEquals(PTSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void emptyNowPlayingListAsksToAddMusic() throws Exception {
		// No songs are written, so now playing is empty.
		startProgram(true);
		assertEquals(app.getString(R.string.empty_nowplaying), text(R.id.main_player_dashboard_title_txt));
		click(R.id.main_player_btm_btn_play);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.please_add_nowplaying_current_have_no_music),
				((TextView) in(dialog, R.id.hm_dialog_message_txt)).getText().toString());
		in(dialog, R.id.hm_dialog_ok_btn).performClick();
		settle();
		// OK on the dialog opens the now-playing list, empty, so a song can be added.
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		assertEquals(0, ((DragSortListView) view(R.id.nowplaying_listview)).getCount());
	}

	/** Clicks the item of a list dialog that shows this text. */
	private void clickItem(Dialog dialog, String item) {
		android.view.ViewGroup items = (android.view.ViewGroup) in(dialog, R.id.pt_dialog_btn_layout);
		for (int i = 0; i < items.getChildCount(); i++) {
			// List-dialog items are matched by tag, not by their shown text.
			if (item.equals(items.getChildAt(i).getTag())) {
				items.getChildAt(i).performClick();
				settle();
				return;
			}
		}
		// Failing here names the item that was not found.
		throw new AssertionError("no item " + item);
	}

	private List<String> titles() {
		// Reads the singleton each time, so a waitUntil condition sees the list as it changes, in
		// its shown order.
		String[] t = new String[playlist().visibleMusic.size()];
		for (int i = 0; i < t.length; i++) {
			t[i] = playlist().visibleMusic.get(i).title;
		}
		return Arrays.asList(t);
	}
}
