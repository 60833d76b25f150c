package com.dalnovan.planktone.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.utils.ImageFileFilter;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTStartActivity;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;

import java.io.File;

/**
 * Home-screen widget in the one-row layout. Every refresh rebuilds all of its views from the
 * playlist, the saved song id and the player state.
 */
public class PlankToneWidget4x1 extends AppWidgetProvider {

	/**
	 * Builds a complete RemoteViews and pushes it. updateAppWidget replaces the previous views, so
	 * each branch below sets the title, art and play icon itself and relies on nothing from an
	 * earlier pass.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
		int appWidgetId) {

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.plank_tone_widget4x1);

		// get music object
		Music currentMusic = null;
		MusicPlaylist playlist = MusicPlaylist.getInstance();
		SoundPlayer player = SoundPlayer.getInstance();

		// With no current track in memory, the track is looked up by the song id kept in
		// preferences.
		if (playlist == null || playlist.getCurrentMusic() == null) {
			PreferenceStore store = new PreferenceStore(context);
			String songId = store.getSongId();

			try {
				currentMusic = MusicUtils.getNowPlayingMusicById(context, songId);
			} catch (AbatisException e) {
				// A failed lookup leaves currentMusic null, so the widget falls through to the
				// empty-music text and default art.
				Log.e("Widget", e.getMessage(), e);
			}

			if (currentMusic != null) {
				// title - artist
				rv.setTextViewText(R.id.widget_title, currentMusic.title + " - " + currentMusic.artist);

				// album artwork
				rv.setImageViewBitmap(R.id.widget_aa, loadAlbumArt(context, currentMusic));
			} else {
				rv.setTextViewText(R.id.widget_title, context.getString(R.string.empty_music));
				rv.setImageViewBitmap(R.id.widget_aa, BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small));
	            
			}
		} else {
			currentMusic = playlist.getCurrentMusic();

			// title - artist
			rv.setTextViewText(R.id.widget_title, currentMusic.title + " - " + currentMusic.artist);

			// album artwork
			rv.setImageViewBitmap(R.id.widget_aa, loadAlbumArt(context, currentMusic));
		}

		// button (play,pause)
		if (player != null) {
			// Only PLAYING shows the pause icon. Any other state, or no player instance, shows
			// play.
			if (player.getState() == SoundPlayer.PlayState.PLAYING) {

				rv.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x1_pause);
			} else {

				rv.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x1_play);
			}
		} else {

			rv.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x1_play);
		}

		// set widget action

		Intent i = new Intent(context, PTStartActivity.class);
		// CLEAR_TOP finishes activities above an existing PTStartActivity instead of stacking a
		// new one on top of them.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i,
			PendingIntent.FLAG_UPDATE_CURRENT);
		// Art and title share one PendingIntent, so tapping either opens the same screen.
		rv.setOnClickPendingIntent(R.id.widget_aa, pi);
		rv.setOnClickPendingIntent(R.id.widget_title, pi);
		
		Intent prevIntent = new Intent("planktone.control.prev");
		// All three broadcasts use request code 0 but stay separate PendingIntents because their
		// actions differ. With equal actions, FLAG_UPDATE_CURRENT would merge them and the last
		// intent would win.
		PendingIntent pi_prev = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_btn_prev, pi_prev);

		Intent nextIntent = new Intent("planktone.control.next");
		PendingIntent pi_next = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_btn_next, pi_next);
		
		Intent status_intent = new Intent("planktone.control.toggle.play");
		PendingIntent pi_toggle = PendingIntent.getBroadcast(context, 0, status_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_btn_play, pi_toggle);
		

		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	/**
	 * Picks the lookup order from two preferences. Both orders end with the default drawable when
	 * nothing is found.
	 */
	private static Bitmap loadAlbumArt(Context context, Music music) {
		PreferenceStore store = new PreferenceStore(context);
		// folder art first only when folder art is enabled and album art file first is off
		if (!store.isUseAaFromDir() || store.isAlbumArtFileFirst()) {
			return loadArtEmbeddedFirst(context, music);
		} 
		
		return loadArtFolderFirst(context, music);
	}

	private static Bitmap loadArtEmbeddedFirst(Context context, Music music) {
		PreferenceStore store = new PreferenceStore(context);
		Bitmap aa_dm = null;
		
		// Target edge in pixels for downsampling. Only this single value is compared against both
		// width and height.
		int max_wh = context.getResources().getDimensionPixelSize(R.dimen.widget_4x2_image_size_sample);
		
		try {
			// extract embedded picture
			byte[] data = MusicUtils.extractEmbeddedPicture(music.path);

			if (data == null) {

				if (store.isUseAaFromDir()) {

					// no image // load album art file from folder
					File mfile = new File(music.path);
					if (mfile.exists()) {
						String folder = mfile.getParent();
						if (folder != null) {
							File aa_dir = new File(folder);

							// read art file from directory
							if (aa_dir != null && aa_dir.exists() && aa_dir.isDirectory()) {
								// get all art files
								File[] arr_artfiles = aa_dir.listFiles(new ImageFileFilter());

								// listFiles returns null when the directory cannot be read. The
								// code then skips to the default art.
								if (arr_artfiles != null) {
									File file_adj = null;

									for (File file : arr_artfiles) {
										// The prefix is the audio file name up to its last dot, so
										// "track01.mp3" matches "track01.jpg" or
										// "track01_cover.png". A name with no dot is taken whole.
										// A name starting with a dot gives an empty prefix that
										// matches every image.
										if (file.getName().startsWith(
											mfile.getName()
												.replaceFirst("\\.[^.]*$", ""))) {

											file_adj = file;
											break;
										}
									}

									// get the first art file
									if (file_adj == null) {

										if (arr_artfiles.length > 0) {
											// listFiles guarantees no order, so which image counts
											// as first depends on the file system.
											file_adj = arr_artfiles[0];
										}
									}

									if (file_adj != null) {
										// load the file
										BitmapFactory.Options options = new BitmapFactory.Options();
										// This bounds-only pass fills outWidth and outHeight
										// without allocating pixels. If decoding fails they are
										// -1, the size check below is false and inSampleSize stays
										// 1.
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeFile(file_adj.getAbsolutePath(),
											options);

										int dest_sample_w = max_wh;
										int dest_sample_h = max_wh;

										//create bitmap with samples
										options.inSampleSize = 1;
										if (options.outHeight > dest_sample_h
											|| options.outWidth > dest_sample_w) {

											// Takes the power of two nearest the shrink ratio,
											// since log(dest/max)/log(0.5) equals log2(max/dest).
											// With dest 200 and a 1000x800 image: log2(5)=2.32
											// rounds to 2, giving factor 4 and a 250x200 decode.
											// Rounding to nearest can leave the result above dest.
											options.inSampleSize = (int) Math
												.pow(2d, (int) Math
													.round(Math.log(dest_sample_h
														/ (double) Math.max(options.outHeight,
															options.outWidth))
														/ Math.log(0.5d)));

										}

										// Without this reset the second decode again returns
										// bounds only and no bitmap.
										options.inJustDecodeBounds = false;

										return BitmapFactory.decodeFile(file_adj.getAbsolutePath(),
											options);
									}
								}
							}
						}
					}
				}
				
				// default album art
				aa_dm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_aa_small);
				return aa_dm;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			int dest_sample_w = max_wh;
			int dest_sample_h = max_wh;

			//create bitmap with samples
			options.inSampleSize = 1;
			if (options.outHeight > dest_sample_h || options.outWidth > dest_sample_w) {

				options.inSampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(dest_sample_h
					/ (double) Math.max(options.outHeight, options.outWidth))
					/ Math.log(0.5d)));

			}
			options.inJustDecodeBounds = false;

			aa_dm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			// Any failure in extraction, folder scan or decode ends here with the default art.
			Logger.logException(e.getMessage(), e);

			// default album art
			aa_dm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_aa_small);
			return aa_dm;
		}

		return aa_dm;
	}

	/**
	 * Folder images win here. The embedded picture is tried only when folder art is off or no
	 * image was picked.
	 */
	private static Bitmap loadArtFolderFirst(Context context, Music music) {
		PreferenceStore store = new PreferenceStore(context);
		Bitmap aa_dm = null;

		int max_wh = context.getResources().getDimensionPixelSize(R.dimen.widget_4x2_image_size_sample);
		
		if (store.isUseAaFromDir()) {
			// load album art file from folder
			File mfile = new File(music.path);
			if (mfile.exists()) {
				String folder = mfile.getParent();
				if (folder != null) {
					File aa_dir = new File(folder);

					// read art file from directory
					if (aa_dir != null && aa_dir.exists() && aa_dir.isDirectory()) {
						// get all art files
						File[] arr_artfiles = aa_dir.listFiles(new ImageFileFilter());

						if (arr_artfiles != null) {
							File file_adj = null;

							for (File file : arr_artfiles) {
								// The prefix is the audio name up to its last dot; a name with
								// no dot is taken whole.
								if (file.getName().startsWith(
									mfile.getName()
										.replaceFirst("\\.[^.]*$", ""))) {

									file_adj = file;
									break;
								}
							}

							// get the first art file
							if (file_adj == null) {

								if (arr_artfiles.length > 0) {
									file_adj = arr_artfiles[0];
								}
							}

							if (file_adj != null) {
								// load the file
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(file_adj.getAbsolutePath(), options);

								int dest_sample_w = max_wh;
								int dest_sample_h = max_wh;

								//create bitmap with samples
								options.inSampleSize = 1;
								if (options.outHeight > dest_sample_h
									|| options.outWidth > dest_sample_w) {

									options.inSampleSize = (int) Math
										.pow(2d, (int) Math
											.round(Math.log(dest_sample_h
												/ (double) Math.max(options.outHeight,
													options.outWidth))
												/ Math.log(0.5d)));

								}
								options.inJustDecodeBounds = false;

								return BitmapFactory.decodeFile(file_adj.getAbsolutePath(),
									options);
							}
						}
					}
				}
			}
		}

		try {
			// extract embedded picture
			byte[] data = MusicUtils.extractEmbeddedPicture(music.path);

			if (data != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);

				int dest_sample_w = max_wh;
				int dest_sample_h = max_wh;

				//create bitmap with samples
				options.inSampleSize = 1;
				if (options.outHeight > dest_sample_h || options.outWidth > dest_sample_w) {

					options.inSampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(dest_sample_h
						/ (double) Math.max(options.outHeight, options.outWidth))
						/ Math.log(0.5d)));

				}
				options.inJustDecodeBounds = false;

				aa_dm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				return aa_dm;
			}
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}

		// default album art
		aa_dm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small);
		return aa_dm;
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Get all ids
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			//check if actually the widget which updates
			AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
			// updateWidget builds only this class's layout, so ids bound to another provider class
			// are skipped.
			if (!info.provider.getClassName().equals(getClass().getName())) {
				continue;
			}

			// Update the views
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
    public void onEnabled(Context context) {

		// Enter relevant functionality for when the first widget is created
	}
	
	@Override
    public void onDisabled(Context context) {

		// Enter relevant functionality for when the last widget is disabled
	}
	
}
