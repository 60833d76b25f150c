/*
 * Static helpers for a music player that keep a local database, reached through the AbatisService
 * singleton, in step with audio files on device storage. The database holds the music, nowplaying,
 * playlist, playlistsong and folder tables. Most methods either run a named query such as
 * "getAllMusic" or build SQL text directly, doubling single quotes in text values.
 * scanMusicLibrary walks storage roots to register files, and loadMusicMetadata fills a Music
 * object from BASS, MediaStore, MediaMetadataRetriever or ID3 tags, in that order. BASS must be
 * initialized around that read, which readMetadataWithBass does. Now-playing order lives in
 * npSortOrder, so each sort method reads rows in the new order, clears the table and reinserts
 * them with increasing sort values.
 */
package com.dalnovan.player;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import asia.sonix.android.orm.AbatisException;
import asia.sonix.android.orm.AbatisService;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.dalnovan.common.StorageException;
import com.dalnovan.common.StorageUtils;
import com.dalnovan.common.utils.CharsetDetector;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.utils.StringCodec;
import com.dalnovan.planktone.R;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.effect.DecoderChannel;
import com.dalnovan.player.orm.Album;
import com.dalnovan.player.orm.Artist;
import com.dalnovan.player.orm.Folder;
import com.dalnovan.player.orm.Genre;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Playlist;
import com.un4seen.bass.BASS;
import com.un4seen.bass.NativeInitiater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MusicUtils {

	/**
	 * Matches a file name without whitespace that ends in a dot and one of the listed extensions.
	 * The inline (?i) makes the extension case-insensitive, so "Track01.MP3" matches but "Track
	 * 01.mp3" does not until its spaces are removed.
	 */
	private static final Pattern		AUDIO_FILE_PATTERN	= Pattern.compile("([^\\s]+(\\.(?i)(mp3|flac|ogg|aac|alac|m4a|ape|tta|dsf|dff|aiff))$)");
	
	/**
	 * Wraps loadMusicMetadata in a BASS init/free pair, because readBassInfo opens a BASS decode
	 * stream. The native library is loaded first so the BASS calls can resolve.
	 */
	public static void readMetadataWithBass(Context context, Music music, String charsetName) throws IOException {
		boolean initSuccess = false;
		
		NativeInitiater.initNativeLib(context.getApplicationContext());
		
		// A failed init is only logged, whether BASS reports it was already initialized or gives
		// another error, and the metadata read still goes ahead.
		initSuccess = BASS.BASS_Init(0, 44100, 0);
		if (!initSuccess) {
			if (BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_ALREADY) {
				Logger.log(String.format("MusicUtils.java:190 BASS aready initialized... (error code: %d)", BASS.BASS_ErrorGetCode()));
			} else {
				Logger.log(String.format("MusicUtils.java:192 BASS cannot initialized... (error code: %d)", BASS.BASS_ErrorGetCode()));
			}
		}

		// Sets a BASS configuration option before any stream exists, so it applies to the decode
		// stream that readBassInfo creates.
		BASS.BASS_SetConfig(67329, 1);
		
		loadMusicMetadata(context, music, charsetName);
		
		// Each call frees BASS again, so every metadata read does its own init and free.
		BASS.BASS_Free();
	}
	
	/**
	 * Persists only the in-memory duration, in seconds as set by the metadata readers, for the row
	 * whose id equals music.id.
	 */
	public static void updateDuration(Context context, Music music) {
		String sql = "UPDATE music SET duration = " + music.duration + " WHERE id = '" + music.id + "';";
		AbatisService.getInstance(context.getApplicationContext()).executeSql(sql);
	}
	
	/**
	 * Writes playedCnt exactly as held in the object and sets isNew to 'N', so a played track
	 * stops counting as new.
	 */
	public static void updatePlayCount(Context context, Music music) {
		AbatisService.getInstance(context.getApplicationContext()).executeSql("UPDATE music SET playedCnt = " + music.playedCnt + ", isNew = 'N' WHERE id = '" + music.id + "';");
	}
	
	/**
	 * Asks the named query getCurrentPlaylistId for the id to use, inserts the playlist row under
	 * it and returns that id. If the result has no playlistId, String.valueOf yields "null" and
	 * Long.parseLong throws NumberFormatException before anything is inserted.
	 */
	public static long create(Context context, String playlistName) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = service.executeForMap("getCurrentPlaylistId", null);
		long playlistId = Long.parseLong(String.valueOf(map.get("playlistId")));
		
		// Quotes are doubled for SQL, so a name like Rock 'n' Roll is stored through the literal
		// 'Rock ''n'' Roll'.
		String sql = "INSERT INTO playlist (playlistId, playlist) VALUES (" + playlistId + ", '" + playlistName.replace("'", "''") + "');";
		service.executeSql(sql);
		
		return playlistId;
	}
	
	/**
	 * Saves equalizer values, tone and gain through the named query updateMusicTrackInfo. The same
	 * values are then mirrored into the Music object, so if execute throws, the object keeps its
	 * old values.
	 */
	public static void saveTrackInfo(Context context, Music music, int[] valueList, String tone, String gain) throws AbatisException {
		
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", music.id);
		map.put("eqValue", formatEqValues(valueList));
		map.put("tone", tone.replace("'", "''"));
		map.put("gain", gain);
		
		service.execute("updateMusicTrackInfo", map);
		
		music.setEqValue(valueList);
		// Parsing happens after the database write, so a gain string that is not a float throws
		// NumberFormatException with the row already updated.
		music.gain = Float.parseFloat(gain);
		music.tone = tone;
	}
	
	/**
	 * Clears the stored track settings and resets the object to the defaults used elsewhere: no
	 * equalizer values, gain 0 and tone "normal".
	 */
	public static void clearTrackInfo(Context context, Music music) throws AbatisException {

		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", music.id);
		
		service.execute("updateMusicRemoveTrackInfo", map);
		
		music.eqValue = null;
		music.gain = 0;
		music.tone = "normal";
	}
	
	/**
	 * Turns the band values into the decimal text stored in the eqValue column by saveTrackInfo.
	 */
	private static String formatEqValues(int[] valueList) {
		StringBuilder builder = new StringBuilder();
		
		for (int i: valueList) {
			builder.append(String.valueOf(i));
			if (0 != valueList.length - 1) {
				builder.append(",");
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Replaces the whole now-playing table with the given songs in list order. Each INSERT ...
	 * SELECT copies the row's columns from music by id, so an id with no music row adds nothing.
	 * The play count starts at 0, isNew at 'Y', and npSortOrder at 1 and counts up, so songs a, b,
	 * c get 1, 2, 3.
	 */
	public static void setNowPlayingFromList(Context context, List<Music> musicList) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		service.executeSql("DELETE FROM nowplaying;");
		
		List<String> queryList = new ArrayList<String>();
		int ix = 1;
		for (Music music: musicList) {
			// The add date is computed by SQLite at insert time rather than by Java, so it can
			// differ slightly between rows of one batch.
			String query = "INSERT OR REPLACE INTO nowplaying (id, album, artist, title, displayName, duration, genre, npAddDate, npPlayedCnt, npIsNew, npSortOrder) SELECT id, album, artist, title, displayName, duration, genre, CAST(strftime('%s%f','now') as INTEGER), 0, 'Y', " + ix + " FROM music WHERE id = '" + music.id + "';";
			queryList.add(query);
			
			ix++;
		}
		
		service.executeBatchWithQueryIgnoreException(queryList);
	}

	/**
	 * Returns the songs of one playlist through the named query getPlaylistMusicList, keyed by
	 * playlistId.
	 */
	public static List<Music> getPlaylistMusic(Context context, long playlistId) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());

		Map<String,Object> map = new HashMap<String, Object>();
		map.put("playlistId", playlistId);
		
		return service.executeForDAOList("getPlaylistMusicList", map, Music.class);
	}
	
	/**
	 * Deletes every playlistsong row with this playlist and song id, so if a song was added twice,
	 * both entries go.
	 */
	public static void removeMusicFromPlaylist(Context context, long playlistId, Music music) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());

		String sql = "DELETE FROM playlistsong WHERE playlistId = " + playlistId + " AND id = '" + music.id + "';";
		service.executeSql(sql);
	}
	
	/**
	 * Builds now-playing inserts from the in-memory Music fields instead of copying from the music
	 * table. album, artist, title, displayName and genre must be non-null because replace is
	 * called on each of them. Sort values start at sortStart and rise by one per song, so
	 * sortStart 0 with three songs gives 0, 1, 2.
	 */
	private static List<String> makeAddQueries(List<Music> musicList, int sortStart) {
		List<String> retList = new ArrayList<String>();
		
		int addCount = 0;
		// One timestamp is taken before the loop, so every row in this batch gets the same
		// npAddDate.
		long addDate = System.currentTimeMillis();
		
		int ix = sortStart;
		for (Music music : musicList) {
			StringBuilder builder = new StringBuilder();
			
			builder.append("INSERT OR REPLACE INTO nowplaying");
			builder.append(" (");
			builder.append("id, album, artist, title, displayName, duration, genre, npAddDate, npPlayedCnt, npIsNew, npSortOrder");
			builder.append(")");
			builder.append(" VALUES ");
			builder.append("(");
			builder.append("'").append(music.id).append("', ");
			builder.append("'").append(music.album.replace("'", "''")).append("', ");
			builder.append("'").append(music.artist.replace("'", "''")).append("', "); 
			builder.append("'").append(music.title.replace("'", "''")).append("', ");
			builder.append("'").append(music.displayName.replace("'", "''")).append("', ");
			// Duration is written as a quoted literal, unlike the numeric add date and sort order
			// that follow.
			builder.append("'").append(music.duration).append("', ");
			builder.append("'").append(music.genre.replace("'", "''")).append("', "); 
			builder.append(addDate).append(", ");
			builder.append(addCount).append(", ");
			builder.append("'Y'").append(", ");
			builder.append(ix);
			builder.append(")");
			builder.append(";");
			
			retList.add(builder.toString());
			ix++;
		}
		
		return retList;
	}
	
	/**
	 * Builds one DELETE per song and runs them together as a single batch call.
	 */
	public static void removeListFromNowPlaying(Context context, List<Music> musicList) {
		List<String> queryList = new ArrayList<String>();
		
		for (Music music: musicList) {
			String sql = "DELETE FROM nowplaying WHERE id = '" + music.id + "';";
			queryList.add(sql);
		}
		
		AbatisService.getInstance(context.getApplicationContext()).executeBatchWithQueryIgnoreException(queryList);
	}
	
	/**
	 * Marks each given song as a favorite with one UPDATE per id, run as one batch;
	 * setMusicUnfavorite below does the same with 'N'.
	 */
	public static void setMusicFavorites(Context context, List<Music> musicList) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		List<String> queryList = new ArrayList<String>();
		
		for (Music music: musicList) {
			queryList.add("UPDATE music SET isFavorite = 'Y' WHERE id = '" + music.id + "';");
		}
		
		service.executeBatchWithQueryIgnoreException(queryList);
	}
	
	public static void setMusicUnfavorite(Context context, List<Music> musicList) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		List<String> queryList = new ArrayList<String>();
		
		for (Music music: musicList) {
			queryList.add("UPDATE music SET isFavorite = 'N' WHERE id = '" + music.id + "';");
		}
		
		service.executeBatchWithQueryIgnoreException(queryList);
	}
	
	/**
	 * Single-song favorite toggle through the named query setMusicFavorite, storing 'Y' or 'N'.
	 */
	public static void setMusicFavorite(Context context, Music music, boolean addToFavorite) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("id", music.id);
		if (addToFavorite) {
			map.put("isFavorite", "Y");
		} else {
			map.put("isFavorite", "N");
		}
		
		service.execute("setMusicFavorite", map);
	}
	
	public static List<Music> getAllMusic(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		return service.executeForDAOList("getAllMusic", null, Music.class);
	}
	
	/**
	 * ascending true selects the Asc query, false the Desc one.
	 */
	public static List<Music> sortNowPlayingByArtist(Context context, boolean ascending) throws AbatisException {
		// Reads now-playing in the requested order, empties the table, reinserts in that order
		// through appendToNowPlaying and returns the result of loadNowPlaying. The read must come
		// before the delete, because the delete removes the rows being read.
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		List<Music> musicList = service.executeForDAOList("getNowplayingOrderByArtist" + (ascending ? "Asc" : "Desc"), null, Music.class);
		
		service.executeSql("DELETE FROM nowplaying;");
		
		// The reinsert copies columns from music by id, so each row's now-playing play count
		// resets to 0 and isNew to 'Y'.
		appendToNowPlaying(context, musicList);
		
		return loadNowPlaying(context);
	}
	
	/**
	 * Same read, clear and reinsert sequence as sortNowPlayingByArtist, ordered by album.
	 */
	public static List<Music> sortNowPlayingByAlbum(Context context, boolean ascending) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		List<Music> musicList = service.executeForDAOList("getNowplayingOrderByAlbum" + (ascending ? "Asc" : "Desc"), null, Music.class);
		
		service.executeSql("DELETE FROM nowplaying;");
		
		appendToNowPlaying(context, musicList);
		
		return loadNowPlaying(context);
	}
	
	/**
	 * Same sequence, ordered by title.
	 */
	public static List<Music> sortNowPlayingByTitle(Context context, boolean ascending) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		List<Music> musicList = service.executeForDAOList("getNowplayingOrderByTitle" + (ascending ? "Asc" : "Desc"), null, Music.class);
		
		service.executeSql("DELETE FROM nowplaying;");
		
		appendToNowPlaying(context, musicList);
		
		return loadNowPlaying(context);
	}
	
	/**
	 * Same sequence with a single fixed order from getNowplayingOrderByAlbumTrack, which takes no
	 * direction.
	 */
	public static List<Music> sortNowPlayingByAlbumTrack(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		List<Music> musicList = service.executeForDAOList("getNowplayingOrderByAlbumTrack", null, Music.class);
		
		service.executeSql("DELETE FROM nowplaying;");
		
		appendToNowPlaying(context, musicList);
		
		return loadNowPlaying(context);
	}
	
	/**
	 * Appends songs after the current now-playing content. The named query getNowplayingSortOrder
	 * gives the starting sort value, and each song takes the next one, so a start of 5 with three
	 * songs gives 5, 6 and 7. Rows are copied from music by id.
	 */
	private static void appendToNowPlaying(Context context, List<Music> musicList) throws AbatisException {
		
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> result = service.executeForMap("getNowplayingSortOrder", null);
		// A missing npSortOrder parses as the text "null" and throws NumberFormatException before
		// any insert.
		long currentSortOrder = Long.parseLong(String.valueOf(result.get("npSortOrder")));
		
		List<String> queryList = new ArrayList<String>();
		for (Music music: musicList) {
			String sql = "INSERT OR REPLACE INTO nowplaying (id, album, artist, title, displayName, duration, genre, npAddDate, npPlayedCnt, npIsNew, npSortOrder) SELECT id, album, artist, title, displayName, duration, genre, CAST(strftime('%s%f','now') as INTEGER), 0, 'Y', " + currentSortOrder + " FROM music WHERE id = '" + music.id + "';";
			queryList.add(sql);
			
			currentSortOrder++;
		}
		
		service.executeBatchWithQueryIgnoreException(queryList);
	}
	
	// on first use the now playing list is rebuilt from all music
	public static List<Music> loadNowPlaying(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());		
		PreferenceStore preferences = new PreferenceStore(context);
		// The first-use flag is cleared only after resetNowPlaying returns, so if the reset
		// throws, the flag stays set and the next call tries again.
		if (preferences.isFirst()) {
			resetNowPlaying(context);
			preferences.markNotFirst();
		}
		return service.executeForDAOList("getNowPlayingList", null, Music.class);
	}
	
	/**
	 * Rebuilds now-playing from every music row, using makeAddQueries with sort values from 0, and
	 * returns the new list. Callers get the full library in the order getAllMusic returns it.
	 */
	public static List<Music> resetNowPlaying(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		service.executeSql("DELETE FROM nowplaying;");
		
		service.executeBatchWithQueryIgnoreException(makeAddQueries(service.executeForDAOList("getAllMusic", null, Music.class), 0));
		
		return service.executeForDAOList("getNowPlayingList", null, Music.class);
	}
	
	/**
	 * Removes every now-playing row with this song id.
	 */
	public static void removeFromNowPlaying(Context context, Music music) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		String sql = "DELETE FROM nowplaying WHERE id = '" + music.id + "';";
		service.executeSql(sql);
	}

	/**
	 * Returns the artist's songs with an extra header Music placed before each run of songs that
	 * share an album. Returns null, not an empty list, when the query gives nothing.
	 */
	public static List<Music> getArtistSongsGrouped(Context context, String artist) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("artist", artist.replace("'", "''"));
		
		List<Music> musicTempList = service.executeForDAOList("getArtistDetailList", map, Music.class);
		
		if (null != musicTempList && 0 != musicTempList.size()) {
			List<Music> musicList = new ArrayList<Music>();
			String album = null;
			int ix = 0;
			for (Music music: musicTempList) {
				// Headers are added whenever the album changes from the previous song. The first
				// song always gets one because album starts as null. An album that comes back
				// after another album gets a second header, so the list must arrive grouped by
				// album. music.album must be non-null here.
				if (!music.album.equals(album)) {
					Music newDummy = new Music();
					
					// ix counts headers, so ids stay unique even for a repeated album: for album
					// Blue the first header is "--Blue0".
					newDummy.id = "--" + music.album + ix;
					newDummy.album = music.album;
					newDummy.albumId = music.album;
					
					musicList.add(newDummy);
					ix++;
				}
				musicList.add(music);
				
				album = music.album;
			}
			return musicList;
		}
		
		return null;
	}

	/**
	 * Returns the artist's songs through the named query getArtistMusicList, with quotes in the
	 * name doubled.
	 */
	public static List<Music> getArtistMusic(Context context, String artist) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("artist", artist.replace("'", "''"));
		
		return service.executeForDAOList("getArtistMusicList", map, Music.class);
	}
	
	/**
	 * Returns the album's songs through getAlbumMusicList.
	 */
	public static List<Music> getAlbumMusic(Context context, String album) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("album", album.replace("'", "''"));
		
		return service.executeForDAOList("getAlbumMusicList", map, Music.class);
	}

	/**
	 * Returns the genre's songs through getGenreMusicList.
	 */
	public static List<Music> getGenreMusic(Context context, String genre) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("genre", genre.replace("'", "''"));
		
		return service.executeForDAOList("getGenreMusicList", map, Music.class);
	}
	
	/**
	 * Returns the songs under the folder path through getFolderMusicList.
	 */
	public static List<Music> getFolderMusic(Context context, String folderPath) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("folderPath", folderPath.replace("'", "''"));
		
		return service.executeForDAOList("getFolderMusicList", map, Music.class);
	}
	
	/**
	 * Runs the same named query as getAlbumMusic with the same parameter, so both return the same
	 * list.
	 */
	public static List<Music> getAlbumTracks(Context context, String album) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("album", album.replace("'", "''"));
		
		return service.executeForDAOList("getAlbumMusicList", map, Music.class);
	}
	
	/**
	 * Returns favorite songs through getFavoriteMusicList.
	 */
	public static List<Music> getFavoriteMusic(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		return service.executeForDAOList("getFavoriteMusicList", null, Music.class);
	}

	/**
	 * Returns songs that have stored track settings, through the named query getTrackSoundedMusic.
	 */
	public static List<Music> getTrackSoundedMusic(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		return service.executeForDAOList("getTrackSoundedMusic", null, Music.class);
	}

	/**
	 * Returns recently added songs through the named query getRecentlyAdded.
	 */
	public static List<Music> getRecentlyAddedMusic(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		return service.executeForDAOList("getRecentlyAdded", null, Music.class);
	}

	/**
	 * Looks a song up in the now-playing table and returns the first match, or null when there is
	 * none.
	 */
	public static Music getNowPlayingMusicById(Context context, String musicId) throws AbatisException {
		
		// A null or empty id returns null without touching the database.
		if (TextUtils.isEmpty(musicId)) return null;
		
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("id", musicId);
		
		List<Music> musicList = service.executeForDAOList("getMusicByIdInNowPlaying", map, Music.class);
		if (null != musicList && 0 != musicList.size()) {
			return musicList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns every playlist through the named query getAllPlaylist.
	 */
	public static List<Playlist> getAllPlaylists(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		return service.executeForDAOList("getAllPlaylist", null, Playlist.class);
	}

	/**
	 * Decodes the file's embedded picture. The bundled default artwork is used both when there is
	 * no picture and when the bytes do not decode.
	 */
	public static Bitmap getAlbumArt(Context context, String path) {
		Bitmap songImage = null;
		
		byte[] art = extractEmbeddedPicture(path);
		if (null != art) {
			Logger.logWarning("art : " + art.length);
			
			songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
			Logger.logWarning("songImage : " +  songImage);
			if (songImage == null) {
				songImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_large);
			}
		} else {
			songImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_large);
		}
		return songImage;
	}
	
	/**
	 * Reads the embedded picture bytes with MediaMetadataRetriever. Any RuntimeException, such as
	 * an unreadable path, or an IOException gives null, which getAlbumArt treats as having no
	 * picture.
	 */
	public static byte[] extractEmbeddedPicture(String path) {
		byte[] art = null;
		try {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();

			mmr.setDataSource(path);
			art = mmr.getEmbeddedPicture();
			mmr.release();
		} catch (RuntimeException ex) {
			art = null;
		} catch (IOException ex) {
			art = null;
		}
		return art;
	}

	/**
	 * Returns albums through the named query getAlbumList; the next two methods do the same for
	 * artists and genres.
	 */
	public static List<Album> getAllAlbums(Context mContext) throws AbatisException {
		AbatisService service = AbatisService.getInstance(mContext.getApplicationContext());
		
		return service.executeForDAOList("getAlbumList", null, Album.class);
	}

	public static List<Artist> getAllArtists(Context mContext) throws AbatisException {
		AbatisService service = AbatisService.getInstance(mContext.getApplicationContext());
		
		return service.executeForDAOList("getArtistList", null, Artist.class);
	}

	public static List<Genre> getAllGenres(Context mContext) throws AbatisException {
		AbatisService service = AbatisService.getInstance(mContext.getApplicationContext());
		
		return service.executeForDAOList("getGenreList", null, Genre.class);
	}

	/**
	 * Counts an album's songs through getAlbumSongCnt and parses the songCnt column; a missing
	 * value throws NumberFormatException.
	 */
	public static int countAlbumSongs(Context mContext, String currentAlbum) throws AbatisException {
		AbatisService service = AbatisService.getInstance(mContext.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("album", currentAlbum.replace("'", "''"));
		
		Map<String,Object> result = service.executeForMap("getAlbumSongCnt", map);
		return Integer.parseInt(String.valueOf(result.get("songCnt")));
	}
	
	/**
	 * Same count for an artist, using the named query getAristSongCnt.
	 */
	public static int countArtistSongs(Context mContext, String name) throws AbatisException {
		AbatisService service = AbatisService.getInstance(mContext.getApplicationContext());
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("artist", name.replace("'", "''"));
		
		Map<String,Object> result = service.executeForMap("getAristSongCnt", map);
		return Integer.parseInt(String.valueOf(result.get("songCnt")));
	}

	/**
	 * getFolderList and selectAllFolder are different named queries; updateMusicTags reads songCnt
	 * from the selectAllFolder one.
	 */
	public static List<Folder> getAllFolders(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		return service.executeForDAOList("getFolderList", null, Folder.class);
	}

	public static List<Folder> selectAllFolders(Context context) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		return service.executeForDAOList("selectAllFolder", null, Folder.class);
	}
	
	/**
	 * Stores the folder's isUse flag as 'Y' or 'N' through the named query updateFolderUse. It
	 * runs through executeForMap, and the returned map is not used.
	 */
	public static void setFolderUsed(Context context, String folderPath, boolean use) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());

		Map<String,Object> map = new HashMap<String, Object>();
		map.put("folderPath", folderPath.replace("'", "''"));
		map.put("isUse", use ? "Y" : "N");
		
		service.executeForMap("updateFolderUse", map);
	}
	
	// stores the tags of the given music, rebuilds folder data and drops folders without songs
	public static void updateMusicTags(Context context, List<Music> musicList) throws AbatisException {
		// Converts each Music to ContentValues with makeSqlParam, so the array has one entry per
		// song in list order.
		ContentValues[] params = new ContentValues[musicList.size()];
		Iterator<Music> iterator = musicList.iterator();
		int ix = 0;
		while (iterator.hasNext()) {
			params[ix] = iterator.next().makeSqlParam();
			ix++;
		}
		
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		service.executeBatchIgnoreException("updateMusicTag", params);
		// Folder data is rebuilt before selectAllFolders below, so the song counts read there come
		// after the rebuild.
		service.execute("setFolderData");
		
		List<Folder> folderList = selectAllFolders(context);
		List<String> queryList = new ArrayList<String>();
		for (Folder folder: folderList) {
			// A folder with a null path is left alone, since the DELETE is keyed on folderPath.
			if (folder.songCnt == 0 && folder.path != null) {
				queryList.add("DELETE FROM folder WHERE folderPath = '" + folder.path.replaceAll("'", "''") + "'");
			}
		}
		
		if (queryList.size() > 0) {
			service.executeBatchWithQueryIgnoreException(queryList);
		}
	}
	
	/**
	 * Registers every audio file on storage and drops rows for files no longer found. The steps
	 * run in a fixed order: insert new paths (existing ids are ignored), mark every row isDel 'Y',
	 * clear the mark for each path seen in this scan, then delete track settings and music rows
	 * still marked. Reordering them would delete files that still exist. Returns the rows from the
	 * named query getSetMusicList.
	 */
	public static List<Music> scanMusicLibrary(Context context) throws AbatisException, StorageException {
		File[] roots = StorageUtils.listStorageDirs(context);
		List<String> insertList = new ArrayList<String>();
		List<String> updateList = new ArrayList<String>();
		List<Music> musicList = null;
		
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		@SuppressWarnings("unused")
		long startCheck = System.currentTimeMillis();
		
		// Null roots are skipped. A root whose listing fails makes collectMusicFiles throw
		// StorageException.
		for (File root: roots) {
			if (null != root) {
				Logger.logDebug("check dir : " + root.getAbsolutePath());
				// Index 0 collects the INSERT statements and index 1 the UPDATE statements;
				// collectMusicFiles reads them in that order.
				collectMusicFiles(context, root, new List[] {insertList, updateList}, 0);
			}
		}
		
		@SuppressWarnings("unused")
		long endCheck = System.currentTimeMillis();
		@SuppressWarnings("unused")
		long timeDelta = endCheck - startCheck;
		
		// The timing values are computed and never read.
		startCheck = System.currentTimeMillis();
		service.executeBatchWithQueryIgnoreException(insertList);
		service.execute("updateMusicIsDelY");
		service.executeBatchWithQueryIgnoreException(updateList);
		
		service.execute("deleteMusicTrackSoundByDelY");
		service.execute("deleteMusicByDelY");
		
		endCheck = System.currentTimeMillis();
		timeDelta = endCheck - startCheck;
		
		musicList = service.executeForDAOList("getSetMusicList", null, Music.class);
		return musicList;
	}
	
	/**
	 * Deletes music and now-playing rows whose file no longer exists and clears the saved song id
	 * if that song was deleted. Database and playlist errors are logged rather than thrown, and
	 * the elapsed time is logged at the end.
	 */
	public static void removeMissingMusic(Context context) {
		long start = System.currentTimeMillis();
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		List<Music> musicList;
		List<String> queryList = new ArrayList<String>();
		
		PreferenceStore preferenceStore = new PreferenceStore(context);
		String songId = preferenceStore.getSongId();
		
		try {
			musicList = service.executeForDAOList("getAllMusic", null, Music.class);
			
			for (Music m : musicList) {
				// Existence is checked on the stored path, so a moved or renamed file counts as
				// missing.
				File f = new File(m.path);
				if (!f.exists()) {
					queryList.add("DELETE FROM music WHERE id = '" + m.id + "';");
					queryList.add("DELETE FROM nowplaying WHERE id = '" + m.id + "';");
					
					if (m.id.equals(songId)) {
						preferenceStore.clearSongId();
					}
				}
			}

			if (queryList.size() > 0) {
				service.executeBatchWithQueryIgnoreException(queryList);
				
				// The shared MusicPlaylist is reloaded only when something was deleted and an
				// instance exists.
				if (MusicPlaylist.getInstance() != null) {
					MusicPlaylist.getInstance().loadMusic();
					MusicPlaylist.getInstance().refreshCurrent();
				}
			}
		} catch (AbatisException ex) {
			Log.e("MusicUtils", ex.getMessage(), ex);
		} catch (ErrorCodeException ece) {
			Log.e("MusicUtils", ece.getMessage(), ece);
		}
		
		Logger.log(String.format("validate ellapse time %d.", System.currentTimeMillis() - start));
	}
	
	/**
	 * Walks a directory tree, adding one INSERT OR IGNORE and one UPDATE per audio file to the
	 * lists in sqlTables. The top call gets counter 0, and nested calls always get at least 1.
	 */
	private static void collectMusicFiles(Context context, File parent, List<String>[] sqlTables, int counter) throws StorageException {
		
		List<String> insertList = sqlTables[0];
		List<String> updateList = sqlTables[1];
		int dirCounter = counter;
		File[] files = parent.listFiles();
		
		// Only the top call, with counter 0, treats an unreadable listing as a permission error.
		// Unreadable subdirectories are skipped silently.
		if (dirCounter == 0 && null == files) {
			throw new StorageException(context.getString(R.string.err_storage_permission_not_granted), 2);
		}
		
		if (null != files) {
			for (File file : files) {
				if (file.isDirectory()) {
					File[] dummyFiles = file.listFiles();
					boolean skip = false;
					
					if (null != dummyFiles) {
						String fname;
						for (File e : dummyFiles) {
							fname = e.getName();
							// A subdirectory containing a .nomedia file is skipped together with
							// everything below it. The root itself is not checked.
							if (fname.equals(".nomedia")) {
								skip = true;
								break;
							}
						}
					}
					if (!skip) {
						// dirCounter keeps rising across siblings; its only use is the zero test
						// above.
						dirCounter++;
						collectMusicFiles(context, file, sqlTables, dirCounter);
					}
				} else {
					// The extension check runs on the lower-cased name, so ".FLAC" is accepted.
					String name = file.getName().toLowerCase();
					// modDate records the time of the scan, not the file's last-modified time.
					long modDate = System.currentTimeMillis();
					
					if (
							name.endsWith(".mp3")
							|| name.endsWith(".ogg")
							|| name.endsWith(".flac")
							|| name.endsWith(".wav")
							|| name.endsWith(".m4a")
							|| name.endsWith(".aac")
							|| name.endsWith(".alac")
							|| name.endsWith(".ape")
							|| name.endsWith(".tta")
							|| name.endsWith(".dsf")
							|| name.endsWith(".dff")
							|| name.endsWith(".aiff")
					) {
						// The id is the MD5 of the absolute path, so the same file keeps its id
						// across scans, while a moved file gets a new one.
						String id = StringCodec.md5(file.getAbsolutePath());
						// query for insert
						StringBuilder insQuery = new StringBuilder();
						insQuery.append("INSERT OR IGNORE INTO music (id, path, isDel, isNew, isSet, playedCnt, modDate)\n")
						.append("        VALUES ( '").append(id).append("', '").append(file.getAbsolutePath().replace("'", "''")).append("', 'N', 'Y', 'N', 0, '")
						.append(String.valueOf(modDate)).append("');");
						insertList.add(insQuery.toString());
						// query for update
						StringBuilder upQuery = new StringBuilder();
						upQuery.append("UPDATE music SET isDel = 'N' WHERE id = '").append(id).append("';");
						updateList.add(upQuery.toString());
					}
				}
			}
		}
	}

	/**
	 * Appends items to a playlist in list order. The next playlistsongId comes from
	 * getCurrentPlaylistSongId and the next sort value for this playlist from
	 * getPlaylistSongSortOrder. Each item takes consecutive values, so a start of 10 and 3 with
	 * two items gives (10, 3) and (11, 4). A song given twice gets two rows.
	 */
	public static void addSongsToPlaylist(Context context, long playlistId, String playlistName, List<Music> items) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		Map<String,Object> map = service.executeForMap("getCurrentPlaylistSongId", null);
		long currentSongId = Long.parseLong(String.valueOf(map.get("playlistSongId")));
		
		map = new HashMap<String, Object>();
		map.put("playlistId", playlistId);
		
		map = service.executeForMap("getPlaylistSongSortOrder", map);
		long sortOrder = Long.parseLong(String.valueOf(map.get("sortOrder")));
		
		Logger.log("playlistSongId : " + currentSongId + ", sortOrder : " + sortOrder);
		
		List<String> queryList = new ArrayList<String>();
		
		// The playlist name is copied into every playlistsong row, which is why renamePlaylist
		// updates both tables.
		String escapedName = playlistName.replace("'", "''");
		for (Music m: items) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("INSERT OR REPLACE INTO playlistsong (playlistsongId, playlistId, playlist, id, sortOrder)");
			sb.append(" VALUES ");
			sb.append("(");
			sb.append(currentSongId).append(", ");
			sb.append(playlistId).append(", '");
			sb.append(escapedName).append("', '");
			sb.append(m.id).append("', ");
			sb.append(sortOrder);
			sb.append(");");
			
			queryList.add(sb.toString());
			
			currentSongId++;
			sortOrder++;
		}
		service.executeBatchWithQueryIgnoreException(queryList);
	}
	
	/**
	 * Single-song version of addSongsToPlaylist, using the same two queries for its id and sort
	 * value.
	 */
	public static void addSongToPlaylist(Context context, long playlistId, String playlistName, String musicId) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());

		Map<String,Object> map = service.executeForMap("getCurrentPlaylistSongId", null);
		long currentSongId = Long.parseLong(String.valueOf(map.get("playlistSongId")));
		
		map = new HashMap<String, Object>();
		map.put("playlistId", playlistId);
		
		map = service.executeForMap("getPlaylistSongSortOrder", map);
		long sortOrder = Long.parseLong(String.valueOf(map.get("sortOrder")));
		
		String query = "INSERT OR REPLACE INTO playlistsong (playlistsongId, playlistId, playlist, id, sortOrder) VALUES (" + currentSongId + ", " + playlistId + ", '" + playlistName.replace("'", "''") + "', '" + musicId + "', " + sortOrder + ");";
		
		service.executeSql(query);
	}

	/**
	 * Deletes each given song from one playlist, one DELETE per song, run as a single batch.
	 */
	public static void removeSongsFromPlaylist(Context context, long playlistId, List<Music> items) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		List<String> queryList = new ArrayList<String>();
		
		for (Music m: items) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM playlistsong WHERE playlistId = ").append(playlistId).append(" AND id = '").append(m.id).append("';");
			
			queryList.add(sb.toString());
		}
		
		service.executeBatchWithQueryIgnoreException(queryList);
	}
	
	/**
	 * Renames the playlist in both tables, since each playlistsong row carries its own copy of the
	 * name; quotes are doubled once and the result is used for both updates.
	 */
	public static void renamePlaylist(Context context, long playlistId, String newName) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		String updateName = newName.replace("'", "''");
		
		service.executeSql("UPDATE playlist SET playlist = '" + updateName + "' WHERE playlistId = " + playlistId + ";");
		service.executeSql("UPDATE playlistsong SET playlist = '" + updateName + "' WHERE playlistId = " + playlistId + ";");
	}

	/**
	 * Deletes the playlist's songs first, so addSongsToPlaylist computes its sort values for an
	 * empty playlist.
	 */
	public static void replacePlaylistSongs(Context context, long playlistId, String playlistName, List<Music> items) throws AbatisException {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		service.executeSql("DELETE FROM playlistsong WHERE playlistId = " + playlistId + ";");
		
		addSongsToPlaylist(context, playlistId, playlistName, items);
	}
	
	/**
	 * Removes the song rows before the playlist row itself.
	 */
	public static void deletePlaylist(Context context, long playlistId) {
		AbatisService service = AbatisService.getInstance(context.getApplicationContext());
		
		service.executeSql("DELETE FROM playlistsong WHERE playlistId = " + playlistId + ";");
		service.executeSql("DELETE FROM playlist WHERE playlistId = " + playlistId + ";");
	}
	
	/**
	 * Maps a preset name to ten band values by comparing it with the localized string resources,
	 * so it must match the display text in the current language. An unknown name gets all zeros,
	 * the same values as the flat preset.
	 */
	public static int[] getEqPresetValues(Context context, String preset) {
		if (context.getString(R.string.eq_preset_pop).equals(preset)) {
			return new int[] {3,2,0,1,-1,0,1,1,2,3};
		} else if (context.getString(R.string.eq_preset_rock).equals(preset)) {
			return new int[] {4,3,2,0,-1,1,1,2,3,4};
		} else if (context.getString(R.string.eq_preset_softrock).equals(preset)) {
			return new int[] {4,3,1,0,-1,0,1,2,2,3};
		} else if (context.getString(R.string.eq_preset_metal).equals(preset)) {
			return new int[] {5,4,1,2,-2,1,2,3,3,4};
		} else if (context.getString(R.string.eq_preset_hiphop).equals(preset)) {
			return new int[] {4,3,1,2,0,-1,2,1,2,3};
		} else if (context.getString(R.string.eq_preset_dance).equals(preset)) {
			return new int[] {3,3,1,1,-1,0,1,1,2,3};
		} else if (context.getString(R.string.eq_preset_electronic).equals(preset)) {
			return new int[] {3,3,1,0,-2,1,0,1,2,3};
		} else if (context.getString(R.string.eq_preset_accoustic).equals(preset)) {
			return new int[] {3,2,1,0,0,1,2,3,2,2};
		} else if (context.getString(R.string.eq_preset_blues).equals(preset)) {
			return new int[] {4,3,0,1,1,0,1,1,2,3};
		} else if (context.getString(R.string.eq_preset_rnb).equals(preset)) {
			return new int[] {2,3,2,0,-1,0,1,1,2,3};
		} else if (context.getString(R.string.eq_preset_jazz).equals(preset)) {
			return new int[] {3,2,0,1,-1,-1,0,1,2,3};
		} else if (context.getString(R.string.eq_preset_acidjazz).equals(preset)) {
			return new int[] {3,3,1,0,0,1,1,1,2,3};
		} else if (context.getString(R.string.eq_preset_funk).equals(preset)) {
			return new int[] {3,2,1,2,-1,0,1,2,2,3};
		} else if (context.getString(R.string.eq_preset_classic).equals(preset)) {
			return new int[] {2,1,0,1,0,1,0,1,2,2};
		} else if (context.getString(R.string.eq_preset_piano).equals(preset)) {
			return new int[] {2,1,0,1,0,1,1,2,1,2};
		} else if (context.getString(R.string.eq_preset_flat).equals(preset)) {
			return new int[] {0,0,0,0,0,0,0,0,0,0};
		} else if (context.getString(R.string.eq_preset_general).equals(preset)) {
			return new int[] {3,3,0,1,-1,1,1,1,2,3};
		}
		return new int[] {0,0,0,0,0,0,0,0,0,0};
	}

	/**
	 * Fills music from the file at music.path. BASS audio info comes first, then defaults taken
	 * from the path. The MediaStore row for that path is used when one exists; otherwise
	 * MediaMetadataRetriever is tried, and ID3 tags are read when it gives no title. Later sources
	 * overwrite the BASS duration with milliseconds divided by 1000.
	 */
	public static void loadMusicMetadata(Context context, Music music, String charsetName) throws IOException {
		tryReadAudioInfo(context, music);
		
		File file = new File(music.path);
		music.title = file.getName();
		music.displayName = file.getName();
		// For /sdcard/Music/Jazz/a.mp3 this gives folderPath /sdcard/Music/Jazz and folderName
		// Jazz, which also becomes the default album.
		music.folderPath = music.path.replace("/" + music.title, "");
		music.folderName = music.folderPath.substring(music.folderPath.lastIndexOf("/") + 1);
		
		music.album = music.folderName;
		music.artist = context.getString(R.string.unknown);
		music.year = context.getString(R.string.unknown);
		music.genre = context.getString(R.string.unknown);
		
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		// Matches the exact stored path, with quotes doubled, and only rows MediaStore flags as
		// music.
		String whereClause = MediaStore.Audio.Media.DATA + " = '" + music.path.replace("'", "''") + "' AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0 ";
		
		// fillMusicFromCursor reads columns by position (2 album, 4 artist, 5 title, 8 duration, 9
		// year, 10 track), so reordering this array changes which values it takes.
		String[] projection = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST_ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.YEAR,
				MediaStore.Audio.Media.TRACK };
		
		MediaMetadataRetriever metaRetriver = null;
		Cursor cursor = resolver.query(uri, projection, whereClause, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			try {
				// Only the first matching row is used.
				cursor.moveToNext();
				// Extract the name
				fillMusicFromCursor(cursor, music);
				cursor.close();
				
				metaRetriver = new MediaMetadataRetriever();
				metaRetriver.setDataSource(music.path);
				
				// Genre is not in the projection, so it comes from the retriever instead.
				String dummyGenre = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
				
				if (null != dummyGenre && !TextUtils.isEmpty(dummyGenre)) {
					music.genre = dummyGenre;
				}
			} finally {
				cursor.close();
				if (null != metaRetriver) {
					metaRetriver.release();
				}
			}
			
		} else {
			if (null != cursor) {
				cursor.close();
			}
			
			metaRetriver = new MediaMetadataRetriever();
			String dummyTitle = null;
			try {
				// If setDataSource fails, the error is logged and dummyTitle stays null, which
				// sends the read to the ID3 path below.
				metaRetriver.setDataSource(music.path);
				
				dummyTitle = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			} catch (RuntimeException e) {
				Logger.logException(e.getMessage(), e);
			}
				
			if (TextUtils.isEmpty(dummyTitle)) {
				readTagsFromFile(music, charsetName);
			} else {
				String dummyDuration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				String album = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				String year = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
				String track = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
				String genre = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
				
				// The retriever gives duration as millisecond text, so "215000" becomes 215
				// seconds.
				music.duration = Long.parseLong(dummyDuration) / 1000;
				music.title = dummyTitle;
				if (null != artist && !TextUtils.isEmpty(artist)) {
					music.artist = artist;
				}
				if (null != album && !TextUtils.isEmpty(album)) {
					music.album = album;
				}
				if (null != year && !TextUtils.isEmpty(year)) {
					music.year = year;
				}
				if (null != track && !TextUtils.isEmpty(track)) {
					music.track = track;
				}
				if (null != genre && !TextUtils.isEmpty(genre)) {
					music.genre = genre;
				}
			}
			
			metaRetriver.release();
		}
	}
	
	/**
	 * Copies MediaStore values into music, overwriting the title directly and other fields only
	 * when non-empty. Any exception is logged and leaves the remaining fields as they were. For
	 * example, a null duration fails the parse before artist, album, year and track are copied.
	 */
	private static void fillMusicFromCursor(Cursor cursor, Music music) {
		try {
			music.title = cursor.getString(5);
			String dummyAlbum = cursor.getString(2);
			String dummyArtist = cursor.getString(4);
			music.duration = Long.parseLong(cursor.getString(8)) / 1000;
			String dummyYear = cursor.getString(9);
			String dummyTrackNo = cursor.getString(10);
			
			if (null != dummyArtist && !TextUtils.isEmpty(dummyArtist)) {
				music.artist = dummyArtist;
			}
			if (null != dummyAlbum && !TextUtils.isEmpty(dummyAlbum)) {
				music.album = dummyAlbum;
			}
			if (null != dummyYear && !TextUtils.isEmpty(dummyYear)) {
				music.year = dummyYear;
			}
			if (null != dummyTrackNo && !TextUtils.isEmpty(dummyTrackNo)) {
				music.track = dummyTrackNo;
			}

			// An empty title falls back to the file name after the last slash.
			if (TextUtils.isEmpty(music.title)) music.title = music.path.substring(music.path.lastIndexOf("/") + 1);
		} catch (Exception e) {
			Logger.logException(music.title + "\n" + e.getMessage(), e);
		}
	}

	/**
	 * Opens a BASS decode stream through DecoderChannel and reads sample rate, duration and bit
	 * rate from it. When the stream handle is 0, only the BASS error code is logged.
	 */
	private static void readBassInfo(Music music) {
		
		try {
			int decodeChannel = DecoderChannel.createDecodeStream(music);
			
			if (0 != decodeChannel) {
				BASS.BASS_CHANNELINFO ci = new BASS.BASS_CHANNELINFO();
				BASS.BASS_ChannelGetInfo(decodeChannel, ci);

				music.sampleRate = ci.freq;
				
				if (music.sampleRate == 0) {
					Logger.log("sample rate cannot recog : " + music.path);
				}

				long bytes = BASS.BASS_ChannelGetLength(decodeChannel, BASS.BASS_POS_BYTE);
				// Duration is the byte length in seconds, truncated to an int.
				double duration = BASS.BASS_ChannelBytes2Seconds(decodeChannel, bytes);
				long filePos = BASS.BASS_StreamGetFilePosition(decodeChannel, BASS.BASS_FILEPOS_END) ;
				music.duration = (int) duration;
				// Bytes divided by seconds times 125 gives kilobits per second, rounded by the +
				// 0.5. For 5,000,000 bytes over 250 s: 5,000,000 / 31,250 = 160 kbps.
				music.bitRate = (int)(filePos / (duration * 125.0) + 0.5);
			} else {
				Logger.log("err get sampleRate : " + BASS.BASS_ErrorGetCode() + "\n path : " + music.path);
			}
		
			// Both free calls are made on the same handle, covering music and stream handles
			// alike.
			BASS.BASS_MusicFree(decodeChannel);
			BASS.BASS_StreamFree(decodeChannel);
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}
	
	/**
	 * Calls readBassInfo inside its own catch, so no Exception from it reaches loadMusicMetadata.
	 */
	private static void tryReadAudioInfo(Context context, Music music) {
		try {
			readBassInfo(music);
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	/**
	 * Reads duration and tags with mp3agic, preferring ID3v2 over ID3v1, and re-decodes each
	 * non-empty text field with a detected charset. The v2 genre is taken only when its code is
	 * not -1. Listed failures are logged, and an unsupported charset name surfaces as an
	 * IOException and is caught.
	 */
	private static void readTagsFromFile(Music music, String charsetName) {

		try {
			Mp3File mp3file = new Mp3File(music.path);

			music.duration = mp3file.getLengthInSeconds();

			String title = null;
			String artist = null;
			String album = null;
			String year = null;
			String genre = null;
			String dummy = null;
			
			if (mp3file.hasId3v2Tag()) {
				ID3v2 id3v2Tag = mp3file.getId3v2Tag();
				title = id3v2Tag.getTitle();
				artist = id3v2Tag.getArtist();
				album = id3v2Tag.getAlbum();
				year = id3v2Tag.getYear();
				if (id3v2Tag.getGenre() != -1) {
					genre = id3v2Tag.getGenreDescription();
				}
				// The fields are joined into one sample text so that charset detection sees as
				// much tag text as possible.
				dummy = title + " " + artist + " " + album + " " + id3v2Tag.getTrack() + " " + id3v2Tag.getComment();
			} else if (mp3file.hasId3v1Tag()) {
				ID3v1 id3v1Tag = mp3file.getId3v1Tag();
				title = id3v1Tag.getTitle();
				artist = id3v1Tag.getArtist();
				album = id3v1Tag.getAlbum();
				year = id3v1Tag.getYear();
				genre = id3v1Tag.getGenreDescription();
				dummy = title + " " + artist + " " + album + " " + id3v1Tag.getTrack() + " " + id3v1Tag.getComment() + " " + id3v1Tag.getVersion();
			}
			
			// without any tag there is nothing to detect the charset from
			if (dummy != null) {
				// Detection runs on the UTF-8 bytes of the sample, with the caller's charset
				// passed through as the second argument.
				charsetName = CharsetDetector.detectCharset(dummy.getBytes("UTF-8"), charsetName);
			}
			
			if (title != null && !TextUtils.isEmpty(title)) {
				// Gets the title's UTF-8 bytes and decodes them as charsetName; when that is
				// UTF-8, the text stays the same.
				music.title = new String(title.getBytes("UTF-8"), charsetName);
				Logger.log("charset (" + charsetName + ") : " + music.title);
			} else {
				music.title = music.path.substring(music.path.lastIndexOf("/") + 1);//title = filename;
			}
			if (artist != null && !TextUtils.isEmpty(artist)) {
				music.artist = new String(artist.getBytes("UTF-8"), charsetName);
			}
			if (album != null && !TextUtils.isEmpty(album)) {
				music.album = new String(album.getBytes("UTF-8"), charsetName);
			}
			if (year != null && !TextUtils.isEmpty(year)) {
				music.year = new String(year.getBytes("UTF-8"), charsetName);
			}
			if (genre != null && !TextUtils.isEmpty(genre)) {
				music.genre = new String(genre.getBytes("UTF-8"), charsetName);
			}

		} catch (IOException e) {
			Logger.logException(e.getMessage(), e);
		} catch (UnsupportedTagException e) {
			Logger.logException(e.getMessage(), e);
		} catch (InvalidDataException e) {
			Logger.logException(e.getMessage(), e);
		} catch (OutOfMemoryError e) {
			Logger.logException(e.getMessage(), e);
		} finally {
			// Runs on every path, including the caught OutOfMemoryError, so the title is never
			// left empty.
			if (TextUtils.isEmpty(music.title)) music.title = music.path.substring(music.path.lastIndexOf("/") + 1);
		}
	}
	
	/**
	 * Checks only the file name, not the directory. Spaces are removed first because the pattern
	 * rejects whitespace, so "My Song.flac" matches as "MySong.flac", while a tab still fails.
	 */
	public static boolean isSupportedAudioFile(File file) {
		String fileNoSpaces = file.getName().replace(" ", "");
		return AUDIO_FILE_PATTERN.matcher(fileNoSpaces).matches();
	}
}
