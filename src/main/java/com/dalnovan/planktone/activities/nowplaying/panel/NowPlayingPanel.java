/*
 * Wires up the now-playing screen and animates its overlays: the library menu, order menu,
 * per-song context menu, search bar, and edit bar with its select-all subtitle. The constructor
 * runs initViews, which looks up every view, sets up the context menu's art options and a swipe
 * touch listener, and builds one show/hide animator listener pair per overlay before binding click
 * listeners. Each show method fades a view to alpha 1 or slides it to y 0 and makes it VISIBLE as
 * the animation starts. Each hide method fades it to 0 or slides it up by the action bar height
 * and sets it GONE when the animation ends. hasOpenPanel and hideOpenPanels read those
 * visibilities, plus editMode, to tell whether any overlay is up and to close them all.
 */
package com.dalnovan.planktone.activities.nowplaying.panel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovan.common.utils.ImageLoaderConfigs;
import com.dalnovan.common.utils.TimeFormatter;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.common.views.UrlImageView;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTMainAppActivity;
import com.dalnovan.player.orm.Music;
import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NowPlayingPanel extends InputViewHelper {

    private int defaultHeight = 120;
    /**
     * Pixel height from R.dimen.actionbar_height. The hide animations move the search and edit
     * bars to y = -actionBarHeight, so with a 56 px action bar they end at y -56, just above the
     * top edge.
     */
    private int actionBarHeight;
    /**
     * Receives every touch that reaches touchListener; built with a SwipeGestureListener given
     * false.
     */
    private GestureDetector gestureDetector;
    /**
     * Public so the owner can attach it to views. When the detector reports a handled gesture, it
     * asks the activity, which must be a PTMainAppActivity, to show its content view.
     */
    public View.OnTouchListener touchListener;
    public DragSortListView listView;
    public View actionBarLayout;
    public View libraryButton;
    public View searchButton;
    public View moreButton;
    public View editActionBar;
    public TextView selectedCountText;
    public View editRemoveButton;
    public View editAddToButton;
    public View emptyListLayout;
    public View searchBarLayout;
    public EditText searchEditText;
    public View searchBackButton;
    public View searchClearButton;
    public View subtitleLayout;
    public View subtitleAddSongLayout;
    public View subtitleSelectAllLayout;
    public View selectAllCheck;

    public View libraryMenuFull;
    public View allSongMenu;
    public View folderMenu;
    public View artistMenu;
    public View albumMenu;
    public View genreMenu;
    public View playlistMenu;
    public View favoriteMenu;
    public View recentlyAddedMenu;

    public View orderMenuFull;
    public View orderMenuContent;
    public View rescanFilesButton;
    public View sortTitleAscButton;
    public View sortTitleDescButton;
    public View sortArtistAscButton;
    public View sortArtistDescButton;
    public View sortAlbumAscButton;
    public View sortAlbumDescButton;
    public View sortAlbumTrackButton;
    public View orderEditButton;

    public View musicMenu;
    public View musicMenuContent;
    public UrlImageView musicArt;
    public TextView musicTitle;
    public TextView musicArtist;
    public TextView musicDuration;
    public View selectMenuItem;
    public View editTagMenuItem;
    public View addPlaylistMenuItem;
    public View shareMenuItem;
    public View removeMenuItem;

    /**
     * One show and one hide listener per overlay, each created once in initViews and reused on
     * every call. A show listener makes its view VISIBLE as the animation starts so the fade or
     * slide can be seen. A hide listener sets it GONE only once the animation ends, so the
     * fade-out plays in full first.
     */
    private AnimatorListenerAdapter showLibraryMenuListener;
    private AnimatorListenerAdapter hideLibraryMenuListener;
    private AnimatorListenerAdapter showEditBarListener;
    private AnimatorListenerAdapter hideEditBarListener;
    private AnimatorListenerAdapter showSubtitleListener;
    private AnimatorListenerAdapter hideSubtitleListener;
    private AnimatorListenerAdapter showEditBarAltListener;
    private AnimatorListenerAdapter hideEditBarAltListener;
    private AnimatorListenerAdapter showOrderMenuListener;
    private AnimatorListenerAdapter hideOrderMenuListener;
    private AnimatorListenerAdapter showMusicMenuListener;
    private AnimatorListenerAdapter hideMusicMenuListener;
    private AnimatorListenerAdapter showSearchBarListener;
    private AnimatorListenerAdapter hideSearchBarListener;

    /**
     * setEditMode keeps this flag in step with the edit bar and list dragging. hasOpenPanel reads
     * it rather than the edit bar's visibility, which stays VISIBLE until the hide slide ends.
     */
    public boolean editMode = false;
    /**
     * Song shown in the context menu. showMusicMenu sets it, and hideMusicMenu clears it to null
     * as soon as the hide starts.
     */
    public Music currentMusic;

    /**
     * The activity, root view and theme values go to the superclass before initViews looks up
     * views through findView.
     */
    public NowPlayingPanel(Activity activity, View rootView, String theme,
                           String themePackage) {
        super(activity, rootView, theme, themePackage);
        initViews();
    }

    /**
     * Must run before any show, hide or state method, since those use the views and listeners
     * assigned here. Running it again rebuilds the listeners and replaces every click listener
     * bound below.
     */
    public void initViews() {
        listView = (DragSortListView) findView(R.id.nowplaying_listview);
        actionBarLayout = findView(R.id.nowplaying_actionbar_layout);
        libraryButton = findView(R.id.nowplaying_library);
        searchButton = findView(R.id.nowplaying_search_ico);
        moreButton = findView(R.id.nowplaying_actionbar_more);
        editActionBar = findView(R.id.nowplaying_edit_actionbar);
        selectedCountText = (TextView) findView(R.id.nowplaying_actionbar_edit_selected_item_cnt_txt);
        editRemoveButton = findView(R.id.nowplaying_actionbar_edit_remove);
        editAddToButton = findView(R.id.nowplaying_actionbar_edit_addto);
        emptyListLayout = findView(R.id.nowplaying_empty_list_layout);
        searchBarLayout = findView(R.id.nowplaying_actionbar_search_layout);
        searchEditText = (EditText) findView(R.id.nowplaying_searchbar_edit);
        searchBackButton = findView(R.id.nowplaying_searchbar_back_btn);
        searchClearButton = findView(R.id.nowplaying_searchbar_x_btn);
        subtitleLayout = findView(R.id.nowplaying_subtitle_layout);
        subtitleAddSongLayout = findView(R.id.nowplaying_subtitle_addsong_layout);
        subtitleSelectAllLayout = findView(R.id.nowplaying_subtitle_select_all_layout);
        selectAllCheck = findView(R.id.nowplaying_edit_select_all_check);

        libraryMenuFull = findView(R.id.nowplaying_library_context_menu_full_layout);

        folderMenu = findView(R.id.nowplaying_library_context_menu_Folder);
        allSongMenu = findView(R.id.nowplaying_library_context_menu_allsong);
        albumMenu = findView(R.id.nowplaying_library_context_menu_album);
        artistMenu = findView(R.id.nowplaying_library_context_menu_artist);
        genreMenu = findView(R.id.nowplaying_library_context_menu_genre);
        playlistMenu = findView(R.id.nowplaying_library_context_menu_playlist);
        favoriteMenu = findView(R.id.nowplaying_library_context_menu_favorite);
        recentlyAddedMenu = findView(R.id.nowplaying_library_context_menu_recently_added);

        orderMenuFull = findView(R.id.nowplaying_order_context_menu_full_layout);
        orderMenuContent = findView(R.id.nowplaying_order_context_menu_layout);

        rescanFilesButton = findView(R.id.nowplaying_order_context_menu_rescan_files);
        orderEditButton = findView(R.id.nowplaying_order_context_menu_edit);
        sortTitleAscButton = findView(R.id.nowplaying_order_context_menu_title_asc);
        sortTitleDescButton = findView(R.id.nowplaying_order_context_menu_title_desc);
        sortArtistAscButton = findView(R.id.nowplaying_order_context_menu_artist_asc);
        sortArtistDescButton = findView(R.id.nowplaying_order_context_menu_artist_desc);
        sortAlbumAscButton = findView(R.id.nowplaying_order_context_menu_album_asc);
        sortAlbumDescButton = findView(R.id.nowplaying_order_context_menu_album_desc);
        sortAlbumTrackButton = findView(R.id.nowplaying_order_context_menu_album_track);

        musicMenu = findView(R.id.nowplaying_music_context_menu_full_layout);
        musicMenuContent = findView(R.id.nowplaying_music_context_menu_layout);
        musicArt = (UrlImageView) findView(R.id.nowplaying_music_context_aa);
        musicTitle = (TextView) findView(R.id.nowplaying_music_context_title);
        musicArtist = (TextView) findView(R.id.nowplaying_music_context_artist);
        musicDuration = (TextView) findView(R.id.nowplaying_music_context_duration);
        selectMenuItem = findView(R.id.nowplaying_music_context_menu_select);
        editTagMenuItem = findView(R.id.nowplaying_music_context_menu_edit_tag);
        addPlaylistMenuItem = findView(R.id.nowplaying_music_context_menu_add_playlist);
        shareMenuItem = findView(R.id.nowplaying_music_context_menu_share);
        removeMenuItem = findView(R.id.nowplaying_music_context_menu_remove);

        // Same display options as the list rows use, built separately here for the context menu's
        // album art.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(ImageLoaderConfigs.buildDisplayOptions())
                .showImageForEmptyUri(R.drawable.default_aa_small)
                .showImageOnFail(R.drawable.default_aa_small)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        musicArt.setOptions(options);

        gestureDetector = new GestureDetector(context, new SwipeGestureListener(false));
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed only when the detector recognises a gesture; otherwise it
                // returns false and the touched view handles the event as usual.
                boolean result = gestureDetector.onTouchEvent(event);
                if (result) {
                    ((PTMainAppActivity) activity).showContentView();
                }

                return result;
            }
        };

        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);

        showLibraryMenuListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                libraryMenuFull.setVisibility(View.VISIBLE);
            }
        };

        hideLibraryMenuListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                libraryMenuFull.setVisibility(View.GONE);
            }
        };

        showEditBarListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                editActionBar.setVisibility(View.VISIBLE);
            }
        };

        hideEditBarListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                editActionBar.setVisibility(View.GONE);
            }
        };

        showEditBarAltListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                editActionBar.setVisibility(View.VISIBLE);
            }
        };

        hideEditBarAltListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                editActionBar.setVisibility(View.GONE);
            }
        };

        showSubtitleListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                subtitleSelectAllLayout.setVisibility(View.VISIBLE);
            }
        };

        hideSubtitleListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                subtitleSelectAllLayout.setVisibility(View.GONE);
            }
        };

        showOrderMenuListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                orderMenuFull.setVisibility(View.VISIBLE);
            }
        };

        hideOrderMenuListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                orderMenuFull.setVisibility(View.GONE);
            }
        };

        showMusicMenuListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                musicMenu.setVisibility(View.VISIBLE);
            }
        };

        hideMusicMenuListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                musicMenu.setVisibility(View.GONE);
            }
        };

        showSearchBarListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                searchBarLayout.setVisibility(View.VISIBLE);
            }
        };

        hideSearchBarListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                searchBarLayout.setVisibility(View.GONE);
            }
        };

        bindClickListeners();
    }

    /**
     * Records the song as currentMusic, fills the menu with its art, title, artist and formatted
     * duration, and fades the menu in over 200 ms. The art view's tag holds the Music object
     * itself, unlike the list rows, where it holds a path. The duration is narrowed to int before
     * formatting.
     */
    public void showMusicMenu(Music music) {
        currentMusic = music;
        musicArt.setImage(music.path);
        musicArt.setTag(music);
        musicTitle.setText(music.title);
        musicArtist.setText(music.artist);
        musicDuration.setText(TimeFormatter.formatDuration((int) music.duration));

        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(musicMenu);
        viewPropertyAnimator.setListener(showMusicMenuListener);
        viewPropertyAnimator.alpha(1);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * Changes the whole edit state at once: the selected-count text, the subtitle and edit bar
     * animations, and drag sorting in the list all follow the flag. Calling it with the current
     * value replays the animations toward the same end state.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedCountText.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode) {
            showEditBar();
            listView.setDragEnabled(true);
        } else {
            hideEditBar();
            listView.setDragEnabled(false);
        }
    }

    /**
     * Tapping an overlay's full-screen layout hides that overlay. The library button and the
     * empty-list placeholder both open the library menu, and the more button opens the order menu.
     */
    public void bindClickListeners() {
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLibraryMenu();
            }
        });
        libraryMenuFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLibraryMenu();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrderMenu();
            }
        });
        orderMenuFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOrderMenu();
            }
        });
        musicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMusicMenu();
            }
        });

        emptyListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLibraryMenu();
            }
        });
    }

    /**
     * Fades the library menu in over 200 ms. Because the view turns VISIBLE as the fade starts, it
     * can receive taps before it is fully opaque.
     */
    public void showLibraryMenu() {
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(libraryMenuFull);
        viewPropertyAnimator.setListener(showLibraryMenuListener);
        viewPropertyAnimator.alpha(1);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * Fades the library menu out over 200 ms; it keeps receiving taps until the fade ends and it
     * turns GONE.
     */
    public void hideLibraryMenu() {
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(libraryMenuFull);
        viewPropertyAnimator.setListener(hideLibraryMenuListener);
        viewPropertyAnimator.alpha(0);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * Same 200 ms fade-in as the library menu, applied to the order menu.
     */
    public void showOrderMenu() {
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(orderMenuFull);
        viewPropertyAnimator.setListener(showOrderMenuListener);
        viewPropertyAnimator.alpha(1);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * Fades the order menu out; hideOrderMenuListener sets it GONE once the fade ends.
     */
    public void hideOrderMenu() {
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(orderMenuFull);
        viewPropertyAnimator.setListener(hideOrderMenuListener);
        viewPropertyAnimator.alpha(0);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * currentMusic is cleared before the fade-out starts, so getCurrentMusic returns null while
     * the menu is still visible and fading.
     */
    public void hideMusicMenu() {
        currentMusic = null;
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(musicMenu);
        viewPropertyAnimator.setListener(hideMusicMenuListener);
        viewPropertyAnimator.alpha(0);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * Moves the search bar by position rather than alpha: it slides down to y 0 over 200 ms and
     * turns VISIBLE as the slide starts.
     */
    public void showSearchBar() {
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(searchBarLayout);
        viewPropertyAnimator.setListener(showSearchBarListener);
        viewPropertyAnimator.y(0);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * Clears the query before the bar slides away, so the bar opens with an empty field next time.
     */
    public void hideSearchBar() {
        searchEditText.setText("");

        // slide the bar up above the top edge, one action bar height
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(searchBarLayout);
        viewPropertyAnimator.setListener(hideSearchBarListener);
        viewPropertyAnimator.y(-1 * actionBarHeight);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();
    }

    /**
     * Starts two 200 ms animations together: it fades in the select-all subtitle and slides the
     * edit bar down to y 0 with accelerate-decelerate easing. Each view turns VISIBLE as its own
     * animation starts.
     */
    public void showEditBar() {
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(subtitleSelectAllLayout);
        viewPropertyAnimator.setListener(showSubtitleListener);
        viewPropertyAnimator.alpha(1);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();

        viewPropertyAnimator = ViewPropertyAnimator.animate(editActionBar);
        viewPropertyAnimator.setListener(showEditBarListener);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        viewPropertyAnimator.y(0);
        viewPropertyAnimator.start();
    }

    /**
     * Does the reverse of showEditBar: the subtitle fades to alpha 0, and the edit bar slides up
     * to y = -actionBarHeight. Each turns GONE when its animation ends.
     */
    public void hideEditBar() {
        ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(subtitleSelectAllLayout);
        viewPropertyAnimator.setListener(hideSubtitleListener);
        viewPropertyAnimator.alpha(0);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.start();

        viewPropertyAnimator = ViewPropertyAnimator.animate(editActionBar);
        viewPropertyAnimator.setListener(hideEditBarListener);
        viewPropertyAnimator.setDuration(200);
        viewPropertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        viewPropertyAnimator.y(-1 * actionBarHeight);
        viewPropertyAnimator.start();
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    /**
     * Closes each overlay that is VISIBLE, which includes one already fading out; that one simply
     * restarts its hide. The edit bar is closed through setEditMode(false), so editMode, the count
     * text and list dragging are reset with it.
     */
    public void hideOpenPanels() {
        if (searchBarLayout.getVisibility() == View.VISIBLE) {
            hideSearchBar();
        }
        if (editActionBar.getVisibility() == View.VISIBLE) {
            setEditMode(false);
        }
        if (libraryMenuFull.getVisibility() == View.VISIBLE) {
            hideLibraryMenu();
        }
        if (orderMenuFull.getVisibility() == View.VISIBLE) {
            hideOrderMenu();
        }
        if (musicMenu.getVisibility() == View.VISIBLE) {
            hideMusicMenu();
        }
    }

    /**
     * Uses editMode for the edit bar but visibility for the other overlays. A menu that is fading
     * out therefore still counts as open until it turns GONE; for example, right after
     * hideLibraryMenu this returns true for about 200 ms.
     */
    public boolean hasOpenPanel() {
        return searchBarLayout.getVisibility() == View.VISIBLE
                || editMode
                || libraryMenuFull.getVisibility() == View.VISIBLE
                || orderMenuFull.getVisibility() == View.VISIBLE
                || musicMenu.getVisibility() == View.VISIBLE;
    }
}
