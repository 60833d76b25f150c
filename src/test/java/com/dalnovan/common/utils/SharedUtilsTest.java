/*
 * Robolectric tests covering several shared pieces: EQ favorites saved and read back through
 * PreferenceStore, the base64 line codec used for backup records, re-showing a ButtonDialog, touch
 * handling on a vertical seek bar, and album-art loading when a song's folder holds a non-image
 * file. The tests that need Android use the Robolectric application or an activity set up by
 * Robolectric.
 */
package com.dalnovan.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.views.PlainVerticalSeekBar;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.TestMusic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

	@Test
	public void eqFavoriteRoundTripsThroughPreferenceStore() {
		Application app = RuntimeEnvironment.getApplication();
		int[] levels = { 3, -2, 0, 1, 5, -10, 10, 2, 0, -1 };

		// Reading through a second PreferenceStore means slot 6 must be recovered from what the
		// first instance saved.
		new PreferenceStore(app).saveEqFavorite(app, 6, "* Mine", levels);
		Map<Integer, EQFavorite> favorites = new PreferenceStore(app).getEqFavorites(app);

		assertEquals("* Mine", favorites.get(6).eqFavoriteName);
		assertArrayEquals(levels, favorites.get(6).eqValue);
		// Slot 0 was never saved here, yet it must already hold the general preset's name and ten
		// values.
		assertEquals(app.getString(com.dalnovan.planktone.R.string.eq_preset_general), favorites.get(0).eqFavoriteName);
		assertEquals(10, favorites.get(0).eqValue.length);
	}

	@Test
	public void backupLineRoundTripsOnOneLine() throws IOException {
		// The record mixes non-ASCII text, a doubled quote and commas, so the round trip checks
		// that all of them survive unchanged.
		String record = "INSERT OR IGNORE INTO tm (displayName, fileSize, eqValue, tone, gain) VALUES ('노래 it''s', 12345, '1,2,3,4,5,6,7,8,9,10', 'ORIGINAL', 0);";

		String line = StringCodec.base64Encode(record);

		// The encoded text must be a single line so that each backup record takes exactly one
		// line.
		assertFalse(line.contains("\n"));
		assertEquals(record, StringCodec.base64Decode(line));
	}

	@Test(expected = IOException.class)
	public void lineThatIsNotBase64IsRefused() throws IOException {
		// The spaces and '!' fall outside the base64 alphabet, so decoding must fail with
		// IOException.
		StringCodec.base64Decode("not base64 !!");
	}

	@Test
	public void buttonDialogIsSetUpAndShownAgainAfterAnOutsideTap() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ButtonDialog dialog = new ButtonDialog(activity, "Time is up");
		dialog.show();
		// After the cancel, the content is set up again and an OK button is added before the
		// second show.
		dialog.cancel();

		dialog.setupContent();
		dialog.setOkButton("Buy", null, View.VISIBLE);
		dialog.show();

		assertTrue(dialog.isShowing());
		assertEquals("Time is up", ((TextView) dialog.findViewById(R.id.hm_dialog_message_txt)).getText().toString());
	}

	@Test
	public void verticalSeekBarIsCreatedAndATouchSetsItsProgress() {
		PlainVerticalSeekBar bar = new PlainVerticalSeekBar(RuntimeEnvironment.getApplication()) {};
		bar.setMax(20);
		// A bar 40 wide and 400 tall with max 20. A touch at y=100 expecting 15 fits 20 − 20 × 100
		// / 400, so progress counts up from the bottom edge.
		bar.layout(0, 0, 40, 400);

		// Arguments: down and event time 0, action ACTION_DOWN, x 20, y 100, meta state 0.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));

		assertEquals(15, bar.getProgress());
	}

	@Test
	public void folderArtWithAnExtraThatIsNotAMarkerCodecFallsBackInEitherOrder() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File song = TestMusic.writeWav(new File(app.getFilesDir(), "Album/song.mp3"), 0.1, 8000, 1);
		// Three bytes named song.jpg sit beside the song, so the folder seems to hold art that is
		// not a valid image.
		Files.write(new File(song.getParentFile(), "song.jpg").toPath(), new byte[] { 1, 2, 3 });
		BlurImageDownloader downloader = new BlurImageDownloader(app);

		// Both preference orders are tried, and each must end in the same exception.
		for (boolean fileFirst : new boolean[] { true, false }) {
			new PreferenceStore(app).setAlbumArtFileFirst(fileFirst);
			// No picture comes of it, so the load ends as for any song without art.
			assertThrows(UnsupportedOperationException.class, () -> downloader.getStream(song.getAbsolutePath(), "extra"));
		}
	}
}
