/*
 * Reports main player actions to analytics under the screen name "Main Player", using shared
 * categories such as "Player Control", "Limit Dialog" and "Store Page Access". Each method
 * forwards fixed strings, chosen by its boolean argument where it has one, to the inherited
 * BaseTracker helpers.
 */
package com.dalnovan.planktone.tracking.player;

import android.content.Context;

import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class MainPlayerTracker extends BaseTracker {
	public MainPlayerTracker(Context context, Tracker tracker){
		super(context, "Main Player", tracker);
	}
	
	/**
	 * true sends action "Playback" and false sends "Pause"; both carry the label "Main".
	 */
	public void trackPlayPause(final boolean isPlaying) {
		if(isPlaying){
			trackEventWithLabel("Player Control", "Playback", "Main");
		}
		else {
			trackEventWithLabel("Player Control", "Pause", "Main");
		}
	}

	public void trackSeek() {
		trackEvent("Player Control", "Seek");
	}

	/**
	 * The label records the new state as "On" or "Off", and the value is always 1.
	 */
	public void trackFavorite(boolean favorite) {
		trackEventWithLabelAndValue("Favorite", "Set Favorite", favorite ? "On" : "Off", 1L);
	}

	public void trackCreateSoundSetting() {
		trackEvent("Sound Setting - Track", "Create");
	}

	/**
	 * The label reports the mode: "Shuffle" when isShuffle, otherwise "Ordered".
	 */
	public void trackPlayMode(boolean isShuffle) {
		trackEventWithLabel("Player Control", "Play Mode", isShuffle ? "Shuffle" : "Ordered");
	}

	public void trackNext() {
		trackEventWithLabel("Player Control", "Next", "Main");
	}

	/**
	 * Choosing OK sends two events, a store access event and then the button event labelled "Ok";
	 * Later sends only the button event labelled "Later".
	 */
	public void trackTimeLimitDialog(boolean isClickOkOrLater) {
		if(isClickOkOrLater) {
			trackEventWithLabel("Store Page Access", "Goto Store", "Time Limit Dialog");
		}
		trackEventWithLabel("Limit Dialog", "click Time Limit Dialog Button", isClickOkOrLater ? "Ok" : "Later");
	}

	public void trackPrevious() {
		trackEventWithLabel("Player Control", "Prev", "Main");
	}

	/**
	 * Same two-event pattern as the time limit dialog, with the track sound dialog's own label.
	 */
	public void trackTrackSoundLimitDialog(boolean isClickOkOrLater) {
		if(isClickOkOrLater) {
			trackEventWithLabel("Store Page Access", "Goto Store", "Track Sound Limit Dialog");
		}
		trackEventWithLabel("Limit Dialog", "click Track Sound Limit Dialog Button", isClickOkOrLater ? "Ok" : "Later");
	}

	/**
	 * The three repeat methods share action "Repeat Mode" and differ only in label.
	 */
	public void trackRepeatAll() {
		trackEventWithLabel("Player Control", "Repeat Mode", "All Song");
	}

	public void trackRepeatOne() {
		trackEventWithLabel("Player Control", "Repeat Mode", "One Song");
	}

	public void trackRepeatOff() {
		trackEventWithLabel("Player Control", "Repeat Mode", "None");
	}

	public void trackForumLink() {
		trackEvent("Outlink", "goto Forum");
	}

	public void trackStoreFromPlayerMenu() {
		trackEventWithLabel("Store Page Access", "Goto Store", "Player Menu Icon");
	}

	/**
	 * Records the dialog being shown, apart from the button click events above.
	 */
	public void trackShowTimeLimitDialog() {
		trackEvent("Limit Dialog", "popup Time Limit Dialog");
	}

	public void trackShowTrackSoundLimitDialog() {
		trackEvent("Limit Dialog", "popup Track Sound Limit Dialog");
	}
}
