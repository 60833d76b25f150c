/*
 * Fills a 4x2 home-screen widget from the player's shared singletons and saved preferences; the
 * class keeps no fields of its own. updateWidget takes the current track from MusicPlaylist, or,
 * when there is none, looks up the song id stored in PreferenceStore, then shows title, album,
 * artist and artwork. Tone text and ten equalizer bar images come from PlayerManager, and the
 * play/pause icon from the SoundPlayer state. Artwork goes through loadAlbumArt, which picks an
 * embedded-first or folder-first loader from two preferences. The views then get their click
 * intents and are pushed through AppWidgetManager; onUpdate does this for each id whose provider
 * is this class.
 */
package com.dalnovan.planktone.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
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
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;

import java.io.File;

public class PlankToneWidget4x2 extends AppWidgetProvider {

	/**
	 * Each call builds a new RemoteViews and sets every view it uses, because updateAppWidget
	 * replaces what the widget showed with exactly this set.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
		int appWidgetId) {

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.plank_tone_widget4x2);

		// get music object
		Music currentMusic = null;
		MusicPlaylist playlist = MusicPlaylist.getInstance();
		PlayerManager playman = PlayerManager.getInstance();
		SoundPlayer player = SoundPlayer.getInstance();

		// The saved-id path runs when there is no playlist or it has no current track; the found
		// song is shown the same way as a playlist track, and a missing song gets the empty-music
		// text and default artwork.
		if (playlist == null || playlist.getCurrentMusic() == null) {
			PreferenceStore store = new PreferenceStore(context);
			String songId = store.getSongId();

			try {
				currentMusic = MusicUtils.getNowPlayingMusicById(context, songId);

				if (currentMusic != null) {
					// track
					rv.setTextViewText(R.id.widget_title, currentMusic.title);

					// album - artist
					rv.setTextViewText(R.id.widget_artist,
						currentMusic.album + " - " + currentMusic.artist);

					// album artwork
					rv.setImageViewBitmap(R.id.widget_aa, loadAlbumArt(context, currentMusic));
				} else {
					rv.setTextViewText(R.id.widget_title, context.getString(R.string.empty_music));
					// The artist line is blanked so only the empty-music message shows.
					rv.setTextViewText(R.id.widget_artist, "");
					rv.setImageViewBitmap(R.id.widget_aa, BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small));
				}
			} catch (AbatisException e) {
				// When the lookup throws, only the two text lines are set on this path.
				Log.e("Widget", e.getMessage(), e);
				rv.setTextViewText(R.id.widget_title, context.getString(R.string.empty_music));
				rv.setTextViewText(R.id.widget_artist, "");
			}
		} else {

			currentMusic = playlist.getCurrentMusic();

			// track
			rv.setTextViewText(R.id.widget_title, currentMusic.title);

			// album - artist
			rv.setTextViewText(R.id.widget_artist,
				currentMusic.album + " - " + currentMusic.artist);

			// album artwork
			rv.setImageViewBitmap(R.id.widget_aa, loadAlbumArt(context, currentMusic));

			// isEmpty is true for both null and "", so a track without a stored eq value shows the
			// off icon and any non-empty value shows on. This icon is set only on the playlist
			// path.
			if (TextUtils.isEmpty(currentMusic.eqValue)) {
				rv.setImageViewResource(R.id.widget_track_sound_onoff, R.drawable.widget_4x2_ts_off);
			} else {

				rv.setImageViewResource(R.id.widget_track_sound_onoff, R.drawable.widget_4x2_ts_on);
			}
		}

		// getEqValues must return at least ten levels; entries 0 to 9 feed bars 1 to 10. Without a
		// PlayerManager the tone shows the original-tone string and every bar gets level 0, which
		// getEqBarResource maps to widget_eq11, the middle of its 21 images.
		if (playman != null) {
			rv.setTextViewText(R.id.widget_tone, playman.getTone());

			// mini equalizer bars
			int[] eq_levels = playman.getEqValues();

			rv.setImageViewResource(R.id.mini_eq_bar1, getEqBarResource(eq_levels[0]));
			rv.setImageViewResource(R.id.mini_eq_bar2, getEqBarResource(eq_levels[1]));
			rv.setImageViewResource(R.id.mini_eq_bar3, getEqBarResource(eq_levels[2]));
			rv.setImageViewResource(R.id.mini_eq_bar4, getEqBarResource(eq_levels[3]));
			rv.setImageViewResource(R.id.mini_eq_bar5, getEqBarResource(eq_levels[4]));
			rv.setImageViewResource(R.id.mini_eq_bar6, getEqBarResource(eq_levels[5]));
			rv.setImageViewResource(R.id.mini_eq_bar7, getEqBarResource(eq_levels[6]));
			rv.setImageViewResource(R.id.mini_eq_bar8, getEqBarResource(eq_levels[7]));
			rv.setImageViewResource(R.id.mini_eq_bar9, getEqBarResource(eq_levels[8]));
			rv.setImageViewResource(R.id.mini_eq_bar10, getEqBarResource(eq_levels[9]));

		} else {
			// tone
			rv.setTextViewText(R.id.widget_tone, context.getString(R.string.tone_original));

			// mini equalizer bars
			rv.setImageViewResource(R.id.mini_eq_bar1, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar2, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar3, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar4, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar5, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar6, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar7, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar8, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar9, getEqBarResource(0));
			rv.setImageViewResource(R.id.mini_eq_bar10, getEqBarResource(0));
		}

		// button (play,pause)
		if (player != null) {
			// Only PLAYING shows the pause icon; any other state, or no player at all, shows play.
			if (player.getState() == SoundPlayer.PlayState.PLAYING) {

				rv.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x2_pause);
			} else {

				rv.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x2_play);
			}
		} else {

			rv.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x2_play);
		}

		// set widget action
		Intent i = new Intent(context, PTStartActivity.class);
		// CLEAR_TOP closes any activities above an existing PTStartActivity in its task instead of
		// stacking a new one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i,
			PendingIntent.FLAG_UPDATE_CURRENT);
		// The whole top layout opens the app, so the text and artwork need no click handlers of
		// their own.
		rv.setOnClickPendingIntent(R.id.widget_top_layout, pi);

		// The three control broadcasts carry only an action and share request code 0; they stay
		// distinct PendingIntents because their actions differ, and whichever receiver registers
		// these actions gets the taps.
		Intent prevIntent = new Intent("planktone.control.prev");
		PendingIntent pi_prev = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_btn_prev, pi_prev);

		Intent nextIntent = new Intent("planktone.control.next");
		PendingIntent pi_next = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_btn_next, pi_next);
		
		Intent status_intent = new Intent("planktone.control.toggle.play");
		PendingIntent pi_toggle = PendingIntent.getBroadcast(context, 0, status_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_btn_play, pi_toggle);
		

		// Pushes the finished views, replacing whatever this widget id displayed before.
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	/**
	 * Shifts the level by 10 so levels -10 to 10 map to widget_eq1 to widget_eq21: -10 gives case
	 * 0 and eq1, 0 gives case 10 and eq11, 10 gives case 20 and eq21. A level outside that range,
	 * such as 15 (case 25), matches no case and keeps the default eq1.
	 */
	private static int getEqBarResource(int i) {
		int dis = R.drawable.widget_eq1;
		switch (i + 10) {
		case 0:
			dis = R.drawable.widget_eq1;
			break;
		case 1:
			dis = R.drawable.widget_eq2;
			break;
		case 2:
			dis = R.drawable.widget_eq3;
			break;
		case 3:
			dis = R.drawable.widget_eq4;
			break;
		case 4:
			dis = R.drawable.widget_eq5;
			break;
		case 5:
			dis = R.drawable.widget_eq6;
			break;
		case 6:
			dis = R.drawable.widget_eq7;
			break;
		case 7:
			dis = R.drawable.widget_eq8;
			break;
		case 8:
			dis = R.drawable.widget_eq9;
			break;
		case 9:
			dis = R.drawable.widget_eq10;
			break;
		case 10:
			dis = R.drawable.widget_eq11;
			break;
		case 11:
			dis = R.drawable.widget_eq12;
			break;
		case 12:
			dis = R.drawable.widget_eq13;
			break;
		case 13:
			dis = R.drawable.widget_eq14;
			break;
		case 14:
			dis = R.drawable.widget_eq15;
			break;
		case 15:
			dis = R.drawable.widget_eq16;
			break;
		case 16:
			dis = R.drawable.widget_eq17;
			break;
		case 17:
			dis = R.drawable.widget_eq18;
			break;
		case 18:
			dis = R.drawable.widget_eq19;
			break;
		case 19:
			dis = R.drawable.widget_eq20;
			break;
		case 20:
			dis = R.drawable.widget_eq21;
			break;
		}

		return dis;
	}

	/**
	 * With folder art off, embedded-first is used and it never reads the folder; with folder art
	 * on and file-first on, embedded-first still runs, using the folder only as fallback.
	 */
	private static Bitmap loadAlbumArt(Context context, Music music) {
		PreferenceStore store = new PreferenceStore(context);
		// folder art first only when folder art is enabled and album art file first is off
		if (!store.isUseAaFromDir() || store.isAlbumArtFileFirst()) {
			return loadArtEmbeddedFirst(context, music);
		}

		return loadArtFolderFirst(context, music);
	}

	/**
	 * Tries the picture embedded in the audio file, then an image from the audio file's folder
	 * when folder art is enabled, then the bundled default. Any exception inside the try is logged
	 * and also yields the default.
	 */
	private static Bitmap loadArtEmbeddedFirst(Context context, Music music) {
		PreferenceStore store = new PreferenceStore(context);
		Bitmap aa_dm = null;
		
		// Pixel limit used for both width and height when choosing the sample size.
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

								if (arr_artfiles != null) {
									File file_adj = null;

									// The first listed image whose name matches wins; listFiles
									// returns entries in no guaranteed order, so with several
									// matches, such as song.jpg and song_back.jpg for song.mp3,
									// either may be chosen.
									for (File file : arr_artfiles) {
										// Matches images whose name starts with the audio name
										// minus its extension. A name without a dot is taken
										// whole.
										if (file.getName().startsWith(
											mfile.getName()
												.replaceFirst("\\.[^.]*$", ""))) {

											file_adj = file;
											break;
										}
									}

									// get the first art file
									if (file_adj == null) {

										// With no name match the first listed image of any name is
										// used; an empty listing leaves file_adj null and the
										// default art follows.
										if (arr_artfiles.length > 0) {
											file_adj = arr_artfiles[0];
										}
									}

									if (file_adj != null) {
										// load the file
										BitmapFactory.Options options = new BitmapFactory.Options();
										// A bounds-only decode fills outWidth and outHeight
										// without allocating pixels, so the size can be checked
										// before the real decode.
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeFile(file_adj.getAbsolutePath(),
											options);

										int dest_sample_w = max_wh;
										int dest_sample_h = max_wh;

										//create bitmap with samples
										options.inSampleSize = 1;
										// The sample size is the power of two nearest, on a log
										// scale, to longest side / max_wh. With max_wh 200, a
										// 1000x800 image gives 0.2, log ratio 2.32, rounded 2,
										// sample 4, decoded 250x200. A 300x300 image gives 0.585,
										// rounded 1, sample 2, so 150x150. A 250x250 image gives
										// 0.32, rounded 0, so sample 1 and full size.
										if (options.outHeight > dest_sample_h
											|| options.outWidth > dest_sample_w) {

											options.inSampleSize = (int) Math
												.pow(2d, (int) Math
													.round(Math.log(dest_sample_h
														/ (double) Math.max(options.outHeight,
															options.outWidth))
														/ Math.log(0.5d)));

										}

										// Must be cleared, or the second decode would again return
										// only bounds and no bitmap.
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
				// Reached when folder art is off, the folder or its listing is unavailable, or no
				// image was found there.
				return aa_dm;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Same two-pass sizing as the folder image, applied to the embedded bytes.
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
			// Covers failures from extraction as well as decoding; the default image is returned
			// instead.
			Logger.logException(e.getMessage(), e);

			// default album art
			aa_dm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_aa_small);
			return aa_dm;
		}

		return aa_dm;
	}

	/**
	 * Searches the audio file's folder first, then the embedded picture, then the default. The
	 * folder search sits outside the try block, so only extraction and embedded decoding are
	 * covered by the catch.
	 */
	private static Bitmap loadArtFolderFirst(Context context, Music music) {
		PreferenceStore store = new PreferenceStore(context);
		Bitmap aa_dm = null;

		int max_wh = context.getResources().getDimensionPixelSize(R.dimen.widget_4x2_image_size_sample);
		
		// loadAlbumArt only calls this method with folder art enabled, so this check passes on
		// that path.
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

							// Same prefix rule and first-listed fallback as in
							// loadArtEmbeddedFirst.
							for (File file : arr_artfiles) {
								// The prefix is the audio name minus its extension; a name
								// without a dot is taken whole.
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

			// The embedded picture is tried only when the folder gave no image; null data falls
			// through to the default.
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
			// After logging, control falls through to the default artwork rather than returning.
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
			// Skips any id whose provider class name differs from this class, so only widgets
			// bound to this provider are redrawn here.
			if (!info.provider.getClassName().equals(getClass().getName())) {
				continue;
			}

			// Update the views
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * No setup is needed here; each update rebuilds everything from the singletons and
	 * preferences.
	 */
	@Override
	public void onEnabled(Context context) {

		// Enter relevant functionality for when the first widget is created
	}

	/**
	 * No teardown is done here; this class holds no state of its own to release.
	 */
	@Override
	public void onDisabled(Context context) {

		// Enter relevant functionality for when the last widget is disabled
	}

}
