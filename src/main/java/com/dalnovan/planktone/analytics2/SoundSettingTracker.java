/*
 * Reports sound setting actions to analytics, with each event filed under either a per-track or a
 * general category. The constructor fixes the screen name "Sound Setting Page", and every method
 * forwards fixed strings to the inherited BaseTracker helpers.
 */
package com.dalnovan.planktone.analytics2;

import android.content.Context;

import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.BaseTracker;
import com.google.android.gms.analytics.Tracker;

public class SoundSettingTracker extends BaseTracker {

	public SoundSettingTracker(Context context, Tracker tracker){
		super(context, "Sound Setting Page", tracker);
	}
	
	/**
	 * isTrack chooses category "Sound Setting - Track" or "Sound Setting - General". clickedTone
	 * is matched against the localized tone names, and equals is called on the resource string, so
	 * a null or unknown clickedTone matches nothing and sends no event. Note that tone_vivid is
	 * reported with the label "Clear" and tone_damping with "X-Damping".
	 */
	public void trackToneAdjust(Context context, boolean isTrack, String clickedTone) {
		if(isTrack) {	// track
			if(context.getString(R.string.tone_original).equals(clickedTone)){
				trackEventWithLabel("Sound Setting - Track", "Tone Adjust", "Original");
			}
			else if(context.getString(R.string.tone_damping).equals(clickedTone)){
				trackEventWithLabel("Sound Setting - Track", "Tone Adjust", "X-Damping");
			}
			else if(context.getString(R.string.tone_vivid).equals(clickedTone)){
				trackEventWithLabel("Sound Setting - Track", "Tone Adjust", "Clear");
			}
		}
		else {	// general
			if(context.getString(R.string.tone_original).equals(clickedTone)){
				trackEventWithLabel("Sound Setting - General", "Tone Adjust", "Original");
			}
			else if(context.getString(R.string.tone_damping).equals(clickedTone)){
				trackEventWithLabel("Sound Setting - General", "Tone Adjust", "X-Damping");
			}
			else if(context.getString(R.string.tone_vivid).equals(clickedTone)){
				trackEventWithLabel("Sound Setting - General", "Tone Adjust", "Clear");
			}
		}
	}

	/**
	 * Same action in both cases; only the category changes with isTrack.
	 */
	public void trackGainAdjust(boolean isTrack) {
		if(isTrack) {	// track
			trackEvent("Sound Setting - Track", "Gain Adjust");
		}
		else {
			trackEvent("Sound Setting - General", "Gain Adjust");
		}
	}

	/**
	 * Deletion is always reported under the per-track category; there is no general variant.
	 */
	public void trackDelete() {
		trackEvent("Sound Setting - Track", "Delete");
	}

	public void trackEqualizerAdjust(boolean isTrack) {
		if(isTrack) {	// track
			trackEvent("Sound Setting - Track", "Equalizer Adjust");
		}
		else {
			trackEvent("Sound Setting - General", "Equalizer Adjust");
		}
	}

	/**
	 * The two apply methods share action "Apply To" and differ only in label.
	 */
	public void trackApplyToArtist() {
		trackEventWithLabel("Sound Setting - Track", "Apply To", "Artist");
	}

	public void trackApplyToAlbum() {
		trackEventWithLabel("Sound Setting - Track", "Apply To", "Album");
	}
}
