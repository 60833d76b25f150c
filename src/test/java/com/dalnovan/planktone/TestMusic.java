package com.dalnovan.planktone;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/** Writes the music files the tests play: silent 16-bit PCM WAV files. */
public final class TestMusic {

	private TestMusic() {
	}

	public static File writeWav(File file, double seconds, int sampleRate, int channels) throws IOException {
		int dataSize = (int) (seconds * sampleRate) * channels * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
				.putInt(sampleRate).putInt(sampleRate * channels * 2)
				.putShort((short) (channels * 2)).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataSize);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	/** A half-second WAV file under root with the tags the platform's retriever reports for it. */
	public static void song(File root, String name, String title, String artist, String album, String genre)
			throws IOException {
		String path = writeWav(new File(root, name), 0.5, 44100, 2).getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
	}

	/**
	 * Fills the library as the start screen does: finds the files, and when there are new ones reads
	 * each and stores the tags. Returns the new songs.
	 */
	public static List<Music> scanLibrary(Context context) throws Exception {
		List<Music> found = MusicUtils.scanMusicLibrary(context);
		if (!found.isEmpty()) {
			for (Music music : found) {
				MusicUtils.readMetadataWithBass(context, music, "UTF-8");
			}
			MusicUtils.updateMusicTags(context, found);
		}
		return found;
	}
}
