/*
 * Reports what the player core plays. For each non-null Music it sends two events under "Played
 * Track Info": one gives the file type taken from the end of the path, and one gives the genre.
 */
package com.dalnovan.planktone.analytics;

import android.content.Context;

import com.dalnovan.player.orm.Music;
import com.google.android.gms.analytics.Tracker;

public class PlayerCoreTracker extends BaseTracker {
	public static final String TRACKER_NAME = "Player Core Service";

	public PlayerCoreTracker(Context context, Tracker tracker) {
		super(context, TRACKER_NAME, tracker);
	}

	public void trackPlayedFile(Music music) {
		if(music != null) {
			
			// The lowercased path's ending is tested in order and the first match wins. For
			// example, "Song.FLAC" gives FLAC, and any other ending, including a path with no
			// extension, gives Unknown. Only the last characters are compared, with no dot.
			if (music.path.toLowerCase().endsWith("mp3")) {
				trackEventWithLabel("Played Track Info", "Played File Type", "MP3");
			} else if (music.path.toLowerCase().endsWith("mp4")) {
				trackEventWithLabel("Played Track Info", "Played File Type", "MP4");
			} else if (music.path.toLowerCase().endsWith("wav")) {
				trackEventWithLabel("Played Track Info", "Played File Type", "WAV");
			} else if (music.path.toLowerCase().endsWith("ogg")) {
				trackEventWithLabel("Played Track Info", "Played File Type", "OGG");
			} else if (music.path.toLowerCase().endsWith("flac")) {
				trackEventWithLabel("Played Track Info", "Played File Type", "FLAC");
			} else if (music.path.toLowerCase().endsWith("aac")) {
				trackEventWithLabel("Played Track Info", "Played File Type", "AAC");
			} else if (music.path.toLowerCase().endsWith("ape")) {
				trackEventWithLabel("Played Track Info", "Played File Type", "APE");
			} else {
				trackEventWithLabel("Played Track Info", "Played File Type", "Unknown");
			}

			// A null or empty genre drops the label, so this event still goes out with category
			// and action only.
			trackEventWithLabel("Played Track Info", "Played Genre", music.genre);
		}
	}
}
