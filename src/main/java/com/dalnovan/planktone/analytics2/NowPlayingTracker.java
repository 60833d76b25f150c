/*
 * Turns Now Playing screen actions into analytics events by passing fixed category, action and
 * label strings to the inherited BaseTracker helpers, with "Now Playing" given as the screen name
 * in the constructor. Integer codes and localized sort strings are mapped to fixed English labels,
 * and input that matches no case sends nothing.
 */
package com.dalnovan.planktone.analytics2;

import android.content.Context;

import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class NowPlayingTracker extends BaseTracker {

	public NowPlayingTracker(Context context, Tracker tracker){
		super(context, "Now Playing", tracker);
	}
	
	/**
	 * Codes 1 to 8 each map to one source label under category "Now Playing" and action "Add
	 * Songs"; for example, 5 sends label "Folder". Any other code, including 0 or a negative,
	 * falls to default and records nothing.
	 */
	public void trackAddSongs(int what) {
		switch (what) {
		case 1:
			trackEventWithLabel("Now Playing", "Add Songs", "Songs");
			break;
		case 2:
			trackEventWithLabel("Now Playing", "Add Songs", "Album");
			break;
		case 3:
			trackEventWithLabel("Now Playing", "Add Songs", "Artist");
			break;
		case 4:
			trackEventWithLabel("Now Playing", "Add Songs", "Genre");
			break;
		case 5:
			trackEventWithLabel("Now Playing", "Add Songs", "Folder");
			break;
		case 6:
			trackEventWithLabel("Now Playing", "Add Songs", "Favorite");
			break;
		case 7:
			trackEventWithLabel("Now Playing", "Add Songs", "Playlist");
			break;
		case 8:
			trackEventWithLabel("Now Playing", "Add Songs", "Recently");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Compares what against the localized sort option strings, so the caller must pass the exact
	 * displayed text; the label sent is English whatever the locale. Checks run in order and the
	 * first match wins, a string matching none sends no event, and what must not be null because
	 * equals is called on it.
	 */
	public void trackSort(Context context, String what) {
		if(what.equals(context.getString(R.string.sort_by_title_asc))) {
			trackEventWithLabel("Now Playing", "Sort", "Title Asc");
		}
		else if(what.equals(context.getString(R.string.sort_by_title_desc))) {
			trackEventWithLabel("Now Playing", "Sort", "Title Desc");
		}
		else if(what.equals(context.getString(R.string.sort_by_album_asc))) {
			trackEventWithLabel("Now Playing", "Sort", "Album Asc");
		}
		else if(what.equals(context.getString(R.string.sort_by_album_desc))) {
			trackEventWithLabel("Now Playing", "Sort", "Album Desc");
		}
		else if(what.equals(context.getString(R.string.sort_by_artist_asc))) {
			trackEventWithLabel("Now Playing", "Sort", "Artist Asc");
		}
		else if(what.equals(context.getString(R.string.sort_by_artist_desc))) {
			trackEventWithLabel("Now Playing", "Sort", "Artist Desc");
		}
		else if(what.equals(context.getString(R.string.sort_by_album_track))) {
			trackEventWithLabel("Now Playing", "Sort", "AlbumTrack");
		}
	}

	/**
	 * Filed under the shared "Player Control" category with the screen as label, so it groups with
	 * playback events from other screens.
	 */
	public void trackPlayNowPlaying() {
		trackEventWithLabel("Player Control", "Playback", "Now Playing");
	}

	/**
	 * The count travels as the event value rather than as a label.
	 */
	public void trackAddSongsToPlaylist(int count) {
		trackEventWithValue("Playlist", "Add Songs", count);
	}

	public void trackSearch() {
		trackEventWithLabel("File Process", "Search", "Now Playing" );
	}

	/**
	 * deleteCount is sent as the event value under the "Now Playing" category.
	 */
	public void trackRemovedSongCount(int deleteCount) {
		trackEventWithValue("Now Playing", "Removed Song Cnt", deleteCount);
	}

	public void trackAddToPlaylist() {
		trackEventWithLabel("Now Playing", "Add To", "Playlist" );
	}
	
	public void trackReorder() {
		trackEvent("Now Playing", "Reorder");
	}
}
