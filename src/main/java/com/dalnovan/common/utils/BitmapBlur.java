package com.dalnovan.common.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap for the album art backgrounds. Two box passes per direction give the triangle
 * weighting of a stack blur.
 */
public class BitmapBlur {

	/**
	 * Returns the blurred bitmap: the given one itself when canReuseInBitmap is true, else a
	 * mutable copy. A radius below 1 leaves the pixels as they are.
	 */
	public static Bitmap stackBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap && source.isMutable()
				? source : source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		int[] temp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, temp, w, h, radius, true);
			boxBlur(temp, pixels, w, h, radius, false);
		}

		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One box pass along rows (horizontal) or columns, from src into dst. */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int step = horizontal ? 1 : w;

		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int a = 0, r = 0, g = 0, b = 0;
			// the window over [i - radius, i + radius], edges clamped
			for (int k = -radius; k <= radius; k++) {
				int p = src[start + clamp(k, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			int size = radius * 2 + 1;
			for (int i = 0; i < length; i++) {
				dst[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);

				int out = src[start + clamp(i - radius, length) * step];
				int in = src[start + clamp(i + radius + 1, length) * step];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
				g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
				b += (in & 0xFF) - (out & 0xFF);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
