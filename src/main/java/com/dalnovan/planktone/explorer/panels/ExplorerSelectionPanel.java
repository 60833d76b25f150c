/*
 * Binds the action bar, the search bar, the library menu and a select-all row with a done button
 * for choosing songs. The library menu fades with 200 ms alpha animations, and the search bar
 * slides on its y position between 0 and minus the action bar height. Listeners made once in
 * bindViews set VISIBLE when a show starts and GONE when a hide ends, and hideAllPanels and
 * isPanelShowing read that visibility. The constructor calls bindViews before any other method can
 * be used.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;
import com.dalnovan.player.orm.Music;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ExplorerSelectionPanel extends InputViewHelper {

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

	public View searchLayout;
	public EditText searchEdit;
	public View searchBackButton;
	public View searchClearButton;

	/**
	 * The select-all row, count text, check, margin view, label and done button are only bound
	 * here; this class sets no text, visibility or listeners on them.
	 */
	public View selectAllLayout;
	public TextView selectCountText;
	public View selectAllCheck;
	public View selectAllMarginView;
	public TextView selectAllText;
	public View addDoneButton;

	/**
	 * Pixel height of the action bar; hideSearchBar moves the bar to its negative, so with 56 px
	 * it ends at y = -56.
	 */
	private int actionBarHeight;

	private AnimatorListenerAdapter showLibraryMenuListener;
	private AnimatorListenerAdapter hideLibraryMenuListener;
	private AnimatorListenerAdapter showSearchBarListener;
	private AnimatorListenerAdapter hideSearchBarListener;

	public ExplorerSelectionPanel(Activity activity, View contentView, String theme, String themePackage) {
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

		selectAllLayout = findView(R.id.explorer_subtitle_select_all_layout);
		selectCountText = (TextView) findView(R.id.explorer_edit_select_cnt_txt);
		selectAllCheck = findView(R.id.nowplaying_edit_select_all_check);
		selectAllMarginView = findView(R.id.explorer_selectall_txt_l_margin_view);
		selectAllText = (TextView) findView(R.id.explorer_edit_select_all_txt);
		addDoneButton = findView(R.id.explorer_add_done_btn);

		libraryMenuLayout = findView(R.id.nowplaying_library_context_menu_full_layout);
		libraryFolderItem = findView(R.id.nowplaying_library_context_menu_Folder);
		libraryAllSongsItem = findView(R.id.nowplaying_library_context_menu_allsong);
		libraryAlbumItem = findView(R.id.nowplaying_library_context_menu_album);
		libraryArtistItem = findView(R.id.nowplaying_library_context_menu_artist);
		libraryGenreItem = findView(R.id.nowplaying_library_context_menu_genre);
		libraryPlaylistItem = findView(R.id.nowplaying_library_context_menu_playlist);
		libraryFavoriteItem = findView(R.id.nowplaying_library_context_menu_favorite);

		// Read once at bind time; later changes to the resource value do not reach this cached
		// field.
		actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);

		// Sets VISIBLE at the start so the menu shows while its alpha rises; the hide listener
		// below sets GONE only after the fade ends.
		showLibraryMenuListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				libraryMenuLayout.setVisibility(View.VISIBLE);
			}
		};

		hideLibraryMenuListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				libraryMenuLayout.setVisibility(View.GONE);
			}
		};

		// The search bar's listeners work the same way as the menu's, but around a y slide instead
		// of a fade.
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

		// Runs last because the handlers call show and hide methods that use the views and
		// listeners set above.
		setupClickListeners();
	}

	/**
	 * Only the library button opens the menu, and a tap on the full-screen menu layout closes it.
	 * The other bound views get no listeners here.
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
	}

	/**
	 * Fades to alpha 1 over 200 ms; nothing sets the menu's starting alpha here, so the first fade
	 * starts from whatever alpha the layout gives it.
	 */
	public void showLibraryMenu() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(libraryMenuLayout);
		propertyAnimator.setListener(showLibraryMenuListener);
		propertyAnimator.alpha(1f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * After the fade to 0 the layout is set GONE. Until then it still counts as showing in
	 * isPanelShowing.
	 */
	public void hideLibraryMenu() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(libraryMenuLayout);
		propertyAnimator.setListener(hideLibraryMenuListener);
		propertyAnimator.alpha(0f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * Slides the bar to y = 0; before the first hideSearchBar, the layout sets where it starts.
	 */
	public void showSearchBar() {
		ViewPropertyAnimator propertyAnimator = ViewPropertyAnimator.animate(searchLayout);
		propertyAnimator.setListener(showSearchBarListener);
		propertyAnimator.y(0f);
		propertyAnimator.setDuration(200);
		propertyAnimator.start();
	}

	/**
	 * Clears the query so the next show opens empty, then slides the bar up by actionBarHeight and
	 * sets it GONE at the end.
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
	 * Hides only the VISIBLE views. A view in the middle of fading out is still VISIBLE, so its
	 * hide animation starts again.
	 */
	public void hideAllPanels() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			hideSearchBar();
		}

		if (libraryMenuLayout.getVisibility() == View.VISIBLE) {
			hideLibraryMenu();
		}
	}

	/**
	 * Also true during a hide animation, because GONE is set only when that animation ends.
	 */
	public boolean isPanelShowing() {
		return searchLayout.getVisibility() == View.VISIBLE
				|| libraryMenuLayout.getVisibility() == View.VISIBLE;
	}
}
