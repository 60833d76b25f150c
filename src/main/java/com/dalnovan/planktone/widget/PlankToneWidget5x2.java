/*
 * Builds and pushes the contents of a home-screen app widget: the current track's title, artist,
 * album art, tone name, a ten-band EQ bar display and the play state. onUpdate narrows the given
 * widget ids to those owned by this provider and calls updateWidget for each. updateWidget reads
 * the shared MusicPlaylist, PlayerManager and SoundPlayer singletons, and when no track is loaded
 * it reads the saved song id from preferences. getAlbumArt picks one of two decode orders,
 * embedded picture then folder image or the reverse; both downsample to a size from a dimension
 * resource and fall back to a bundled default image. Button taps are wired through PendingIntents
 * to broadcasts and to the start activity.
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

public class PlankToneWidget5x2 extends AppWidgetProvider {

	// Maps an EQ band value (-10..10) to its bar drawable
	private static int getEqBarDrawable(int value) {
		
		// A value outside -10..10 matches no case and keeps this default, the lowest bar. A value
		// of 0 lands on case 10, which is widget_eq11, the middle drawable.
		int no = R.drawable.widget_eq1;
		switch (10 + value) {
			case 0:
				no = R.drawable.widget_eq1;
				break;
			case 1:
				no = R.drawable.widget_eq2;
				break;
			case 2:
				no = R.drawable.widget_eq3;
				break;
			case 3:
				no = R.drawable.widget_eq4;
				break;
			case 4:
				no = R.drawable.widget_eq5;
				break;
			case 5:
				no = R.drawable.widget_eq6;
				break;
			case 6:
				no = R.drawable.widget_eq7;
				break;
			case 7:
				no = R.drawable.widget_eq8;
				break;
			case 8:
				no = R.drawable.widget_eq9;
				break;
			case 9:
				no = R.drawable.widget_eq10;
				break;
			case 10:
				no = R.drawable.widget_eq11;
				break;
			case 11:
				no = R.drawable.widget_eq12;
				break;
			case 12:
				no = R.drawable.widget_eq13;
				break;
			case 13:
				no = R.drawable.widget_eq14;
				break;
			case 14:
				no = R.drawable.widget_eq15;
				break;
			case 15:
				no = R.drawable.widget_eq16;
				break;
			case 16:
				no = R.drawable.widget_eq17;
				break;
			case 17:
				no = R.drawable.widget_eq18;
				break;
			case 18:
				no = R.drawable.widget_eq19;
				break;
			case 19:
				no = R.drawable.widget_eq20;
				break;
			case 20:
				no = R.drawable.widget_eq21;
				break;
		}
		
		return no;
	}
	
	/**
	 * Preferences are read on each call, so a settings change shows at the next widget update. The
	 * folder-first order is used only when isUseAaFromDir is true and isAlbumArtFileFirst is
	 * false; every other combination, including folder art turned off, goes embedded-first.
	 */
	private static Bitmap getAlbumArt(Context context, Music music) {
		Bitmap bitmap = null;
		PreferenceStore pref = new PreferenceStore(context);
		
		if (pref.isUseAaFromDir() && !pref.isAlbumArtFileFirst()) {
			bitmap = decodeArtFolderFirst(context, music);
		}
		else {
			bitmap = decodeArtEmbeddedFirst(context, music);
		}
		
		return bitmap;
	}
	
	/**
	 * A fresh RemoteViews is built each time and sent whole by updateAppWidget, which replaces
	 * what the widget showed, so every view the layout needs must be set on every call. Text comes
	 * from the playlist's current track when there is one, otherwise from the song whose id was
	 * saved in preferences.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.plank_tone_widget5x2);

        MusicPlaylist list = MusicPlaylist.getInstance();
        PlayerManager manager = PlayerManager.getInstance();
        SoundPlayer player = SoundPlayer.getInstance();

        if (list != null && list.getCurrentMusic() != null) {
	        Music song = list.getCurrentMusic();
			views.setTextViewText(R.id.widget_title, song.title);
			views.setTextViewText(R.id.widget_artist, song.album + " - " + song.artist);
	        
			Bitmap bitmap = getAlbumArt(context, song);
			views.setImageViewBitmap(R.id.widget_aa, bitmap);
			
			// The track-sound icon is on when the track carries a non-empty eqValue. This icon is
			// set only in this branch, not when the title comes from the saved song id.
			if (TextUtils.isEmpty(song.eqValue)) {
				views.setImageViewResource(R.id.widget_track_sound_onoff, R.drawable.widget_4x2_ts_off);
			}
			else {
				views.setImageViewResource(R.id.widget_track_sound_onoff, R.drawable.widget_4x2_ts_on);
			}
		}
		else {
			PreferenceStore store = new PreferenceStore(context);
			// Fallback for when the playlist has no current track: the saved id is looked up in
			// the database. A null result shows the empty-music text and the default art.
			String songId = store.getSongId();
            try {
                Music song = MusicUtils.getNowPlayingMusicById(context, songId);
                if (song != null) {
		    		views.setTextViewText(R.id.widget_title, song.title);
		    		views.setTextViewText(R.id.widget_artist, song.album + " - " + song.artist);
			        
		    		Bitmap bitmap = getAlbumArt(context, song);
		    		views.setImageViewBitmap(R.id.widget_aa, bitmap);
                }
                else {
	    			views.setTextViewText(R.id.widget_title,  context.getString(R.string.empty_music));
		    		views.setTextViewText(R.id.widget_artist, "");
		    		views.setImageViewBitmap(R.id.widget_aa, BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small));
                }
            } catch (AbatisException e) {
                // On a database error the title and artist fall back to the empty-music text, but
                // the album art view is not set in this path.
                Log.e("Widget", e.getMessage(), e);
	    		views.setTextViewText(R.id.widget_title, context.getString(R.string.empty_music));
	    		views.setTextViewText(R.id.widget_artist, "");
            }
		}
        
        
        if (manager != null) {
        	views.setTextViewText(R.id.widget_tone, manager.getTone());
        	// getEqValues must return at least ten values, one per bar. Each value goes through
        	// getEqBarDrawable, so -10 shows widget_eq1 and 10 shows widget_eq21.
        	int[] value = manager.getEqValues();
        	views.setImageViewResource(R.id.mini_eq_bar1, getEqBarDrawable(value[0]));
        	views.setImageViewResource(R.id.mini_eq_bar2, getEqBarDrawable(value[1]));
        	views.setImageViewResource(R.id.mini_eq_bar3, getEqBarDrawable(value[2]));
        	views.setImageViewResource(R.id.mini_eq_bar4, getEqBarDrawable(value[3]));
        	views.setImageViewResource(R.id.mini_eq_bar5, getEqBarDrawable(value[4]));
        	views.setImageViewResource(R.id.mini_eq_bar6, getEqBarDrawable(value[5]));
        	views.setImageViewResource(R.id.mini_eq_bar7, getEqBarDrawable(value[6]));
        	views.setImageViewResource(R.id.mini_eq_bar8, getEqBarDrawable(value[7]));
        	views.setImageViewResource(R.id.mini_eq_bar9, getEqBarDrawable(value[8]));
        	views.setImageViewResource(R.id.mini_eq_bar10, getEqBarDrawable(value[9]));
        }
        else {
        	// Without a manager the tone reads as original and every bar gets the value 0, which
        	// is the middle drawable widget_eq11.
        	views.setTextViewText(R.id.widget_tone, context.getString(R.string.tone_original));
        	views.setImageViewResource(R.id.mini_eq_bar1, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar2, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar3, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar4, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar5, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar6, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar7, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar8, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar9, getEqBarDrawable(0));
        	views.setImageViewResource(R.id.mini_eq_bar10, getEqBarDrawable(0));
        }
        
        if (player != null) {
        	// The pause image shows only while playing; any other state, or a missing player,
        	// shows the play image, so the button shows the action a tap will take.
        	if (player.getState() == SoundPlayer.PlayState.PLAYING) {
        		views.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x2_pause);
        	}
        	else {
        		views.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x2_play);
        	}
        }
        else {
    		views.setImageViewResource(R.id.widget_btn_play, R.drawable.widget_4x2_play);
        }
        
		Intent activity = new Intent(context, PTStartActivity.class);
		activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A tap on the top layout opens the start activity. CLEAR_TOP brings an existing instance
		// forward by closing the activities above it, instead of stacking a new one.
		PendingIntent action = PendingIntent.getActivity(context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_top_layout, action);
        
        //이전 트랙버튼
        Intent prev = new Intent("planktone.control.prev");
        // All three broadcasts share request code 0, but their actions differ, so the system keeps
        // them as separate PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one and replaces
        // its extras.
        action = PendingIntent.getBroadcast(context, 0, prev, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_btn_prev, action);
        
        //다음 트랙버튼
        Intent next = new Intent("planktone.control.next");
        action = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_btn_next, action);
        
        //음악 재생/일시정지
        Intent toggle = new Intent("planktone.control.toggle.play");
        action = PendingIntent.getBroadcast(context, 0, toggle, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_btn_play, action);
        

        // Sends the fully built views to this one widget id; other ids are updated by their own
        // calls from onUpdate.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
	
	/**
	 * No setup or teardown happens when the first widget is placed or the last one is removed; all
	 * state read here lives in the shared singletons and preferences.
	 */
	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onEnabled(Context context) {
	}

	/**
	 * Only ids whose provider class name equals this class are updated, so an id in the array that
	 * belongs to another provider is skipped. Each matching id gets the same content.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] aiAppWidgetId) {
		int const_len = aiAppWidgetId.length;
		for (int iLoop = 0; iLoop < const_len; iLoop++) {
			AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(aiAppWidgetId[iLoop]);
			if (appWidgetInfo.provider.getClassName().equals(this.getClass().getName())) {
				updateWidget(context, appWidgetManager, aiAppWidgetId[iLoop]);
			}
		}
	}
	
	/**
	 * Tries the picture embedded in the audio file first. If there is none and folder art is
	 * enabled, it tries an image in the track's folder, and then the bundled default. Any
	 * exception on either path is logged and answered with the default image.
	 */
	private static Bitmap decodeArtEmbeddedFirst(Context context, Music song) {
		PreferenceStore pref = new PreferenceStore(context);
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		// The target edge length in pixels for downsampling; an image no larger than this in both
		// dimensions decodes at full size.
		int sampleSize = context.getResources().getDimensionPixelSize(R.dimen.widget_4x2_image_size_sample);
		try {
			byte[] bb = MusicUtils.extractEmbeddedPicture(song.path);
			if (bb == null) {
				if (pref.isUseAaFromDir()) {
			    	File sourceFile = new File(song.path);
			    	if (sourceFile.exists()) {
				    	String dirPath = sourceFile.getParent();
				    	if (dirPath != null) {
				    		File dir = new File(dirPath);
				    		if (dir != null && dir.exists() && dir.isDirectory()) {
				    			File[] imageFiles = dir.listFiles(new ImageFileFilter());
				    			if (imageFiles != null) {
				    				// Prefer an image named like the track, else the first image in the folder
				    				File matchedImageFile = null;
					    			for (File file : imageFiles) {
					    				// Strips only the last extension, so "01 Song.mp3" becomes
					    				// "01 Song" and matches "01 Song.jpg" or "01 Song
					    				// cover.png". A name without a dot stays whole.
					    				if (file.getName().startsWith(sourceFile.getName().replaceFirst("\\.[^.]*$", ""))) {
					    					matchedImageFile = file;
					    					break;
					    				}
					    			}
					    			
					    			if (matchedImageFile == null) {
					    				if (imageFiles.length > 0) {
					    					// File.listFiles guarantees no order, so which image
					    					// counts as first can differ between devices.
					    					matchedImageFile = imageFiles[0];
					    				}
					    			}
					    			
					    			if (matchedImageFile != null) {
						    			options = new BitmapFactory.Options();
						    	        // The first pass with inJustDecodeBounds fills only
						    	        // outWidth and outHeight and returns null, so no pixel
						    	        // memory is used before inSampleSize is known.
						    	        options.inJustDecodeBounds = true;
						    	        bitmap = BitmapFactory.decodeFile(matchedImageFile.getAbsolutePath(), options);
						    	        // Picks the power of two nearest, on a log scale, to the
						    	        // shrink ratio. With sampleSize 200 and a 1000x800 image,
						    	        // 200/1000 = 0.2, and log(0.2)/log(0.5) ≈ 2.32, which
						    	        // rounds to 2. That gives inSampleSize 4 and a result of
						    	        // about 250x200. Rounding can leave the result a bit
						    	        // larger or smaller than sampleSize.
						    	        options.inSampleSize = options.outHeight > sampleSize || options.outWidth > sampleSize ? 
						    	        		(int)Math.pow(2.0d, (int)Math.round(Math.log(sampleSize / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d))) : 1;
						    	        options.inJustDecodeBounds = false;
						    	        bitmap = BitmapFactory.decodeFile(matchedImageFile.getAbsolutePath(), options);
						    	        
						    	        return bitmap;
					    			}
					    		}
				    		}
				    	}
		    		}
		    	}
			}
			else {
				options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        // The same two-pass decode as the folder case, applied to the embedded picture's
		        // bytes.
		        bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length, options);
		        options.inSampleSize = options.outHeight > sampleSize || options.outWidth > sampleSize ? 
		        		(int)Math.pow(2.0d, (int)Math.round(Math.log(sampleSize / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d))) : 1;
		        options.inJustDecodeBounds = false;
		        bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length, options);
		        
		        return bitmap;
			}
			
			// Reached when there is no embedded picture and either folder art is off or the folder
			// yields no image file.
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small);
		}
		catch (Exception e) {
			Logger.logException(e.getMessage(), e);
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small);
		}
		
		return bitmap;
	}
	
	/**
	 * Uses the reverse order: a folder image first when enabled, then the embedded picture, then
	 * the default drawable. Only the embedded-picture step is inside the try block; the folder
	 * scan runs outside it.
	 */
	private static Bitmap decodeArtFolderFirst(Context context, Music song) {
		PreferenceStore pref = new PreferenceStore(context);
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		int sampleSize = context.getResources().getDimensionPixelSize(R.dimen.widget_4x2_image_size_sample);
		if (pref.isUseAaFromDir()) {
	    	File sourceFile = new File(song.path);
	    	if (sourceFile.exists()) {
		    	String dirPath = sourceFile.getParent();
		    	if (dirPath != null) {
		    		File dir = new File(dirPath);
		    		if (dir != null && dir.exists() && dir.isDirectory()) {
		    			File[] imageFiles = dir.listFiles(new ImageFileFilter());
		    			if (imageFiles != null) {
		    				// Prefer an image named like the track, else the first image in the folder
		    				File matchedImageFile = null;
			    			for (File file : imageFiles) {
			    				if (file.getName().startsWith(sourceFile.getName().replaceFirst("\\.[^.]*$", ""))) {
			    					matchedImageFile = file;
			    					break;
			    				}
			    			}
			    			if (matchedImageFile == null && imageFiles.length > 0) {
			    				matchedImageFile = imageFiles[0];
			    			}
			    			
			    			if (matchedImageFile != null) {
				    			options = new BitmapFactory.Options();
				    	        options.inJustDecodeBounds = true;
				    	        bitmap = BitmapFactory.decodeFile(matchedImageFile.getAbsolutePath(), options);
				    	        options.inSampleSize = options.outHeight > sampleSize || options.outWidth > sampleSize ? 
				    	        		(int)Math.pow(2.0d, (int)Math.round(Math.log(sampleSize / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d))) : 1;
				    	        options.inJustDecodeBounds = false;
				    	        bitmap = BitmapFactory.decodeFile(matchedImageFile.getAbsolutePath(), options);
				    	        
				    	        // The decodeFile result is returned as it is, so once a folder
				    	        // image is chosen, the embedded picture is not tried.
				    	        return bitmap;
			    			}
			    		}
		    		}
		    	}
			}
    	}
		
		try {
			byte[] bb = MusicUtils.extractEmbeddedPicture(song.path);
			// A null result means the file has no embedded picture, and control drops to the
			// default image below.
			if (bb != null) {
				options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length, options);
		        options.inSampleSize = options.outHeight > sampleSize || options.outWidth > sampleSize ? 
		        		(int)Math.pow(2.0d, (int)Math.round(Math.log(sampleSize / (double)Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d))) : 1;
		        options.inJustDecodeBounds = false;
		        bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length, options);
		        
				return bitmap;
			}
		} 
		catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
		
		// Reached when neither source produced an image or the extraction threw.
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small);
		
		return bitmap;
	}
}
