package com.dalnovan.common.marker;

/**
 * How a blurred album art background is cut from its source image, handed to the image loader as
 * the downloader's extra. An image URI carrying the marker suffix names the blurred variant, so
 * it gets a cache key of its own; stripMarker gives back the plain file path.
 */
public class MarkerCodec {

	private static final String MARKER = "#blur";

	public int sampleSize = 1;
	public int width;
	public int height;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int blurRadius;
	public int quality;
	public float scale = 1.0F;

	public static boolean hasMarker(String uri) {
		return uri != null && uri.endsWith(MARKER);
	}

	public static String stripMarker(String uri) {
		return hasMarker(uri) ? uri.substring(0, uri.length() - MARKER.length()) : uri;
	}
}
