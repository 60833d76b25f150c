package com.dalnovan.common.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Settings of the Universal Image Loader that shows the album art.
 */
public class ImageLoaderConfigs {

	/** The base display options; each view clones them and adds its own placeholders. */
	public static DisplayImageOptions buildDisplayOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * The loader reads album art through BlurImageDownloader, which knows the song files (their
	 * embedded pictures and the images beside them).
	 */
	public static ImageLoaderConfiguration buildLoaderConfig(Context context) {
		return new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new BlurImageDownloader(context))
				.defaultDisplayImageOptions(buildDisplayOptions())
				.build();
	}
}
