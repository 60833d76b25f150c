/*
 * Image view that loads pictures by URL through the Universal Image Loader singleton, with helpers
 * that turn a media album id into the album art content URI. Every load clears the current image
 * and sets up the loader once if needed. It then posts the display call to the view's queue, using
 * whatever options setOptions has stored by the time that call runs.
 */
package com.dalnovan.common.views;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnovan.common.utils.ImageLoaderConfigs;
import com.dalnovan.common.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class UrlImageView extends ImageView {

    private ScaleType originalScaleType;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public void loadAlbumArt(long albumId, final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");

        // The album id becomes the last path segment of the album art URI.
        Uri musicArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

        Logger.logDebug("album art uri : " + musicArtUri);
        loadUrl(musicArtUri.toString(), listener, progressListener);
    }


    public void loadUrl(final String url, final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        // Clearing first keeps the old picture from showing while the new one loads.
        setImageBitmap(null);
        if(!ImageLoader.getInstance().isInited()) {
            // The shared loader is set up with the application context by whichever view loads
            // first.
            ImageLoader.getInstance().init(ImageLoaderConfigs.buildLoaderConfig(getContext().getApplicationContext()));
        }
        // The call runs later from the view's queue, and getOptions is read at that point, so
        // options set before it runs still apply.
        this.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(url, new ImageViewAware(UrlImageView.this, false), getOptions(), listener, progressListener);
                    }
                });

    }

    private DisplayImageOptions options;

    public DisplayImageOptions getOptions() {
        return options;
    }

    public ScaleType getOriginalScaleType() {
        return originalScaleType;
    }

    /**
     * Loads album art with no loading or progress listeners.
     */
    public void setAlbumArt(long albumId) {
        loadAlbumArt(albumId, null, null);
    }

    public void setImage(String url) {
        loadUrl(url, null, null);
    }

    public void setOptions(DisplayImageOptions options) {
        this.options = options;
    }
}
