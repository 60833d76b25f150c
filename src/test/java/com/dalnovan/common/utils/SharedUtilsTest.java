package com.dalnovan.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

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
