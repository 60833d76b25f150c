/*
 * Exercises the explorer screen, the add-songs picker and the playlist chooser under Robolectric,
 * over three scanned WAV songs. Alpha and Beta are by Guns on Appetite in Music/Rock; Gamma is by
 * Miles on Blue in Music/Jazz. setUp makes the time-limit item owned, reloads billing, scans the
 * library and creates a fresh SoundPlayer; tearDown resets the player again. The helpers act on
 * whatever screen the activity field holds. A test that moves to a second screen swaps the field,
 * then hands that screen's result back with receiveResult and swaps it back. Most actions are
 * followed by settle() so posted work finishes before the assertions.
 */
package com.dalnovan.planktone.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovan.common.StorageUtils;
import com.dalnovan.planktone.Host;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.planktone.activities.PTChoosePlaylistActivity;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.services.PlayerServiceHost;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Playlist;
import com.mobeta.android.dslv.DragSortListView;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library explorer and the song pickers as the now-playing menu opens them, over the rows a
 * scan of WAV files on the device made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class ExplorerTest {

	private Application app;
	private File root;
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Owning the time-limit item is what lets canPlay return true, as PurchaseManagerTest
		// checks. reload makes the manager see it before any screen opens.
		Host.device(app).setPaid(PurchaseManager.SKU_TIME_LIMIT);
		BillingTestSupport.reload(app);
		root = StorageUtils.listStorageDirs(app)[0];
		// Three songs across two folders, artists, albums and genres, so every group list has two
		// rows and the Rock groups each hold two songs.
		TestMusic.song(root, "Music/Rock/a.wav", "Alpha", "Guns", "Appetite", "Rock");
		TestMusic.song(root, "Music/Rock/b.wav", "Beta", "Guns", "Appetite", "Rock");
		TestMusic.song(root, "Music/Jazz/c.wav", "Gamma", "Miles", "Blue", "Jazz");
		// what the start screen does: scan, read each file, store the tags; then the player
		TestMusic.scanLibrary(app);
		// The player is reset and recreated after the scan, so each test starts with a fresh
		// SoundPlayer built with the application's tracker.
		PlayerServiceHost.resetPlayer();
		SoundPlayer.getOrCreate(app, ((PlankToneApplication) app).getTracker());
	}

	@After
	public void tearDown() throws Exception {
		// Reset again so a player left playing by one test does not carry into the next.
		PlayerServiceHost.resetPlayer();
	}

	/** The explorer as NowPlayingFragment opens it: the section name travels as "library". */
	private PTExplorerActivity explorer(int section) {
		Intent intent = new Intent(app, PTExplorerActivity.class).putExtra("library", app.getString(section));
		activity = Robolectric.buildActivity(PTExplorerActivity.class, intent).setup().get();
		settle();
		return (PTExplorerActivity) activity;
	}

	private void settle() {
		// Runs main-looper tasks due within the next second of emulated time. Work that completes
		// later needs the polling loops some tests use.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private AbsListView list() {
		return (AbsListView) shown().getView().findViewById(R.id.explorer_listview);
	}

	/**
	 * Positions count data rows only. For a ListView the header count is added, so with one header
	 * tapRow(0) clicks list position 1, while the id still comes from the adapter at position 0.
	 */
	private void tapRow(int position) {
		AbsListView list = list();
		list.performItemClick(null, position + headers(list), list.getAdapter().getItemId(position));
		settle();
	}

	private static int headers(AbsListView list) {
		return list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
	}

	/**
	 * Builds a fresh view for the position from the adapter instead of using a laid-out child, so
	 * any position can be read.
	 */
	private View row(int position) {
		AbsListView list = list();
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * performClick returns false when no listener ran, so a dead button fails the test here.
	 */
	private void click(int id) {
		assertTrue(activity.findViewById(id).performClick());
		settle();
	}

	/** The first line of each row, as the list shows it. */
	private List<String> rows(int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			texts.add(((TextView) row(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/**
	 * Opens the library menu from its header button, then picks a section item from it.
	 */
	private void section(int menuItem) {
		click(R.id.explorer_library);
		click(menuItem);
	}

	/** Types into the input dialog the program shows last and presses its OK button. */
	private void answer(String text) {
		// Uses the latest dialog Robolectric has seen, so call this right after the action that
		// shows the input dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pt_dialog_input_edit)).setText(text);
		dialog.findViewById(R.id.pt_dialog_ok_btn).performClick();
		settle();
	}

	private static List<String> titles(List<Music> songs) {
		List<String> titles = new ArrayList<String>();
		for (Music music : songs) {
			titles.add(music.title);
		}
		return titles;
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void browsesEverySectionAndItsSongs() throws Exception {
		explorer(R.string.all_songs);
		assertEquals("[Alpha, Beta, Gamma]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_album);
		assertEquals(app.getString(R.string.album), ((TextView) activity.findViewById(R.id.explorer_library)).getText().toString());
		assertEquals("[Appetite, Blue]", rows(R.id.explorer_album_list_item_title).toString());
		// Tapping Appetite opens its album detail, which lists its two songs.
		tapRow(0);
		assertTrue(shown() instanceof AlbumDetailFragment);
		assertEquals("[Alpha, Beta]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_artist);
		assertEquals("[Guns, Miles]", rows(R.id.explore_list_item_txt).toString());
		// Opens Guns. Row 0 is the Appetite header, so row 1 is Alpha and row 2 is Beta.
		tapRow(0);
		// an album header, then its songs
		assertEquals("Appetite", ((TextView) row(0).findViewById(R.id.music_list_item_header_txt)).getText().toString());
		assertEquals("Beta", ((TextView) row(2).findViewById(R.id.music_list_item_title)).getText().toString());

		section(R.id.nowplaying_library_context_menu_genre);
		// Genres and folders sort by name, Jazz before Rock. Genre row 0 gives Gamma, and folder
		// row 1 gives the two Rock songs.
		assertEquals("[Jazz, Rock]", rows(R.id.explore_list_item_txt).toString());
		tapRow(0);
		assertEquals("[Gamma]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_Folder);
		assertEquals("[Jazz, Rock]", rows(R.id.explore_list_item_txt).toString());
		tapRow(1);
		assertEquals("[Alpha, Beta]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_favorite);
		// No song has been made a favourite yet, so that list is empty.
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void aTappedSongPlaysWithItsListAsNowPlaying() throws Exception {
		// On the album list, Appetite is opened and its second song, Beta, is tapped. Beta becomes
		// current with the album's songs as now playing, playback starts and the explorer
		// finishes.
		explorer(R.string.album);
		tapRow(0);
		tapRow(1);
		MusicPlaylist playlist = MusicPlaylist.getInstance();
		assertEquals("Beta", playlist.getCurrentMusic().title);
		assertEquals("[Alpha, Beta]", titles(playlist.visibleMusic).toString());
		assertEquals(SoundPlayer.PlayState.PLAYING, SoundPlayer.getInstance().getState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSongsMenuAddsItToAChosenPlaylistAndSharesIt() throws Exception {
		// The playlist exists before the screen opens, so the chooser lists it at position 0 and
		// its id can be passed with the click.
		long mix = MusicUtils.create(app, "Mix");
		explorer(R.string.all_songs);
		row(2).findViewById(R.id.music_list_item_menu).performClick();
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nowplaying_music_context_menu_full_layout).getVisibility());
		assertEquals("Gamma", ((TextView) activity.findViewById(R.id.nowplaying_music_context_title)).getText().toString());

		click(R.id.nowplaying_music_context_menu_add_playlist);
		Intent choose = nextStarted();
		assertEquals(PTChoosePlaylistActivity.class.getName(), choose.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(PTChoosePlaylistActivity.class, choose).setup().get();
		AbsListView playlists = (AbsListView) chooser.findViewById(R.id.choose_playlist_listview);
		// The click passes no view, only position 0 and the Mix id.
		playlists.performItemClick(null, 0, mix);
		assertTrue(chooser.isFinishing());
		// Robolectric does not carry the chooser's result back on its own, so its code and intent
		// are handed to the explorer. The explorer then adds Gamma and toasts add_result_msg with
		// a count of 1 and the name Mix.
		shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle();
		assertEquals("[Gamma]", titles(MusicUtils.getPlaylistMusic(app, mix)).toString());
		assertEquals(String.format(app.getString(R.string.add_result_msg), 1, "Mix"), ShadowToast.getTextOfLatestToast());

		row(0).findViewById(R.id.music_list_item_menu).performClick();
		click(R.id.nowplaying_music_context_menu_share);
		Intent share = nextStarted();
		// Sharing starts a chooser that wraps the send intent, and its stream extra must point at
		// Alpha's file, a.wav.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.wav"));
	}

	@Test
	public void favouritesAreSetThroughThePickerAndClearedFromTheSongMenu() throws Exception {
		explorer(R.string.favorite);
		// The add-songs row on the favourite list starts the picker with from set to FAVORITE.
		click(R.id.explorer_subtitle_add_songs_layout);
		Intent add = nextStarted();
		assertEquals("FAVORITE", add.getStringExtra("from"));
		FragmentActivity explorer = activity;
		activity = Robolectric.buildActivity(PTExplorerAddActivity.class, add).setup().get();
		settle();
		// Rows 0 and 2 of the picker are Alpha and Gamma, so the selection count reads 2.
		tapRow(0);
		tapRow(2);
		assertEquals("2", ((TextView) activity.findViewById(R.id.explorer_edit_select_cnt_txt)).getText().toString());
		click(R.id.explorer_add_done_btn);
		assertTrue(activity.isFinishing());
		// The picker's result reaches the explorer by hand with no data intent. After settling,
		// the explorer shows the two new favourites.
		shadowOf(explorer).receiveResult(add, shadowOf(activity).getResultCode(), null);

		activity = explorer;
		settle();
		assertEquals("[Alpha, Gamma]", rows(R.id.music_list_item_title).toString());
		row(0).findViewById(R.id.music_list_item_menu).performClick();
		// Removing from Alpha's song menu clears its favourite flag both in storage and in the
		// shown list.
		click(R.id.nowplaying_music_context_menu_remove_layout);
		assertEquals("[Gamma]", titles(MusicUtils.getFavoriteMusic(app)).toString());
		assertEquals("[Gamma]", rows(R.id.music_list_item_title).toString());
	}

	@Test
	public void playlistsAreCreatedFilledRenamedReorderedTrimmedAndDeleted() throws Exception {
		explorer(R.string.playlist);
		click(R.id.explorer_subtitle_create_playlist_layout);
		// The create row shows an input dialog, and answering it stores the playlist and lists it.
		answer("Mix");
		assertEquals("[Mix]", rows(R.id.explore_list_item_txt).toString());
		// Keeps the only playlist's id, used to read its songs after it is renamed.
		long id = MusicUtils.getAllPlaylists(app).get(0).playlistId;

		// the row's edit icon opens the rename/delete popup
		row(0).findViewById(R.id.explorer_playlist_edit_ico).performClick();
		settle();
		click(R.id.explorer_playlist_edit_popup_rename);
		answer("Night");
		assertEquals("[Night]", rows(R.id.explore_list_item_txt).toString());

		// filled by album through the add screen
		tapRow(0);
		assertTrue(shown() instanceof PlaylistDetailFragment);
		click(R.id.explorer_subtitle_add_songs_layout);
		Intent add = nextStarted();
		FragmentActivity explorer = activity;
		activity = Robolectric.buildActivity(PTExplorerAddActivity.class, add).setup().get();
		settle();
		section(R.id.nowplaying_library_context_menu_album);
		// Inside the picker's album section, the first tap opens Appetite and the next two pick
		// rows 0 and 1, Alpha and Beta.
		tapRow(0);
		tapRow(0);
		tapRow(1);
		click(R.id.explorer_add_done_btn);
		shadowOf(explorer).receiveResult(add, shadowOf(activity).getResultCode(), null);
		activity = explorer;
		settle();
		assertEquals("[Alpha, Beta]", rows(R.id.music_list_item_title).toString());

		// a long press starts editing: drag Beta to the top, then remove Alpha
		DragSortListView list = (DragSortListView) list();
		// The long-click listener is called directly with no view and position 0, and it must turn
		// dragging on.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(list.isDragEnabled());
		// Moving row 1 to row 0 puts Beta above Alpha, and the new order is stored as soon as the
		// looper settles.
		list.moveItem(1, 0);
		settle();
		assertEquals("[Beta, Alpha]", titles(MusicUtils.getPlaylistMusic(app, id)).toString());
		// In edit mode a tap picks a row instead of playing it; row 1 is now Alpha.
		tapRow(1);
		click(R.id.explorer_playlist_detail_remove);
		// The removal is not complete when the click returns, so storage is polled for up to five
		// seconds, with the looper run between checks.
		long deadline = System.currentTimeMillis() + 5000;
		while (MusicUtils.getPlaylistMusic(app, id).size() > 1 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			settle();
		}
		assertEquals("[Beta]", titles(MusicUtils.getPlaylistMusic(app, id)).toString());

		// back to the playlists, then delete
		activity.onBackPressed();
		settle();
		activity.onBackPressed();
		settle();
		Playlist night = MusicUtils.getAllPlaylists(app).get(0);
		// The remaining playlist's stored song count must read 1 after the removal.
		assertEquals(1, night.songCnt);
		row(0).findViewById(R.id.explorer_playlist_edit_ico).performClick();
		settle();
		// Deleting from the popup removes the playlist from storage and empties the shown list.
		click(R.id.explorer_playlist_edit_popup_delete);
		assertEquals(0, MusicUtils.getAllPlaylists(app).size());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void searchFiltersTheListAndRescanFindsNewFiles() throws Exception {
		explorer(R.string.all_songs);
		click(R.id.explorer_search_ico);
		((EditText) activity.findViewById(R.id.explorer_searchbar_edit)).setText("gam");
		assertEquals("[Gamma]", rows(R.id.music_list_item_title).toString());
		click(R.id.explorer_searchbar_x_btn);
		assertEquals("", ((EditText) activity.findViewById(R.id.explorer_searchbar_edit)).getText().toString());
		assertEquals(3, list().getAdapter().getCount());

		// A new Pop song is written after the first scan. The rescan finishes after the click
		// returns, so the list is polled until it shows four rows, with Delta sorted between Beta
		// and Gamma.
		TestMusic.song(root, "Music/Pop/d.wav", "Delta", "Abba", "Gold", "Pop");
		click(R.id.explorer_actionbar_rescan);
		long deadline = System.currentTimeMillis() + 5000;
		while (list().getAdapter().getCount() < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			settle();
		}
		assertEquals("[Alpha, Beta, Delta, Gamma]", rows(R.id.music_list_item_title).toString());
		// the scan offers the new song for now playing
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Confirming the offer puts Delta first in the now-playing list.
		ask.findViewById(R.id.pt_dialog_ok_btn).performClick();
		assertEquals("Delta", MusicPlaylist.getInstance().visibleMusic.get(0).title);
	}

	@Test
	public void thePickerAddsSongsByArtistGenreAndFolderToNowPlaying() throws Exception {
		// In the artist picker, row 1 is Miles: the first tap opens it and the second picks Gamma,
		// below the Blue header. Later the Rock genre gives Alpha, and in the Rock folder Beta is
		// picked then unpicked, so the count reads 2.
		picker(R.string.artist);
		tapRow(1);
		tapRow(1);
		section(R.id.nowplaying_library_context_menu_genre);
		// searching a group list leaves select-all inert
		click(R.id.explorer_search_ico);
		((EditText) activity.findViewById(R.id.explorer_searchbar_edit)).setText("ro");
		assertEquals("[Rock]", rows(R.id.explore_list_item_txt).toString());
		assertFalse(activity.findViewById(R.id.explorer_edit_select_all_txt).isEnabled());
		click(R.id.explorer_searchbar_x_btn);
		assertEquals("[Jazz, Rock]", rows(R.id.explore_list_item_txt).toString());
		tapRow(1);
		tapRow(0);
		section(R.id.nowplaying_library_context_menu_Folder);
		tapRow(1);
		tapRow(1);
		tapRow(1);
		assertEquals("2", ((TextView) activity.findViewById(R.id.explorer_edit_select_cnt_txt)).getText().toString());
		click(R.id.explorer_add_done_btn);
		// Done sets RESULT_OK and appends the picks to now playing, so only its last two entries
		// are checked.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Music> nowPlaying = MusicPlaylist.getInstance().visibleMusic;
		assertEquals("[Alpha, Gamma]", titles(nowPlaying.subList(nowPlaying.size() - 2, nowPlaying.size())).toString());
	}

	@Test
	public void theChooserCreatesAPlaylistAndAddsTheSongItWasGiven() throws Exception {
		// Gamma is taken as the third entry of getAllMusic, matching the title order the lists
		// show.
		Music gamma = MusicUtils.getAllMusic(app).get(2);
		Intent intent = new Intent(app, PTChoosePlaylistActivity.class).putExtra("id", gamma.id);
		Activity chooser = Robolectric.buildActivity(PTChoosePlaylistActivity.class, intent).setup().get();
		chooser.findViewById(R.id.choose_playlist_create).performClick();
		settle();
		// An empty title is refused with a toast and the chooser stays open. The next answer goes
		// to whichever input dialog is now the latest.
		answer("");
		assertEquals(app.getString(R.string.please_enter_a_playlist_title), ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isFinishing());
		answer("Road");
		assertTrue(chooser.isFinishing());
		Playlist road = MusicUtils.getAllPlaylists(app).get(0);
		assertEquals("Road", road.playlist);
		assertEquals("[Gamma]", titles(MusicUtils.getPlaylistMusic(app, road.playlistId)).toString());
	}

	/** A song list the system builds again, as after a rotation, loads its songs again. */
	@Test
	public void songListsComeBackWhenTheSystemRebuildsTheScreen() throws Exception {
		// For each of the two screens and three group sections, the first group is opened and the
		// activity rebuilt. The rebuilt screen's list must hold two rows again.
		for (Class<? extends FragmentActivity> screen : Arrays.asList(PTExplorerActivity.class, PTExplorerAddActivity.class)) {
			for (int section : new int[] {R.string.artist, R.string.album, R.string.genre}) {
				Intent intent = new Intent(app, screen).putExtra("from", "NOWPLAYING").putExtra("library", app.getString(section));
				ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen, intent).setup();
				activity = controller.get();
				settle();
				tapRow(0);
				// recreate() destroys and rebuilds the activity, so the field is reassigned to the
				// new instance before the list is read.
				activity = controller.recreate().get();
				settle();
				assertEquals(2, list().getAdapter().getCount());
			}
		}
	}

	/** Picks rows in edit mode and taps remove. */
	private void removePicked(int... positions) {
		// The replaced executor runs each AsyncTask's background step at once on the calling
		// thread and then checks the list against its adapter. This places the check between the
		// stored removal and the delivery of its progress.
		AbsListView list = list();
		ShadowPausedAsyncTask.overrideExecutor(worker -> {
			worker.run();
			// the removal is stored, its progress not yet shown: the list counts the rows it was told of
			assertEquals(list.getCount(), list.getAdapter().getCount());
		});
		// The long press turns on edit mode, so the taps that follow pick rows instead of opening
		// or playing them.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		for (int position : positions) {
			tapRow(position);
		}
		click(R.id.explorer_playlist_detail_remove);
	}

	@Test
	public void pickedFavouritesAndPlaylistSongsLeaveTheListOnItsOwnThread() throws Exception {
		List<Music> songs = MusicUtils.getAllMusic(app);
		// All three songs are favourites, and picking rows 0 and 1 removes Alpha and Beta, leaving
		// Gamma.
		MusicUtils.setMusicFavorites(app, songs);
		explorer(R.string.favorite);
		removePicked(0, 1);
		assertEquals("[Gamma]", rows(R.id.music_list_item_title).toString());

		long id = MusicUtils.create(app, "Mix");
		// Mix holds Alpha, Beta and Gamma. In its detail, picking rows 1 and 2 leaves only Alpha,
		// both stored and shown.
		MusicUtils.addSongsToPlaylist(app, id, "Mix", songs);
		section(R.id.nowplaying_library_context_menu_playlist);
		tapRow(0);
		removePicked(1, 2);
		assertEquals("[Alpha]", titles(MusicUtils.getPlaylistMusic(app, id)).toString());
		assertEquals("[Alpha]", rows(R.id.music_list_item_title).toString());
	}

	/** While searching, a song dragged onto a shown row lands there in the whole playlist. */
	@Test
	public void aSongDraggedWhileSearchingMovesAmongTheShownSongs() throws Exception {
		List<Music> songs = MusicUtils.getAllMusic(app);
		long id = MusicUtils.create(app, "Mix");
		// The stored order is Alpha, Gamma, Beta. The search shows Alpha and Beta, and dragging
		// shown row 0 onto shown row 1 puts Alpha at Beta's place in the whole list, giving Gamma,
		// Beta, Alpha.
		MusicUtils.addSongsToPlaylist(app, id, "Mix", Arrays.asList(songs.get(0), songs.get(2), songs.get(1)));
		explorer(R.string.playlist);
		tapRow(0);
		click(R.id.explorer_search_ico);
		((EditText) activity.findViewById(R.id.explorer_searchbar_edit)).setText("a g");
		assertEquals("[Alpha, Beta]", rows(R.id.music_list_item_title).toString());
		DragSortListView list = (DragSortListView) list();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.moveItem(0, 1);
		settle();
		assertEquals("[Gamma, Beta, Alpha]", titles(MusicUtils.getPlaylistMusic(app, id)).toString());
	}

	/** The song picker as the now-playing menu opens it, on the given section. */
	private void picker(int section) {
		Intent intent = new Intent(app, PTExplorerAddActivity.class).putExtra("from", "NOWPLAYING")
				.putExtra("library", app.getString(section));
		activity = Robolectric.buildActivity(PTExplorerAddActivity.class, intent).setup().get();
		settle();
	}

	/** On a list of albums the subtitle row reads "Choose album", and a tap on it selects nothing. */
	@Test
	public void theChooseRowOfAnAlbumListSelectsNothing() throws Exception {
		picker(R.string.album);
		click(R.id.explorer_subtitle_select_all_layout);
		assertEquals(app.getString(R.string.choose_album), ((TextView) activity.findViewById(R.id.explorer_edit_select_all_txt)).getText().toString());
		// With nothing selected, the done button stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.explorer_add_done_btn).getVisibility());
	}
}
