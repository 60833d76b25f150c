/*
 * Feeds the image loader with album art for audio files, either as the raw embedded picture or,
 * when the extra argument is a MarkerCodec, as a cropped, downscaled, blurred JPEG. getStream
 * hands recognised schemes to the base downloader and treats anything else as a local path. For a
 * supported audio file it calls getStreamForLocalFile, which picks file-first or folder-first
 * order from the PreferenceStore. Both orders try the embedded picture through readAlbumArtBytes
 * and, when folder art is enabled, an image in the audio file's folder, preferring one whose name
 * starts with the track's base name. When neither yields data, both end at
 * getStreamFromOtherSource.
 */
package com.dalnovan.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.dalnovan.common.marker.MarkerCodec;
import com.dalnovan.player.MusicUtils;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BlurImageDownloader extends BaseImageDownloader {
	/**
	 * Read on every request rather than cached, so a changed folder-art or order setting applies
	 * to the next image loaded.
	 */
	private PreferenceStore settings;
	
	public BlurImageDownloader(Context context) {
		super(context);
		
		this.settings = new PreferenceStore(context);
	}

	/**
	 * Tries embedded art first; only when readAlbumArtBytes yields null and folder art is enabled
	 * does it look for an image next to the audio file. Each dead end ends at
	 * getStreamFromOtherSource: no parent, a folder that cannot be listed, no image, or a null
	 * blur result.
	 */
	private InputStream streamAlbumArtFileFirst(String imageUri, Object extra) throws IOException {
		File file = null;
		// The URI may carry a marker. It is stripped to get the file path, but the marked URI
		// itself is what readAlbumArtBytes receives.
		boolean hasMarkForFile = MarkerCodec.hasMarker(imageUri) ? true : false;
		
		if (hasMarkForFile) {
			file = new File(MarkerCodec.stripMarker(imageUri));
		} else {
			file = new File(imageUri);
		}
		
		if ( MusicUtils.isSupportedAudioFile(file) ) {
			byte[] imageData = readAlbumArtBytes(imageUri, extra);
			if ( imageData != null ) {
				ByteArrayInputStream bais = new ByteArrayInputStream(imageData);
				// ContentLengthInputStream hands the loader the byte count together with the data.
				return new ContentLengthInputStream(new BufferedInputStream(bais, 32 * 1024), imageData.length);
			} else {
				if ( settings.isUseAaFromDir() ) {
					String parentPath = file.getParent();
					if (parentPath == null) return getStreamFromOtherSource(imageUri, extra);
					
					File parentDir = new File(parentPath);
					
					if ( parentDir.isDirectory() ) {
						File[] imgListArr = parentDir.listFiles(new ImageFileFilter());
						if (imgListArr == null) return getStreamFromOtherSource(imageUri, extra);
						
						File imgFile = null;
						// A name match ends the loop; otherwise imgFile is reset to null on each
						// pass, so after the loop it is non-null only when a match broke out.
						// Example: for song.mp3 the prefix is song, so song.jpg or song_cover.png
						// match and cover.jpg does not.
						for (int i=0; i < imgListArr.length; i++) {
							imgFile = imgListArr[i];
							Logger.log( "imgFile.getName() : " + imgFile.getName() );
							Logger.log( "file name : " + file.getName().substring(0, file.getName().lastIndexOf(".")) );
							// file name과 image file name이 일치하는 이미지가 있는 지 우선 확인한다.
							if ( imgFile.getName().startsWith( file.getName().substring(0, file.getName().lastIndexOf(".")) ) ) {
								break;
							}
							
							imgFile = null;
						}
						
						if (imgFile != null) {
							// With a MarkerCodec extra, the folder image goes through the blur
							// pipeline; when readAlbumArtBytes finds no embedded picture in it, it
							// decodes the image file itself.
							if (extra != null) {
								Logger.log( "Try to dir file image blur1" );
								byte[] byteImage = readAlbumArtBytes(imgFile.getAbsolutePath(), extra);
								
								if (byteImage != null) {
									ByteArrayInputStream bais = new ByteArrayInputStream(byteImage);
									return new ContentLengthInputStream(new BufferedInputStream(bais, 32 * 1024), byteImage.length);
								}
							} else {
								// Without an extra, the folder image is served as is. Turning the
								// path into a file URI makes getStream route it to the base file
								// handler, and Uri.decode turns escapes such as %20 back into the
								// real path's characters.
								return getStream( Uri.decode(Uri.fromFile(imgFile).toString()), null);
							}
						} else if (imgListArr.length > 0) {
							if (extra != null) {
								Logger.log( "Try to dir file image blur2" );
								byte[] byteImage = readAlbumArtBytes(imgListArr[0].getAbsolutePath(), extra);
								
								if (byteImage != null) {
									ByteArrayInputStream bais = new ByteArrayInputStream(byteImage);
									return new ContentLengthInputStream(new BufferedInputStream(bais, 32 * 1024), byteImage.length);
								}
							} else {
								return getStream( Uri.decode(Uri.fromFile(imgListArr[0]).toString()), null);
							}
						}
					}
				} 
			}
		}
		
		return getStreamFromOtherSource(imageUri, extra);
	}
	
	/**
	 * Uses the same candidates in the opposite order: the folder image first, and the embedded
	 * picture only when folder art is off or gives nothing. Unlike the file-first order, a missing
	 * parent or unlistable folder falls through to the embedded picture instead of ending the
	 * search.
	 */
	private InputStream streamAlbumArtDirFirst(String imageUri, Object extra) throws IOException {
		File file = null;
		boolean hasMarkForFile = MarkerCodec.hasMarker(imageUri) ? true : false;
		
		if (hasMarkForFile) {
			file = new File(MarkerCodec.stripMarker(imageUri));
		} else {
			file = new File(imageUri);
		}
		
		if ( MusicUtils.isSupportedAudioFile(file) ) {
			if ( settings.isUseAaFromDir() ) {
				String parentPath = file.getParent();
				if (parentPath != null) {
					File parentDir = new File(parentPath);
					
					if ( parentDir.isDirectory() ) {
						File[] imgListArr = parentDir.listFiles(new ImageFileFilter());
						if (imgListArr != null) {
							File imgFile = null;
							for (int i=0; i < imgListArr.length; i++) {
								imgFile = imgListArr[i];
								Logger.log( "imgFile.getName() : " + imgFile.getName() );
								Logger.log( "file name : " + file.getName().substring(0, file.getName().lastIndexOf(".")) );
								// file name과 image file name이 일치하는 이미지가 있는 지 우선 확인한다.
								if ( imgFile.getName().startsWith( file.getName().substring(0, file.getName().lastIndexOf(".")) ) ) {
									break;
								}
								
								imgFile = null;
							}
							
							if (imgFile != null) {
								if (extra != null) {
									byte[] byteImage = readAlbumArtBytes(imgFile.getAbsolutePath(), extra);
									
									if (byteImage != null) {
										ByteArrayInputStream bais = new ByteArrayInputStream(byteImage);
										return new ContentLengthInputStream(new BufferedInputStream(bais, 32 * 1024), byteImage.length);
									}
								} else {
									return getStream( Uri.decode(Uri.fromFile(imgFile).toString()), null);
								}
							} else if (imgListArr.length > 0) {
								if (extra != null) {
									byte[] byteImage = readAlbumArtBytes(imgListArr[0].getAbsolutePath(), extra);
									
									if (byteImage != null) {
										ByteArrayInputStream bais = new ByteArrayInputStream(byteImage);
										return new ContentLengthInputStream(new BufferedInputStream(bais, 32 * 1024), byteImage.length);
									}
								} else {
									return getStream( Uri.decode(Uri.fromFile(imgListArr[0]).toString()), null);
								}
							}
						}
					}
				}
			}
			
			byte[] imageData = readAlbumArtBytes(imageUri, extra);
			if ( imageData != null ) {
				ByteArrayInputStream bais = new ByteArrayInputStream(imageData);
				return new ContentLengthInputStream(new BufferedInputStream(bais, 32 * 1024), imageData.length);
			} 
		}
		
		return getStreamFromOtherSource(imageUri, extra);
	}
	
	/**
	 * With folder art off, file-first checks the flag again and so serves embedded art only.
	 */
	protected InputStream getStreamForLocalFile(String imageUri, Object extra) throws IOException {
		
		// With folder art on, ALBUMART_FILE_FIRST (default Y) chooses which source is tried first.
		if (settings.isUseAaFromDir()) {
			return settings.isAlbumArtFileFirst() ? 
					streamAlbumArtFileFirst(imageUri, extra) : streamAlbumArtDirFirst(imageUri, extra);
		} else {
			return streamAlbumArtFileFirst(imageUri, extra);
		}
	}
	
	public byte[] readAlbumArtBytes(String imageUri, Object extra) {
		
		// Any extra that is not a MarkerCodec, null included, gets the embedded picture bytes
		// unchanged, with no crop or blur.
		if (extra == null || !(extra instanceof MarkerCodec)) {
			return MusicUtils.extractEmbeddedPicture(imageUri);
		}
		
		MarkerCodec spec = (MarkerCodec)extra;
		
		byte[] jpegImage = null;
		
		if ( MarkerCodec.hasMarker(imageUri) ) {
			// embedded image
			jpegImage = MusicUtils.extractEmbeddedPicture( MarkerCodec.stripMarker(imageUri) );
		} else {
			// embedded image
			jpegImage = MusicUtils.extractEmbeddedPicture(imageUri);
		}
		
		Bitmap bkg = null;
		
		// Stripped here as well so that decodeFile below receives a plain path.
		if ( MarkerCodec.hasMarker(imageUri) ) {
			imageUri = MarkerCodec.stripMarker(imageUri);
		}
		
		if (jpegImage != null) {
			bkg = BitmapFactory.decodeByteArray(jpegImage, 0, jpegImage.length);
		} else {
			// no embedded picture: decode the file itself, downsampled
			BitmapFactory.Options options = new BitmapFactory.Options();
		  	// inSampleSize cuts memory on large files; for example, 4 decodes a 2000x2000 image as
		  	// 500x500.
		  	options.inSampleSize = spec.sampleSize;
			bkg = BitmapFactory.decodeFile(imageUri, options);
		}
		
		Logger.log("what the e");
		
		if (bkg == null) {
			Logger.log("bkg is null");
			return null;
		}
		
		Logger.log("try to blur effect");
		
		// The output size is the target area shrunk by scale; for example, width 1080, height 1920
		// and scale 8 give a 135x240 bitmap. RGB_565 drops alpha and halves memory compared with
		// ARGB_8888.
		Bitmap bm = Bitmap.createBitmap((int) (spec.width/spec.scale),
				(int) (spec.height/spec.scale), Bitmap.Config.RGB_565);
		
		Canvas canvas = new Canvas(bm);
		// Translating and then scaling maps a point x to (x - left)/scale, so the rect's left/top
		// corner lands at the bitmap origin. The whole decoded bitmap is stretched into that
		// full-size rect, and whatever falls outside the small bitmap is clipped.
		canvas.translate(-spec.left/spec.scale, -spec.top/spec.scale);
		canvas.scale(1.0F/spec.scale, 1.0F/spec.scale);
		Paint paint = new Paint();
		// Bitmap filtering smooths the downscale.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(
					bkg,
					null,
					new Rect(spec.left,
							spec.top,
							spec.right,
							spec.bottom), paint);

		// The blur runs on the reduced bitmap, not on the full-size image.
		Bitmap blurred = BitmapBlur.stackBlur(bm, spec.blurRadius, false);
		
		// The decoded source is released once drawn, because only the blurred copy is needed from
		// here.
		bkg.recycle();
		
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// spec.quality is the JPEG quality, from 0 to 100.
		blurred.compress(Bitmap.CompressFormat.JPEG, spec.quality, bs);
		jpegImage = bs.toByteArray();
		
		blurred.recycle();
		
		return jpegImage;
	}
	
	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		// Recognised schemes keep the base downloader's handling; only scheme-less strings, such
		// as a bare or marker-carrying path, reach the album-art logic.
		switch (ImageDownloader.Scheme.ofUri(imageUri)) {
			case HTTP:
			case HTTPS:
				return getStreamFromNetwork(imageUri, extra);
			case FILE:
				return getStreamFromFile(imageUri, extra);
			case CONTENT:
				return getStreamFromContent(imageUri, extra);
			case ASSETS:
				return getStreamFromAssets(imageUri, extra);
			case DRAWABLE:
				return getStreamFromDrawable(imageUri, extra);
			case UNKNOWN:
			default:
				try {
					File file = null;
					boolean hasMarkForFile = MarkerCodec.hasMarker(imageUri) ? true : false;
					
					if (hasMarkForFile) {
						file = new File(MarkerCodec.stripMarker(imageUri));
					} else {
						file = new File(imageUri);
					}
					
					// Other unknown strings, and any IOException from the album-art path, go to
					// getStreamFromOtherSource.
					if ( MusicUtils.isSupportedAudioFile(file) ) {
						return getStreamForLocalFile(imageUri, extra);
					}
				} catch (IOException e) {
					// fall back to the other source below
				}
				return getStreamFromOtherSource(imageUri, extra);
		}
	}
}
