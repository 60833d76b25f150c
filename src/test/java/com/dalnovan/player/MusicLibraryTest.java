/*
 * setUp writes three tagged WAV songs, two in Music/Rock and one in Music/Jazz, and scans them.
 * Each test then works one area of MusicUtils or MusicSettingsStore against that library: rescans
 * and removal, album, artist, genre and folder lists, favourites and recently added, the
 * now-playing list, playlists, per-track sound settings, and the failure on unmounted storage.
 * find, titles and folderNames turn query results into titles or names, which the assertions
 * compare as whole lists, so both order and content are checked.
 */
package com.dalnovan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.StorageUtils;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.TestMusic;
import com.dalnovan.player.orm.Album;
import com.dalnovan.player.orm.Artist;
import com.dalnovan.player.orm.Folder;
import com.dalnovan.player.orm.Genre;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The library database as MusicUtils runs it, on WAV files in the emulated storage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class MusicLibraryTest {

	private Context context;
	private File root;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = StorageUtils.listStorageDirs(context)[0];
		// b.wav is written before a.wav, so the Alpha-before-Beta orders asserted below do not
		// come from the order in which the files were written.
		TestMusic.song(root, "Music/Rock/b.wav", "Beta", "Guns N' Roses", "Appetite", "Rock");
		TestMusic.song(root, "Music/Rock/a.wav", "Alpha", "Guns N' Roses", "Appetite", "Rock");
		TestMusic.song(root, "Music/Jazz/c.wav", "Gamma", "Miles", "Kind of Blue", "Jazz");
		// Every file is new on the first scan, so it reports 3.
		assertEquals(3, scan());
	}

	@Test
	public void scanAddsNewFilesKeepsKnownOnesAndDropsRemovedOnes() throws Exception {
		Music alpha = find(MusicUtils.getAllMusic(context), "Alpha");
		assertEquals(new File(root, "Music/Rock/a.wav").getAbsolutePath(), alpha.path);
		assertEquals(44100, alpha.sampleRate);
		// The favourite is set before the rescans to show that a rescan keeps the stored data of
		// songs it already knows.
		MusicUtils.setMusicFavorite(context, alpha, true);

		// Nothing changed, so the rescan finds 0 new songs.
		assertEquals(0, scan());
		new File(root, "Music/Jazz/c.wav").delete();
		TestMusic.song(root, "Music/Pop/d.wav", "Delta", "Abba", "Gold", "Pop");
		String delta = new File(root, "Music/Pop/d.wav").getAbsolutePath();
		// The shadow retriever keys metadata by absolute path; the track number "2" comes back
		// below as Delta's track.
		ShadowMediaMetadataRetriever.addMetadata(delta, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "2");
		ShadowMediaMetadataRetriever.addMetadata(delta, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, "9");
		// Only d.wav is new, so this gives 1; c.wav's row is dropped because its file was deleted,
		// as the title list below confirms.
		assertEquals(1, scan());

		List<Music> all = MusicUtils.getAllMusic(context);
		assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), titles(all));
		// The favourite flag is stored as the string "Y".
		assertEquals("Y", find(all, "Alpha").isFavorite);
		assertEquals("2", find(all, "Delta").track);
		// Jazz disappears along with its only song, and Pop appears with Delta.
		assertEquals(Arrays.asList("Pop", "Rock"), folderNames(MusicUtils.getAllFolders(context)));

		new File(root, "Music/Pop/d.wav").delete();
		// Drops d.wav, whose file is gone, without a full rescan.
		MusicUtils.removeMissingMusic(context);
		assertEquals(Arrays.asList("Alpha", "Beta"), titles(MusicUtils.getAllMusic(context)));
	}

	@Test
	public void libraryListsGroupSongsByAlbumArtistGenreAndFolder() throws Exception {
		List<Album> albums = MusicUtils.getAllAlbums(context);
		assertEquals("Appetite", albums.get(0).album);
		assertEquals(2, albums.get(0).songCnt);
		// Appetite sorts before Kind of Blue, so it comes first, with 2 songs.
		assertEquals(2, albums.size());
		List<Artist> artists = MusicUtils.getAllArtists(context);
		assertEquals("Guns N' Roses", artists.get(0).artist);
		assertEquals(2, artists.get(0).songCnt);
		List<Genre> genres = MusicUtils.getAllGenres(context);
		assertEquals("Jazz", genres.get(0).genre);
		assertEquals(2, genres.size());

		assertEquals(Arrays.asList("Alpha", "Beta"), titles(MusicUtils.getAlbumMusic(context, "Appetite")));
		assertEquals(Arrays.asList("Gamma"), titles(MusicUtils.getGenreMusic(context, "Jazz")));
		assertEquals(2, MusicUtils.countArtistSongs(context, "Guns N' Roses"));
		assertEquals(1, MusicUtils.countAlbumSongs(context, "Kind of Blue"));
		// one album header, then its songs
		List<Music> grouped = MusicUtils.getArtistSongsGrouped(context, "Guns N' Roses");
		// Index 0 is the album header, so subList(1, 3) holds the two songs.
		assertEquals(Arrays.asList("Alpha", "Beta"), titles(grouped.subList(1, 3)));
		assertEquals("Appetite", grouped.get(0).album);

		List<Folder> folders = MusicUtils.getAllFolders(context);
		assertEquals(Arrays.asList("Jazz", "Rock"), folderNames(folders));
		Folder rock = folders.get(1);
		assertEquals(2, rock.songCnt);
		// A folder's songs are looked up by its path joined directly to its folder name.
		assertEquals(Arrays.asList("Alpha", "Beta"), titles(MusicUtils.getFolderMusic(context, rock.path + rock.folder)));
	}

	@Test
	public void favouritesAndRecentlyAdded() throws Exception {
		List<Music> all = MusicUtils.getAllMusic(context);
		MusicUtils.setMusicFavorites(context, Arrays.asList(find(all, "Alpha"), find(all, "Gamma")));
		// Unfavouriting Gamma leaves Alpha as the only favourite.
		MusicUtils.setMusicUnfavorite(context, Arrays.asList(find(all, "Gamma")));
		assertEquals(Arrays.asList("Alpha"), titles(MusicUtils.getFavoriteMusic(context)));

		// All three songs count as recently added until they are played.
		assertEquals(3, MusicUtils.getRecentlyAddedMusic(context).size());
		MusicUtils.updatePlayCount(context, find(all, "Beta"));
		// After Beta's play count rises it leaves the list; the remainder is sorted because its
		// order is not asserted.
		List<String> recent = titles(MusicUtils.getRecentlyAddedMusic(context));
		Collections.sort(recent);
		assertEquals(Arrays.asList("Alpha", "Gamma"), recent);
	}

	@Test
	public void nowPlayingIsSetSortedAndTrimmed() throws Exception {
		// the first load fills now playing with the whole library
		assertEquals(3, MusicUtils.loadNowPlaying(context).size());
		List<Music> all = MusicUtils.getAllMusic(context);
		MusicUtils.setNowPlayingFromList(context, Arrays.asList(find(all, "Gamma"), find(all, "Beta"), find(all, "Alpha")));
		// Loading keeps the order that was set (Gamma, Beta, Alpha), not title order.
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(MusicUtils.loadNowPlaying(context)));

		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(MusicUtils.sortNowPlayingByTitle(context, true)));
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(MusicUtils.sortNowPlayingByTitle(context, false)));
		// By artist descending, Miles comes before Guns N' Roses; its two songs come out Alpha,
		// Beta, which is not their stored order (Beta, Alpha).
		assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(MusicUtils.sortNowPlayingByArtist(context, false)));
		// By album ascending, Appetite (Alpha, Beta) comes before Kind of Blue (Gamma).
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(MusicUtils.sortNowPlayingByAlbum(context, true)));

		MusicUtils.removeFromNowPlaying(context, find(all, "Beta"));
		assertEquals(Arrays.asList("Alpha", "Gamma"), titles(MusicUtils.loadNowPlaying(context)));
		// A song removed from now playing is no longer found by id, while one still in the list
		// is.
		assertNull(MusicUtils.getNowPlayingMusicById(context, find(all, "Beta").id));
		assertEquals("Gamma", MusicUtils.getNowPlayingMusicById(context, find(all, "Gamma").id).title);
	}

	@Test
	public void playlistsAreCreatedFilledReorderedRenamedAndDeleted() throws Exception {
		List<Music> all = MusicUtils.getAllMusic(context);
		// The apostrophe in this name, like the one in "Guns N' Roses", has to be stored and
		// matched unchanged for the assertions below to pass.
		long id = MusicUtils.create(context, "Road's Mix");
		MusicUtils.addSongsToPlaylist(context, id, "Road's Mix", Arrays.asList(find(all, "Beta"), find(all, "Alpha")));
		MusicUtils.addSongToPlaylist(context, id, "Road's Mix", find(all, "Gamma").id);
		// The list songs keep their given order (Beta, Alpha), and the single add appends Gamma
		// after them.
		assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), titles(MusicUtils.getPlaylistMusic(context, id)));

		MusicUtils.replacePlaylistSongs(context, id, "Road's Mix", Arrays.asList(find(all, "Gamma"), find(all, "Alpha"), find(all, "Beta")));
		MusicUtils.removeSongsFromPlaylist(context, id, Arrays.asList(find(all, "Alpha")));
		// Replacing sets the order to Gamma, Alpha, Beta; removing Alpha then leaves Gamma, Beta.
		assertEquals(Arrays.asList("Gamma", "Beta"), titles(MusicUtils.getPlaylistMusic(context, id)));

		MusicUtils.renamePlaylist(context, id, "Night");
		List<Playlist> playlists = MusicUtils.getAllPlaylists(context);
		assertEquals("Night", playlists.get(0).playlist);
		// Renaming keeps the playlist's two songs.
		assertEquals(2, playlists.get(0).songCnt);

		MusicUtils.deletePlaylist(context, id);
		assertEquals(0, MusicUtils.getAllPlaylists(context).size());
		// Deleting removes the playlist and its song entries.
		assertEquals(0, MusicUtils.getPlaylistMusic(context, id).size());
	}

	@Test
	public void trackSoundIsSavedAndCleared() throws Exception {
		Music alpha = find(MusicUtils.getAllMusic(context), "Alpha");
		// Ten band values, whose order must survive the round trip unchanged.
		int[] eq = {1, 2, 3, 4, 5, -5, -4, -3, -2, -1};
		// The gain is passed as the string "1.5" and read back as 1.5f.
		MusicSettingsStore.saveSettings(context, alpha, eq, "Vivid", "1.5");

		Music saved = find(MusicUtils.getTrackSoundedMusic(context), "Alpha");
		assertEquals(Arrays.toString(eq), Arrays.toString(saved.getEqValue()));
		assertEquals("Vivid", saved.tone);
		assertEquals(1.5f, saved.gain, 0f);

		MusicSettingsStore.clearSettings(context, alpha);
		assertEquals(0, MusicUtils.getTrackSoundedMusic(context).size());
		Music cleared = find(MusicUtils.getAllMusic(context), "Alpha");
		// Clearing removes the EQ values (null) and the track drops out of the sounded list; its
		// tone returns to the value it had before saving.
		assertNull(cleared.getEqValue());
		assertEquals(alpha.tone, cleared.tone);
	}

	@Test(expected = StorageException.class)
	public void scanFailsWhenStorageIsNotMounted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MusicUtils.scanMusicLibrary(context);
	}

	/** The scan as PTStartActivity runs it; the number of new songs. */
	private int scan() throws Exception {
		// scanLibrary returns the songs it newly added; only their count is used.
		return TestMusic.scanLibrary(context).size();
	}

	private static Music find(List<Music> list, String title) {
		for (Music music : list) {
			if (title.equals(music.title)) {
				return music;
			}
		}
		// The message lists every title, to show what the list held instead.
		throw new AssertionError(title + " not in " + titles(list));
	}

	private static List<String> titles(List<Music> list) {
		List<String> titles = new ArrayList<String>();
		for (Music music : list) {
			titles.add(music.title);
		}
		return titles;
	}

	private static List<String> folderNames(List<Folder> list) {
		List<String> names = new ArrayList<String>();
		for (Folder folder : list) {
			names.add(folder.folderName);
		}
		return names;
	}
}
