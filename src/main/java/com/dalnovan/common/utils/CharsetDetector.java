package com.dalnovan.common.utils;

import org.mozilla.universalchardet.UniversalDetector;

import java.nio.charset.Charset;

/**
 * Guesses the charset of tag text with juniversalchardet.
 */
public class CharsetDetector {

	/**
	 * The detected charset name, or defaultCharset when nothing is detected or the detected
	 * charset is one this runtime can't decode.
	 */
	public static String detectCharset(byte[] data, String defaultCharset) {
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(data, 0, data.length);
		detector.dataEnd();
		String detected = detector.getDetectedCharset();
		detector.reset();

		if (detected != null) {
			try {
				if (Charset.isSupported(detected)) {
					return detected;
				}
			} catch (IllegalArgumentException e) {
				Logger.logException(e.getMessage(), e);
			}
		}
		return defaultCharset;
	}
}
