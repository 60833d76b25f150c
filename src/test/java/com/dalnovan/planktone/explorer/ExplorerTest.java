package com.dalnovan.planktone.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalnovan.common.StorageUtils;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;

import org.junit.After;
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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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
		BillingTestSupport.install(app).setPaid(PurchaseManager.SKU_TIME_LIMIT);
		BillingTestSupport.reload(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = StorageUtils.listStorageDirs(app)[0];
		song("Music/Rock/a.wav", "Alpha", "Guns", "Appetite", "Rock");
		song("Music/Rock/b.wav", "Beta", "Guns", "Appetite", "Rock");
		song("Music/Jazz/c.wav", "Gamma", "Miles", "Blue", "Jazz");
		// what the start screen does: scan, read each file, store the tags; then the player
		List<Music> found = MusicUtils.scanMusicLibrary(app);
		for (Music music : found) {
			MusicUtils.readMetadataWithBass(app, music, "UTF-8");
		}
		MusicUtils.updateMusicTags(app, found);
		resetPlayer();
		SoundPlayer.getOrCreate(app, ((PlankToneApplication) app).getTracker());
	}

	@After
	public void tearDown() throws Exception {
		resetPlayer();
	}

	private void resetPlayer() throws Exception {
		if (SoundPlayer.getInstance() != null) {
			SoundPlayer.getInstance().release();
		}
		for (Class<?> c : new Class<?>[] {SoundPlayer.class, MusicPlaylist.class, PlayerManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private void song(String name, String title, String artist, String album, String genre) throws Exception {
		String path = TestMusic.writeWav(new File(root, name), 0.5, 44100, 2).getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
	}

	/** The explorer as NowPlayingFragment opens it: the section name travels as "library". */
	private PTExplorerActivity explorer(int section) {
		Intent intent = new Intent(app, PTExplorerActivity.class).putExtra("library", app.getString(section));
		activity = Robolectric.buildActivity(PTExplorerActivity.class, intent).setup().get();
		settle();
		return (PTExplorerActivity) activity;
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private AbsListView list() {
		return (AbsListView) shown().getView().findViewById(R.id.explorer_listview);
	}

	private void tapRow(int position) {
		AbsListView list = list();
		list.performItemClick(null, position + headers(list), list.getAdapter().getItemId(position));
		settle();
	}

	private static int headers(AbsListView list) {
		return list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
	}

	private View row(int position) {
		AbsListView list = list();
		return list.getAdapter().getView(position, null, list);
	}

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

	private void section(int menuItem) {
		click(R.id.explorer_library);
		click(menuItem);
	}

	@Test
	public void browsesEverySectionAndItsSongs() throws Exception {
		explorer(R.string.all_songs);
		assertEquals("[Alpha, Beta, Gamma]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_album);
		assertEquals(app.getString(R.string.album), ((TextView) activity.findViewById(R.id.explorer_library)).getText().toString());
		assertEquals("[Appetite, Blue]", rows(R.id.explorer_album_list_item_title).toString());
		tapRow(0);
		assertTrue(shown() instanceof AlbumDetailFragment);
		assertEquals("[Alpha, Beta]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_artist);
		assertEquals("[Guns, Miles]", rows(R.id.explore_list_item_txt).toString());
		tapRow(0);
		// an album header, then its songs
		assertEquals("Appetite", ((TextView) row(0).findViewById(R.id.music_list_item_header_txt)).getText().toString());
		assertEquals("Beta", ((TextView) row(2).findViewById(R.id.music_list_item_title)).getText().toString());

		section(R.id.nowplaying_library_context_menu_genre);
		assertEquals("[Jazz, Rock]", rows(R.id.explore_list_item_txt).toString());
		tapRow(0);
		assertEquals("[Gamma]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_Folder);
		assertEquals("[Jazz, Rock]", rows(R.id.explore_list_item_txt).toString());
		tapRow(1);
		assertEquals("[Alpha, Beta]", rows(R.id.music_list_item_title).toString());

		section(R.id.nowplaying_library_context_menu_favorite);
		assertEquals(0, list().getAdapter().getCount());
	}
}
