package com.dalnovan.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

	@Test
	public void eqFavoriteRoundTripsThroughPreferenceStore() {
		Application app = RuntimeEnvironment.getApplication();
		int[] levels = { 3, -2, 0, 1, 5, -10, 10, 2, 0, -1 };

		new PreferenceStore(app).saveEqFavorite(app, 6, "* Mine", levels);
		Map<Integer, EQFavorite> favorites = new PreferenceStore(app).getEqFavorites(app);

		assertEquals("* Mine", favorites.get(6).eqFavoriteName);
		assertArrayEquals(levels, favorites.get(6).eqValue);
		assertEquals(app.getString(com.dalnovan.planktone.R.string.eq_preset_general), favorites.get(0).eqFavoriteName);
		assertEquals(10, favorites.get(0).eqValue.length);
	}

	@Test
	public void backupLineRoundTripsOnOneLine() throws IOException {
		String record = "INSERT OR IGNORE INTO tm (displayName, fileSize, eqValue, tone, gain) VALUES ('노래 it''s', 12345, '1,2,3,4,5,6,7,8,9,10', 'ORIGINAL', 0);";

		String line = StringCodec.base64Encode(record);

		assertFalse(line.contains("\n"));
		assertEquals(record, StringCodec.base64Decode(line));
	}

	@Test(expected = IOException.class)
	public void lineThatIsNotBase64IsRefused() throws IOException {
		StringCodec.base64Decode("not base64 !!");
	}
}
