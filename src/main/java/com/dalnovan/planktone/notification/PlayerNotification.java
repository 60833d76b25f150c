/*
 * Builds and updates one ongoing status-bar notification for music playback, with a compact layout
 * and, from Jelly Bean on, an expanded layout. A lazily created singleton owns the Notification
 * and its two RemoteViews. initViews attaches the views to the notification and binds the control
 * buttons to broadcasts; updateSongInfo and updatePlayButton edit those views and then call show,
 * which posts the notification again under NOTIFICATION_ID. Album art comes from the track's
 * embedded picture or from an image in its folder, in an order set by preferences. It is
 * downsampled by a power of two and falls back to a bundled default image.
 */
package com.dalnovan.planktone.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dalnovan.common.utils.ImageFileFilter;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTMainAppActivity;
import com.dalnovan.planktone.analytics.NotificationTracker;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

public class PlayerNotification {
	
	private NotificationManager notificationManager;
	private Notification notification;
	private Context context;
	/**
	 * Path of the track whose text and art were last drawn; updateSongInfo skips redrawing while
	 * the current path equals it, and resetLastPath clears it to force a redraw.
	 */
	private String lastPath;
	
	private NotificationTracker tracker;
	/**
	 * Square size taken from noti_player_small_aa_size; only the embedded-picture branch of
	 * loadAlbumArtEmbeddedFirst uses it to choose a sample size.
	 */
	private ImageSize albumArtSize;
	
	static private PlayerNotification instance;
	
	private SoundPlayer player;
	private PreferenceStore settings;
	
	/**
	 * Changes made to these views reach the screen only when show posts the notification again.
	 */
	public RemoteViews bigView;
	public RemoteViews smallView;
	
	/**
	 * Set once in the constructor; when false, bigView is still created but is never attached to
	 * the notification or updated.
	 */
	private boolean bigLayoutSupported = false;
	/**
	 * Set by show and cleared by hide; updateSongInfo does nothing while it is false.
	 */
	private boolean visible = false;
	
	/**
	 * A fixed id, so each notify call replaces the same notification instead of adding a new one.
	 */
	public static final int NOTIFICATION_ID = 1510211431;
	
	/**
	 * Order matters: bigLayoutSupported and notification must exist before initViews, which reads
	 * both. Tapping the notification body opens PTMainAppActivity. A screen view is sent once per
	 * instance, and the Context is held for the singleton's lifetime.
	 */
	private PlayerNotification(Context context, Tracker analyticsTracker) {
		bigLayoutSupported = supportsBigLayout();
		this.context = context;
		settings = new PreferenceStore(context);
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.player_ico;
		Intent it = new Intent(context, PTMainAppActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.build();
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// getDimension returns a float pixel value, and the cast truncates it.
		int albumArtSmallSize = (int) context.getResources().getDimension(R.dimen.noti_player_small_aa_size);
		albumArtSize = new ImageSize(albumArtSmallSize, albumArtSmallSize);
		player = SoundPlayer.getInstance();
		tracker = new NotificationTracker(context, analyticsTracker);
		tracker.sendScreenView();
		initViews();
	}
	
	/**
	 * Double-checked locking on the class; only the first call's context and tracker are used, and
	 * later calls return the existing instance without using their arguments.
	 */
	public static PlayerNotification getInstance(Context context, Tracker tracker){
		if(instance == null){
			synchronized (PlayerNotification.class) {
				if (instance == null) {
					instance = new PlayerNotification(context, tracker);
				}				
			}
		}
		return instance;
	}
	
	/**
	 * The embedded picture goes first when folder art is off or the file-first preference is on;
	 * only when folder art is on and file-first is off does the folder scan go first.
	 */
	private void updateAlbumArt(Music m) {
		if (!settings.isUseAaFromDir() || settings.isAlbumArtFileFirst()) {
			loadAlbumArtEmbeddedFirst(m);
		} else {
			loadAlbumArtFolderFirst(m);
		}
	}
	
	/**
	 * The embedded picture is tried first; the folder is scanned only when there is none and
	 * folder art is enabled. An exception from extraction, scanning or decoding is logged, and the
	 * default art is used instead.
	 */
	private void loadAlbumArtEmbeddedFirst(Music m){
		Bitmap aa = null;
		
		// Target size for folder images; the embedded branch below uses albumArtSize instead.
		int wSize = context.getResources().getDimensionPixelSize(R.dimen.noti_player_aa_size);
		
		try {
			// Picture embedded in the music file, if any
			byte[] aaImage = MusicUtils.extractEmbeddedPicture(m.path);
			if (aaImage == null) {
				if (settings.isUseAaFromDir()) {
					// scan for album art in music file directory
					File track = new File(m.path);					
					if (track.exists()) {
						String trackDirStr = track.getParent();
						if(trackDirStr != null){
							File trackDir = new File(trackDirStr);
							if(trackDir != null && trackDir.exists() && trackDir.isDirectory()){
								// listFiles returns null on an I/O error, which the null check
								// below handles.
								File[] files = trackDir.listFiles(new ImageFileFilter());
								File selected = null;
								if(files != null){
									for(File f: files){
										// Prefers an image whose name starts with the track file
										// name minus its last extension: for "song.mp3" the prefix
										// is "song", so "song.jpg" or "song_cover.png" matches.
										// With no match the first listed image is taken, and
										// listFiles gives no fixed order.
										if(f.getName().startsWith(track.getName().replaceFirst("\\.[^.]*$", ""))){
											selected = f;
											break;
										}
									}
									if (selected == null && files.length > 0) {
										selected = files[0];
									}
									if(selected != null){
										BitmapFactory.Options options = new BitmapFactory.Options();
										// A bounds-only decode reads the image dimensions without
										// allocating pixels, so the sample size can be chosen
										// before the real decode.
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeFile(selected.getAbsolutePath(), options);
										if (options.outHeight > wSize || options.outWidth > wSize) {
											// Sample size is 2 raised to the rounded base-0.5 log
											// of target over largest side. With wSize 128 and a
											// 1000x800 image: point 0.128, log about 2.97, rounded
											// to 3, inSampleSize 8, which gives 125x100. Because
											// of the rounding, the result can fall somewhat below
											// or above the target.
											double point = ((double) wSize) / ((double) Math.max(options.outHeight, options.outWidth));
											double log = Math.log(point) / Math.log(0.5d);
											options.inSampleSize = (int) Math.pow(2d, (int) Math.round(log));
										} else {
											options.inSampleSize = 1;
										}
										// Must be reset, or the second decode would again return
										// only bounds and no bitmap.
										options.inJustDecodeBounds = false;
										aa = BitmapFactory.decodeFile(selected.getAbsolutePath(), options);
									}
								}
							}
						}
					}
				}
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(aaImage, 0, aaImage.length, options);
				// albumArtSize is square, so its width serves as the target for both sides.
				if (options.outHeight > albumArtSize.getHeight() || options.outWidth > albumArtSize.getWidth()) {
					double point = ((double) albumArtSize.getWidth()) / ((double) Math.max(options.outHeight, options.outWidth));
					double log = Math.log(point) / Math.log(0.5d);
					options.inSampleSize = (int) Math.pow(2d, (int) Math.round(log));
				} else {
					options.inSampleSize = 1;
				}
				options.inJustDecodeBounds = false;
				aa = BitmapFactory.decodeByteArray(aaImage, 0, aaImage.length, options);
				System.gc();
			}
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
		// Also covers a decode that returned null for an unreadable image.
		if(aa == null){
			aa = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small);				
		}
		// Both views get the same bitmap, and the big view only when its layout is in use.
		if (aa != null) {
			if(bigLayoutSupported){
				bigView.setImageViewBitmap(R.id.noti_player_albumart, aa);
			}
			smallView.setImageViewBitmap(R.id.noti_player_albumart, aa);
		}
	}

	/**
	 * Same folder scan and sampling as above, but run first; the embedded picture is read only if
	 * folder art is disabled or the scan produced nothing, and both sources use wSize. The folder
	 * scan sits outside the try block, so an exception thrown there reaches the caller instead of
	 * being logged.
	 */
	private void loadAlbumArtFolderFirst(Music m) {
		Bitmap aa = null;
		
		int wSize = context.getResources().getDimensionPixelSize(R.dimen.noti_player_aa_size);
		
		if(settings.isUseAaFromDir()){
			File track = new File(m.path);					
			if (track.exists()) {
				String trackDirStr = track.getParent();
				if(trackDirStr != null){
					File trackDir = new File(trackDirStr);
					if(trackDir != null && trackDir.exists() && trackDir.isDirectory()){
						File[] files = trackDir.listFiles(new ImageFileFilter());
						File selected = null;
						if(files != null){
							for(File f: files){
								if(f.getName().startsWith(track.getName().replaceFirst("\\.[^.]*$", ""))){
									selected = f;
									break;
								}
							}
							if (selected == null && files.length > 0) {
								selected = files[0];
							}
							if(selected != null){
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(selected.getAbsolutePath(), options);
								if (options.outHeight > wSize || options.outWidth > wSize) {
									double point = ((double) wSize) / ((double) Math.max(options.outHeight, options.outWidth));
									double log = Math.log(point) / Math.log(0.5d);
									options.inSampleSize = (int) Math.pow(2d, (int) Math.round(log));
								} else {
									options.inSampleSize = 1;
								}
								options.inJustDecodeBounds = false;
								aa = BitmapFactory.decodeFile(selected.getAbsolutePath(), options);
							}
						}
					}
				}
			}
		}

		// If folder scan not success, read embedded album art
		if (aa == null) {
			try {
				// Picture embedded in the music file, if any
				byte[] aaImage = MusicUtils.extractEmbeddedPicture(m.path);
				if (aaImage != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(aaImage, 0, aaImage.length, options);
					if (options.outHeight > wSize || options.outWidth > wSize) {
						double point = ((double) wSize) / ((double) Math.max(options.outHeight, options.outWidth));
						double log = Math.log(point) / Math.log(0.5d);
						options.inSampleSize = (int) Math.pow(2d, (int) Math.round(log));
					} else {
						options.inSampleSize = 1;
					}
					options.inJustDecodeBounds = false;
					aa = BitmapFactory.decodeByteArray(aaImage, 0, aaImage.length, options);							
				}
			} catch (Exception e) {
				Logger.logException(e.getMessage(), e);
			}
		}
		if(aa == null){
			aa = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_aa_small);				
		}
		if (aa != null) {
			if(bigLayoutSupported){
				bigView.setImageViewBitmap(R.id.noti_player_albumart, aa);
			}
			smallView.setImageViewBitmap(R.id.noti_player_albumart, aa);
		}
	}
	
	/**
	 * True from API level 16 (Jelly Bean) upward.
	 */
	public static boolean supportsBigLayout(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			return false;
		}
		return true;
	}

	/**
	 * Does its work only while bigView is null, so repeated calls keep the existing views and
	 * their button bindings.
	 */
	private void initViews(){
		if(this.bigView == null){
			this.bigView = new RemoteViews(context.getPackageName(), R.layout.pt_noti_big_player);
			this.smallView = new RemoteViews(context.getPackageName(), R.layout.pt_noti_small_player);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigLayoutSupported){
				notification.bigContentView = bigView;
			}
			notification.contentView = smallView;
			bindControlIntents();
			if(bigLayoutSupported){
				this.bigView.setImageViewResource(R.id.noti_player_albumart, R.drawable.default_aa_small);
			}
			this.smallView.setImageViewResource(R.id.noti_player_albumart, R.drawable.default_aa_small);
		}
	}
	
	/**
	 * The four buttons send broadcasts identified by their action strings; the receiver must match
	 * them exactly, including the underscore in the close action. Each PendingIntent uses request
	 * code 0 but a distinct action, so they stay separate, and both layouts share the same four.
	 */
	private void bindControlIntents() {
		Intent prev = new Intent("planktone.control.prev");
		PendingIntent prevPi = PendingIntent.getBroadcast(context, 0, prev, PendingIntent.FLAG_UPDATE_CURRENT);
		smallView.setOnClickPendingIntent(R.id.btn_player_rw, prevPi);
		
		Intent next = new Intent("planktone.control.next");
		PendingIntent nextPi = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
		smallView.setOnClickPendingIntent(R.id.btn_player_ff, nextPi);
		
		Intent playToggle = new Intent("planktone.control.toggle.play");
		PendingIntent playTogglePi = PendingIntent.getBroadcast(context, 0, playToggle, PendingIntent.FLAG_UPDATE_CURRENT);
		smallView.setOnClickPendingIntent(R.id.btn_player_play, playTogglePi);
		
		Intent close = new Intent("planktone.control_close");
		PendingIntent closePi = PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT);
		smallView.setOnClickPendingIntent(R.id.noti_player_close, closePi);
		
		if(bigLayoutSupported){
			bigView.setOnClickPendingIntent(R.id.btn_player_rw, prevPi);
			bigView.setOnClickPendingIntent(R.id.btn_player_ff, nextPi);
			bigView.setOnClickPendingIntent(R.id.btn_player_play, playTogglePi);
			bigView.setOnClickPendingIntent(R.id.noti_player_close, closePi);
		}
	}
	
	public void release(){
	}
	
	/**
	 * Only clears the flag; it does not cancel the notification already posted.
	 */
	public void hide() {
		visible = false;
	}
	
	/**
	 * Returns the same instance that show posts, so edits to its views appear on the next show.
	 */
	public Notification getNotification(){
		return this.notification;
	}
	
	public void resetLastPath(){
		lastPath = null;
	}
	
	/**
	 * Reads the current track from MusicPlaylist. Text and art are redrawn only when the path is
	 * non-null and differs from lastPath, but show runs whenever a current track exists, even if
	 * nothing changed. The small layout puts "title - artist" on one line, and the big layout uses
	 * two fields.
	 */
	public void updateSongInfo(){
		if(visible){
			Music m = MusicPlaylist.getInstance().getCurrentMusic();
			if(m != null){
				if(m.path!= null && !m.path.equals(lastPath)){
					Logger.log("noti try to diplay music info");
					lastPath = m.path;
					if(smallView == null){
						initViews();
					}
					if(bigLayoutSupported){
						bigView.setTextViewText(R.id.noti_title, m.title);
						bigView.setTextViewText(R.id.noti_artist, m.artist);
					}
					smallView.setTextViewText(R.id.noti_title, m.title + " - " + m.artist);
					
					updateAlbumArt(m);
				}
				show();
			}
		}
	}
	
	/**
	 * Shows the pause icon while PLAYING and the play icon in every other state. Unlike
	 * updateSongInfo it posts regardless of visible, so it makes a hidden notification visible
	 * again.
	 */
	public void updatePlayButton(){
		if(smallView == null){
			initViews();
		}
		if(player.getState() == SoundPlayer.PlayState.PLAYING){
			if(bigLayoutSupported){
				bigView.setImageViewResource(R.id.btn_player_play, R.drawable.noti_pause_big);
			}
			smallView.setImageViewResource(R.id.btn_player_play, R.drawable.noti_pause_small);
		}
		else {
			if(bigLayoutSupported){
				bigView.setImageViewResource(R.id.btn_player_play, R.drawable.noti_play_big);
			}
			smallView.setImageViewResource(R.id.btn_player_play, R.drawable.noti_play_small);
		}
		show();
	}

	/**
	 * visible is set before notify, so it stays true even if notify throws; the exception is
	 * logged, not rethrown.
	 */
	public void show() {
		try {
			visible = true;
			notificationManager.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}
}
