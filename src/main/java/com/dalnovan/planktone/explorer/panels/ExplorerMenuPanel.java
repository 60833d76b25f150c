/*
 * Binds the explorer action bar, a search bar, a library menu, a song context menu and a playlist
 * popup, and animates them in and out. The menus and the popup fade with 200 ms alpha animations.
 * The search bar instead slides on its y position between 0 and minus the action bar height.
 * Listeners made once in bindViews set a view VISIBLE when its show animation starts and GONE when
 * its hide animation ends, so each view stays visible for the whole fade. hideAllPanels and
 * isPanelShowing rely on that visibility. The constructor calls bindViews, which must run before
 * any show or hide call.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.common.utils.ImageLoaderConfigs;
import com.dalnovan.common.utils.TimeFormatter;
import com.dalnovan.common.views.UrlImageView;
import com.dalnovan.planktone.R;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Playlist;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ExplorerMenuPanel extends InputViewHelper {

	/**
	 * Set by showMusicMenu to the song it shows and kept after the menu hides; nothing here clears
	 * it.
	 */
	public Music music;

	public View actionBarLayout;
	public TextView libraryButton;
	public View searchIcon;
	public View rescanButton;

	public View libraryMenuLayout;
	public View libraryFolderItem;
	public View libraryAllSongsItem;
	public View libraryAlbumItem;
	public View libraryArtistItem;
	public View libraryGenreItem;
	public View libraryPlaylistItem;
	public View libraryFavoriteItem;

	public View playlistPopupLayout;
	public TextView playlistPopupTitle;
	public View popupRenameButton;
	public View popupDeleteButton;

	public View searchLayout;
	public EditText searchEdit;
	public View searchBackButton;
	public View searchClearButton;

	public View musicMenuLayout;
	public View musicMenuInner;
	public UrlImageView musicArtwork;
	public TextView musicTitle;
	public TextView musicArtist;
	public TextView musicDuration;
	public View addToPlaylistButton;
	public View shareButton;
	public View editLayout;
	public View removeLayout;

	/**
	 * Pixel height of the action bar, read once in bindViews; hideSearchBar moves the search bar
	 * to y = -actionBarHeight, so with 56 px it ends at y = -56, just above the top edge.
	 */
	private int actionBarHeight;

	/**
	 * Made once in bindViews and reused by every animation. The show listeners act at animation
	 * start and the hide listeners at animation end.
	 */
	private AnimatorListenerAdapter showLibraryMenuListener;
	private AnimatorListenerAdapter hideLibraryMenuListener;
	private AnimatorListenerAdapter showMusicMenuListener;
	private AnimatorListenerAdapter hideMusicMenuListener;
	private AnimatorListenerAdapter showSearchBarListener;
	private AnimatorListenerAdapter hideSearchBarListener;
	private AnimatorListenerAdapter showPlaylistPopupListener;
	private AnimatorListenerAdapter hidePlaylistPopupListener;

	public ExplorerMenuPanel(Activity activity, View contentView, String theme, String themePackage) {
		super(activity, contentView, theme, themePackage);

		bindViews();
	}

	public void bindViews() {
		actionBarLayout = findView(R.id.explorer_actionbar_layout);
		libraryButton = (TextView) findView(R.id.explorer_library);
		searchIcon = findView(R.id.explorer_search_ico);
		rescanButton = findView(R.id.explorer_actionbar_rescan);

		searchLayout = findView(R.id.explorer_actionbar_search_layout);
		searchEdit = (EditText) findView(R.id.explorer_searchbar_edit);
		searchBackButton = findView(R.id.explorer_searchbar_back_btn);
		searchClearButton = findView(R.id.explorer_searchbar_x_btn);

		libraryMenuLayout = findView(R.id.nowplaying_library_context_menu_full_layout);
		libraryFolderItem = findView(R.id.nowplaying_library_context_menu_Folder);
		libraryAllSongsItem = findView(R.id.nowplaying_library_context_menu_allsong);
		libraryAlbumItem = findView(R.id.nowplaying_library_context_menu_album);
		libraryArtistItem = findView(R.id.nowplaying_library_context_menu_artist);
		libraryGenreItem = findView(R.id.nowplaying_library_context_menu_genre);
		libraryPlaylistItem = findView(R.id.nowplaying_library_context_menu_playlist);
		libraryFavoriteItem = findView(R.id.nowplaying_library_context_menu_favorite);

		musicMenuLayout = findView(R.id.nowplaying_music_context_menu_full_layout);
		musicMenuInner = findView(R.id.nowplaying_music_context_menu_layout);
		musicArtwork = (UrlImageView) findView(R.id.nowplaying_music_context_aa);
		musicTitle = (TextView) findView(R.id.nowplaying_music_context_title);
		musicArtist = (TextView) findView(R.id.nowplaying_music_context_artist);
		musicDuration = (TextView) findView(R.id.nowplaying_music_context_duration);
		addToPlaylistButton = findView(R.id.nowplaying_music_context_menu_add_playlist);
		shareButton = findView(R.id.nowplaying_music_context_menu_share);
		editLayout = findView(R.id.nowplaying_music_context_menu_edit_layout);
		removeLayout = findView(R.id.nowplaying_music_context_menu_remove_layout);

		playlistPopupLayout = findView(R.id.explorer_playlist_edit_popup);
		playlistPopupTitle = (TextView) findView(R.id.explorer_playlist_edit_popup_title);
		popupRenameButton = findView(R.id.explorer_playlist_edit_popup_rename);
		popupDeleteButton = findView(R.id.explorer_playlist_edit_popup_delete);

		// Makes the popup fully transparent so the first showPlaylistPopup fades it in from 0. Its
		// visibility is left as the layout sets it until the show listener fires.
		playlistPopupLayout.setAlpha(0f);

		// Copies the shared display options and then changes them: an empty or failed URI shows
		// default_aa_small, images are cached in memory and on disk, and decoding uses
		// power-of-two sampling. RGB_565 stores 2 bytes per pixel, against 4 for ARGB_8888.
		musicArtwork.setOptions(new DisplayImageOptions.Builder()
			.cloneFrom(ImageLoaderConfigs.buildDisplayOptions())
			.showImageForEmptyUri(R.drawable.default_aa_small)
			.showImageOnFail(R.drawable.default_aa_small)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build());

		// Read once here; hideSearchBar reads this cached value each time it runs.
		actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);

		// Sets VISIBLE at the start, not the end, so the menu can be seen while its alpha rises to
		// 1.
		showLibraryMenuListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				libraryMenuLayout.setVisibility(View.VISIBLE);
			}
		};

		// Sets GONE only after the alpha reaches 0. Until then the layout is still VISIBLE, takes
		// touches and counts in isPanelShowing.
		hideLibraryMenuListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				libraryMenuLayout.setVisibility(View.GONE);
			}
		};

		showMusicMenuListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				musicMenuLayout.setVisibility(View.VISIBLE);
			}
		};

		hideMusicMenuListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				musicMenuLayout.setVisibility(View.GONE);
			}
		};

		showSearchBarListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				searchLayout.setVisibility(View.VISIBLE);
			}
		};

		hideSearchBarListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				searchLayout.setVisibility(View.GONE);
			}
		};

		// The popup starts at alpha 0 from bindViews, so it becomes VISIBLE while still
		// transparent and then fades in.
		showPlaylistPopupListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				playlistPopupLayout.setVisibility(View.VISIBLE);
			}
		};

		hidePlaylistPopupListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				playlistPopupLayout.setVisibility(View.GONE);
			}
		};

		// Runs last because the click handlers call methods that use the views and animator
		// listeners set above.
		setupClickListeners();
	}

	/**
	 * Only the library button and the three full-screen overlay layouts get click listeners here.
	 * A tap on an overlay dismisses it, and the other buttons found in bindViews get no listeners
	 * in this class.
	 */
	private void setupClickListeners() {
		libraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLibraryMenu();
			}
		});

		libraryMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLibraryMenu();
			}
		});

		musicMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMusicMenu();
			}
		});

		playlistPopupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePlaylistPopup();
			}
		});
	}

	/**
	 * Stores the song, then fills the artwork from music.path and the title, artist and duration,
	 * and fades the menu in. The Music is also set as the artwork's tag so it can be read back
	 * from the view. A null m throws at music.path before any view changes.
	 */
	public void showMusicMenu(Music m) {
		this.music = m;

		musicArtwork.setImage(music.path);
		musicArtwork.setTag(music);
		musicTitle.setText(music.title);
		musicArtist.setText(music.artist);
		// duration is cast to int before formatting, so any part past the int range is lost.
		musicDuration.setText(TimeFormatter.formatDuration((int)music.duration));

		// Each call builds a new 200 ms fade to alpha 1; the show listener makes the layout
		// VISIBLE when it starts.
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(musicMenuLayout);
		propertyAnimator.setListener(showMusicMenuListener);
		propertyAnimator.alpha(1f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();

	}

	/**
	 * Shows the playlist name as the title and tags both popup buttons with the Playlist, so a
	 * click handler set on them can tell which playlist was chosen. It then fades the popup in.
	 */
	public void showPlaylistPopup(Playlist playlist) {
		playlistPopupTitle.setText(playlist.playlist);

		popupRenameButton.setTag(playlist);
		popupDeleteButton.setTag(playlist);

		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(playlistPopupLayout);
		propertyAnimator.setListener(showPlaylistPopupListener);
		propertyAnimator.alpha(1f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * These switch at once, with no animation. GONE takes the rows out of the layout;
	 * hideEditButtons reverses this.
	 */
	public void showEditButtons() {
		editLayout.setVisibility(View.VISIBLE);
		removeLayout.setVisibility(View.VISIBLE);
	}

	public void hideEditButtons() {
		editLayout.setVisibility(View.GONE);
		removeLayout.setVisibility(View.GONE);
	}

	/**
	 * Fades to alpha 1 over 200 ms; the listener makes the menu VISIBLE when the fade starts.
	 */
	public void showLibraryMenu() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(libraryMenuLayout);
		propertyAnimator.setListener(showLibraryMenuListener);
		propertyAnimator.alpha(1f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * Fades to alpha 0 and sets GONE at the end, so a second tap during the fade starts another
	 * hide.
	 */
	public void hideLibraryMenu() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(libraryMenuLayout);
		propertyAnimator.setListener(hideLibraryMenuListener);
		propertyAnimator.alpha(0f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	public void hideMusicMenu() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(musicMenuLayout);
		propertyAnimator.setListener(hideMusicMenuListener);
		propertyAnimator.alpha(0f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * Slides the search bar to y = 0 instead of fading it. The hidden position comes from
	 * hideSearchBar, and before its first call the layout sets where the bar starts.
	 */
	public void showSearchBar() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(searchLayout);
		propertyAnimator.setListener(showSearchBarListener);
		propertyAnimator.y(0f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	public void hidePlaylistPopup() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(playlistPopupLayout);
		propertyAnimator.setListener(hidePlaylistPopupListener);
		propertyAnimator.alpha(0f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * Clears the query first, so the next showSearchBar opens empty. It then slides the bar up by
	 * one action bar height and sets it GONE when the slide ends.
	 */
	public void hideSearchBar() {
		searchEdit.setText("");

		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(searchLayout);
		propertyAnimator.setListener(hideSearchBarListener);
		propertyAnimator.y(actionBarHeight * -1);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * Hides only what is VISIBLE. A layout still fading out counts as VISIBLE, so calling this
	 * during a fade starts its hide animation again.
	 */
	public void hideAllPanels() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			hideSearchBar();
		}

		if (libraryMenuLayout.getVisibility() == View.VISIBLE) {
			hideLibraryMenu();
		}

		if (musicMenuLayout.getVisibility() == View.VISIBLE) {
			hideMusicMenu();
		}

		if (playlistPopupLayout.getVisibility() == View.VISIBLE) {
			hidePlaylistPopup();
		}
	}

	/**
	 * True while any overlay is VISIBLE, including during a fade-out, because GONE is set only
	 * when the animation ends. For example, 100 ms into hideMusicMenu this still returns true.
	 */
	public boolean isPanelShowing() {
		return searchLayout.getVisibility() == View.VISIBLE
				|| libraryMenuLayout.getVisibility() == View.VISIBLE
				|| musicMenuLayout.getVisibility() == View.VISIBLE
				|| playlistPopupLayout.getVisibility() == View.VISIBLE;
	}
}
