package com.dalnovan.common.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text encodings: Base64 of one backup line (UTF-8, no line breaks, so each record stays on its
 * own line) and the MD5 of a path, used as a song id.
 */
public class StringCodec {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String base64Encode(String text) {
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	/**
	 * A line that is not Base64 is reported as an IOException, like a file that can't be read.
	 */
	public static String base64Decode(String line) throws IOException {
		try {
			return new String(Base64.decode(line, Base64.NO_WRAP), UTF8);
		} catch (IllegalArgumentException e) {
			throw new IOException("not a base64 line: " + line, e);
		}
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of the text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16));
				hex.append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
