/*
 * Finds and holds the views of the main player screen, then keeps them in step with playback:
 * track details, seek position, play state, repeat and shuffle icons, track-sound mode and a
 * ten-bar equalizer preview. initViews must run first, because the update and show/hide methods
 * read the fields it assigns and the animators it builds. initViews ends by calling onPostInit,
 * then the first-launch popup, then hideDday. The repeat dialog and the menu popup open and close
 * only through chained animators whose listeners switch view visibility, so the visibility of
 * repeatDialog also serves as its open state. The store menu entry gets an extra colored label,
 * and an event bubble may be shown, when purchase data is loaded and three entitlements all exist
 * and are unpurchased.
 */
package com.dalnovan.planktone.activities.eqdialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.utils.TimeFormatter;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.common.views.UrlImageView;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTStoreActivity;
import com.dalnovan.planktone.billing.Entitlement;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.visual.BarColors;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * View fields stay null until initViews assigns them. The update, show and hide methods read them
 * without null checks, so none of those methods may run before initViews.
 */
public class MainPlayerPanel extends InputViewHelper {
    // Scroll View
    public RelativeLayout scrollView;

    public RelativeLayout parallaxLayout;

    public UrlImageView albumArt;

    public View soundSettingInfo;
    
    // Equalizer Dashboard
    
    public View[] eqBars;
    
    /**
     * Pixel height of the mini equalizer bar layout. It is read once from a dimension resource and
     * passed to BarColors on every equalizer update.
     */
    public int eqBarLayoutHeight;
    
    public TextView eqModeText;
    
    public View createTrackSoundButton;
    
    public View trackSoundOnIcon;

	public TextView fileTypeText;

	public TextView bitRateText;

	public TextView sampleRateText;
    
    // Card
	public TextView ddayText;

    public View dashboardLayout;

    public View trackSoundOnOffIcon;

    public View favoriteButton;
    
    public View lyricButton;
    
    public View tagButton;
    
    public View titleLayout;
    
    public TextView titleText;
    
    public TextView artistText;
    
    // Seek Bar
    
    public DiscreteSeekBar playerSeekBar;
    
    public TextView currentTimeText;
    
    public TextView durationText;
    
    public View bottomLayout;
    
    public ImageView shuffleButton;
    
    public View prevButton;
    
    public View playButton;
    
    public View nextButton;
    
    public ImageView repeatButton;
    
    // Middle Card Layout
    
    public LinearLayout cardContainer;
    
    public View equalizerDialogRoot;
    
    // Repeat Dialog
    
    public View repeatDialog;
    
    public View repeatNoneButton;
    
    public View repeatNoneText;
    
    public View repeatOneButton;
    
    public View repeatOneText;
    
    public View repeatAllButton;
    
    public View repeatAllText;
    
    

    public View menuDot;

    public View menuPopup;

    public View menuAboutButton;

    public View menuSettingButton;

    public View menuRescanButton;

    public View menuForumButton;
    
    public TextView menuStoreText;

    public View eventBubble;
    
    public View invisibleView;
    
    public TextView lyricsText;
    
    /**
     * Created in the constructor, before initViews, so showFirstPopup can read it during
     * initViews.
     */
    private PreferenceStore popupPrefs;

    /**
     * Second stage of opening the repeat dialog. It scales the six repeat options from 0 to 1 and
     * is started by fadeInAnimator when its fade ends.
     */
    public AnimatorSet showAnimatorSet;

    /**
     * First stage of opening the repeat dialog. It fades repeatDialog from alpha 0 to 1 over 100
     * ms and makes it visible when it starts.
     */
    public ObjectAnimator fadeInAnimator;

    /**
     * First stage of closing the repeat dialog. It scales the options down to 0 in reverse order,
     * then starts fadeOutAnimator.
     */
    public AnimatorSet hideAnimatorSet;

    /**
     * Last stage of closing the repeat dialog. It sets repeatDialog GONE when its fade ends, and
     * only then does isRepeatDialogShown turn false.
     */
    public ObjectAnimator fadeOutAnimator;

    public ObjectAnimator menuFadeInAnimator;

    public ObjectAnimator menuFadeOutAnimator;
    
    /**
     * Formats the seek bar indicator. It is also used for the current-time and duration labels, so
     * the labels and the indicator share one format.
     */
    public DiscreteSeekBar.NumericTransformer timeTransformer;

    /**
     * Set to true once the menu popup has finished fading in. initViews checks it, so the event
     * bubble is not shown again by this panel after that.
     */
    public boolean bubbleDismissed = false;

    public MainPlayerPanel(Activity activity, View root, String theme, String themePackage) {
        super(activity, root, theme, themePackage);
        popupPrefs = new PreferenceStore(activity);
    }
    
    private void showFirstPopup() {
        // Returns at once when the preference store reports that the first popup is no longer due.
        if ( !popupPrefs.isFirstPopup() ) {
            return;
        }

        View.OnClickListener confirmListener = null;
        final ButtonDialog dialog = new ButtonDialog(activity, context.getString(R.string.first_popup_desc));
        confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // markFirstPopupShown is called only here, from the confirm button.
                popupPrefs.markFirstPopupShown();
                dialog.dismiss();
            }
        };
        dialog.setOkButton(context.getString(R.string.confirm), confirmListener, View.VISIBLE);
        // Only the confirm button is shown; the cancel button is set GONE and has no listener.
        dialog.setCancelButton(context.getString(R.string.cancel), null, View.GONE);
        dialog.show();
    }
    
	/**
	 * Called at the end of initViews, so ddayText starts out hidden.
	 */
	private void hideDday() {
		hideDdayText();
	}
	
	/**
	 * Call this once after construction, before any other method. It resolves the views, builds
	 * the animators and their listeners, then runs onPostInit, showFirstPopup and hideDday in that
	 * order.
	 */
	public void initViews() {
		// Scroll View
		this.scrollView = (RelativeLayout) findView(R.id.main_player_scrollview);
		this.parallaxLayout = (RelativeLayout) findView(R.id.main_player_parallax_layout);
		this.albumArt = (UrlImageView) findView(R.id.main_player_aa);
		this.soundSettingInfo = findView(R.id.main_player_sound_setting_info);

		// Equalizer Dashboard
		this.eqBars = new View[10];
		this.eqBars[0] = findView(R.id.mini_eq_bar1);
		this.eqBars[1] = findView(R.id.mini_eq_bar2);
		this.eqBars[2] = findView(R.id.mini_eq_bar3);
		this.eqBars[3] = findView(R.id.mini_eq_bar4);
		this.eqBars[4] = findView(R.id.mini_eq_bar5);
		this.eqBars[5] = findView(R.id.mini_eq_bar6);
		this.eqBars[6] = findView(R.id.mini_eq_bar7);
		this.eqBars[7] = findView(R.id.mini_eq_bar8);
		this.eqBars[8] = findView(R.id.mini_eq_bar9);
		this.eqBars[9] = findView(R.id.mini_eq_bar10);
		this.eqBarLayoutHeight = activity.getResources().getDimensionPixelSize(R.dimen.mainplayer_mini_eq_bar_layout_height);
		this.eqModeText = (TextView) findView(R.id.mini_eq_mode_txt);
		this.createTrackSoundButton = findView(R.id.main_player_create_tracksound);
		this.trackSoundOnIcon = findView(R.id.main_player_tracksound_on_ico);
		this.fileTypeText = (TextView) findView(R.id.main_player_filetype_txt);
		this.bitRateText = (TextView) findView(R.id.main_player_bitrate_txt);
		this.sampleRateText = (TextView) findView(R.id.main_player_samplerate_txt);

		// Card
        this.dashboardLayout = findView(R.id.main_player_dashboard_layout);
        this.trackSoundOnOffIcon = findView(R.id.main_player_tracksound_onoff_ico);
		this.favoriteButton = findView(R.id.main_player_dashboard_favorite_btn);
		this.lyricButton = findView(R.id.main_player_dashboard_lyric_btn);
		this.ddayText = (TextView) findView(R.id.main_player_dday_txt);
        this.tagButton = findView(R.id.main_player_dashboard_tag_btn);
        this.titleLayout = findView(R.id.main_player_dashboard_title_layout);
        this.titleText = (TextView) findView(R.id.main_player_dashboard_title_txt);
        this.artistText = (TextView) findView(R.id.main_player_dashboard_artist_txt);
		
		// Seek Bar
		this.playerSeekBar = (DiscreteSeekBar) findView(R.id.player_music_seekbar);
        this.currentTimeText = (TextView) findView(R.id.main_player_dashboard_current_sec);
        this.durationText = (TextView) findView(R.id.main_player_dashboard_duration);
		
		this.bottomLayout = findView(R.id.main_player_btm_layout);
		this.shuffleButton = (ImageView) findView(R.id.main_player_btm_btn_suffle);
		this.prevButton = findView(R.id.main_player_btm_btn_prev);
		this.playButton = findView(R.id.main_player_btm_btn_play);
		this.nextButton = findView(R.id.main_player_btm_btn_next);
		this.repeatButton = (ImageView) findView(R.id.main_player_btm_btn_repeat);
		
        // Middle Card Layout
        this.cardContainer = (LinearLayout) findView(R.id.main_player_card_container);
        this.equalizerDialogRoot = findView(R.id.main_player_eq_dialog_root_layout);
        
        // Repeat Dialog
        this.repeatDialog = findView(R.id.main_player_repeat_dialog);
        this.repeatNoneButton = findView(R.id.main_player_repeat_none_btn);
        this.repeatNoneText = findView(R.id.main_player_repeat_none_txt);
        this.repeatOneButton = findView(R.id.main_player_repeat_one_btn);
        this.repeatOneText = findView(R.id.main_player_repeat_one_txt);
        this.repeatAllButton = findView(R.id.main_player_repeat_all_btn);
        this.repeatAllText = findView(R.id.main_player_repeat_all_txt);
		
		this.menuDot = findView(R.id.main_player_menu_dot);
		this.menuPopup = findView(R.id.main_player_menu_popup_layout);
		this.menuAboutButton = findView(R.id.main_player_menu_popup_about);
		this.menuSettingButton = findView(R.id.main_player_menu_popup_setting);
		this.menuRescanButton = findView(R.id.main_player_menu_popup_rescan);
		this.menuForumButton = findView(R.id.main_player_menu_popup_forum);
		this.menuStoreText = (TextView) findView(R.id.main_player_menu_popup_store);

		this.eventBubble = findView(R.id.main_player_event_bubble);
		// The store label and the event bubble depend on purchase state at the moment initViews
		// runs. If purchase data has not loaded yet, neither of them changes.
		PurchaseManager purchase = PurchaseManager.getInstance(context);

		if (purchase.isLoaded()) {
			Entitlement cat1 = purchase.getEntitlement("9ea220b6c373116127c432ba911bffbf");
			Entitlement cat2 = purchase.getEntitlement("595cb289801d2c58fafe0d4251f1c30d");
			Entitlement cat3 = purchase.getEntitlement("6637d49fde06aa31822360a9ce69778b");
			// All three entitlements must be found and unpurchased. A missing entitlement, or any
			// single purchase, leaves the menu text plain.
			if (cat1 != null && !cat1.isPurchased() && cat2 != null && !cat2.isPurchased()
					&& cat3 != null && !cat3.isPurchased()) {
				String normal_string = menuStoreText.getText().toString();
				String colored_string = context.getString(R.string.event_label);
				// Example: if the menu text has 5 characters, the builder holds those 5
				// characters, two spaces and then the label. Both spans run from index 5 to the
				// end, so the spaces and the label are colored and bold while the original text is
				// unchanged.
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						normal_string + "  " + colored_string);
				ForegroundColorSpan fcs = new ForegroundColorSpan(
						Color.parseColor("#f21f21"));
				StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
				ssb.setSpan(fcs, normal_string.length(),
						ssb.toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(bss, normal_string.length(),
						ssb.toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				menuStoreText.setText(ssb);
				
				// The bubble is shown only if the menu has not yet finished fading in during this
				// panel's life.
				if(bubbleDismissed == false){
					this.eventBubble.setVisibility(View.VISIBLE);	
				}
			}
		}

		this.invisibleView = findView(R.id.main_player_invisible_view);

		this.lyricsText = (TextView) findView(R.id.main_player_lyrics_txt);
		// Lets the lyrics text scroll within its own bounds.
		this.lyricsText.setMovementMethod(new ScrollingMovementMethod());
		
        // The repeat options start out GONE. showAnimatorSet makes them visible when it starts,
        // and hideAnimatorSet hides them again when it ends.
        repeatNoneButton.setVisibility(View.GONE);
        repeatNoneText.setVisibility(View.GONE);
        repeatOneButton.setVisibility(View.GONE);
        repeatOneText.setVisibility(View.GONE);
        repeatAllButton.setVisibility(View.GONE);
        repeatAllText.setVisibility(View.GONE);
		
		// The default large art is shown for an empty URI or a failed load, and the previous image
		// stays in place while a new one loads. Images are cached in memory and on disk, scaled
		// exactly to the view and decoded as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_aa_large)
			.showImageOnFail(R.drawable.default_aa_large)
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		albumArt.setOptions(options);

		// transform returns the value unchanged. Because useStringTransform returns true, the seek
		// bar indicator shows transformToString instead, which is the raw value formatted by
		// TimeFormatter.formatDuration.
		timeTransformer = new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				return value;
			}

			@Override
			public boolean useStringTransform() {
				return true;
			}

			@Override
			public String transformToString(int value) {
				return TimeFormatter.formatDuration(value);
			}
		};

		playerSeekBar.setNumericTransformer(timeTransformer);

	    showAnimatorSet = new AnimatorSet();
	    fadeInAnimator = ObjectAnimator.ofFloat(repeatDialog, "alpha", 0, 1);
	    
	    ObjectAnimator noneBtnX = ObjectAnimator.ofFloat(repeatNoneButton, "scaleX", 0, 1);
	    ObjectAnimator noneBtnY = ObjectAnimator.ofFloat(repeatNoneButton, "scaleY", 0, 1);
	    ObjectAnimator noneTxtX = ObjectAnimator.ofFloat(repeatNoneText, "scaleX", 0, 1);
	    ObjectAnimator noneTxtY = ObjectAnimator.ofFloat(repeatNoneText, "scaleY", 0, 1);
	    ObjectAnimator oneBtnX = ObjectAnimator.ofFloat(repeatOneButton, "scaleX", 0, 1);
	    ObjectAnimator oneBtnY = ObjectAnimator.ofFloat(repeatOneButton, "scaleY", 0, 1);
	    ObjectAnimator oneTxtX = ObjectAnimator.ofFloat(repeatOneText, "scaleX", 0, 1);
	    ObjectAnimator oneTxtY = ObjectAnimator.ofFloat(repeatOneText, "scaleY", 0, 1);
	    ObjectAnimator allBtnX = ObjectAnimator.ofFloat(repeatAllButton, "scaleX", 0, 1);
	    ObjectAnimator allBtnY = ObjectAnimator.ofFloat(repeatAllButton, "scaleY", 0, 1);
	    ObjectAnimator allTxtX = ObjectAnimator.ofFloat(repeatAllText, "scaleX", 0, 1);
	    ObjectAnimator allTxtY = ObjectAnimator.ofFloat(repeatAllText, "scaleY", 0, 1);
	    
	    fadeInAnimator.setDuration(100);
	    fadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	    // The dialog becomes visible as the fade starts. The options pop in only after the fade
	    // ends, through showAnimatorSet.
	    fadeInAnimator.addListener(new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator arg0) {
	        	repeatDialog.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onAnimationRepeat(Animator arg0) {}

	        @Override
	        public void onAnimationEnd(Animator arg0) {
	            showAnimatorSet.start();
	        }

	        @Override
	        public void onAnimationCancel(Animator arg0) {}
	    });
	    
	    // The three rows are staggered: "none" starts at 0 ms, "one" at 100 ms and "all" at 200
	    // ms, each lasting 200 ms with overshoot. The last row therefore finishes 400 ms after the
	    // set starts, about 500 ms after showRepeatDialog is called.
	    noneBtnX.setDuration(200);
	    noneBtnX.setInterpolator(new OvershootInterpolator());
	    noneTxtX.setDuration(200);
	    noneTxtX.setInterpolator(new OvershootInterpolator());
	    noneBtnY.setDuration(200);
	    noneBtnY.setInterpolator(new OvershootInterpolator());
	    noneTxtY.setDuration(200);
	    noneTxtY.setInterpolator(new OvershootInterpolator());
	    
	    oneBtnX.setDuration(200);
	    oneBtnX.setInterpolator(new OvershootInterpolator());
	    oneBtnX.setStartDelay(100);
	    oneTxtX.setDuration(200);
	    oneTxtX.setInterpolator(new OvershootInterpolator());
	    oneTxtX.setStartDelay(100);
	    oneBtnY.setDuration(200);
	    oneBtnY.setInterpolator(new OvershootInterpolator());
	    oneBtnY.setStartDelay(100);
	    oneTxtY.setDuration(200);
	    oneTxtY.setInterpolator(new OvershootInterpolator());
	    oneTxtY.setStartDelay(100);
	    
	    allBtnX.setDuration(200);
	    allBtnX.setInterpolator(new OvershootInterpolator());
	    allBtnX.setStartDelay(200);
	    allTxtX.setDuration(200);
	    allTxtX.setInterpolator(new OvershootInterpolator());
	    allTxtX.setStartDelay(200);
	    allBtnY.setDuration(200);
	    allBtnY.setInterpolator(new OvershootInterpolator());
	    allBtnY.setStartDelay(200);
	    allTxtY.setDuration(200);
	    allTxtY.setInterpolator(new OvershootInterpolator());
	    allTxtY.setStartDelay(200);
	    
	    showAnimatorSet.playTogether(noneBtnX, noneBtnY, noneTxtX, noneTxtY, oneBtnX, oneBtnY, oneTxtX, oneTxtY, allBtnX, allBtnY, allTxtX, allTxtY);
	    // Makes all six options visible when the set starts, since initViews left them GONE.
	    showAnimatorSet.addListener(new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator arg0) {
	            repeatNoneButton.setVisibility(View.VISIBLE);
	            repeatNoneText.setVisibility(View.VISIBLE);
	            repeatOneButton.setVisibility(View.VISIBLE);
	            repeatOneText.setVisibility(View.VISIBLE);
	            repeatAllButton.setVisibility(View.VISIBLE);
	            repeatAllText.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onAnimationRepeat(Animator arg0) {

	        }

	        @Override
	        public void onAnimationEnd(Animator arg0) {

	        }

	        @Override
	        public void onAnimationCancel(Animator arg0) {

	        }
	    });
	    
	    // Closing mirrors opening in reverse: the options scale out first and the dialog fades out
	    // last.
	    hideAnimatorSet = new AnimatorSet();
	    fadeOutAnimator = ObjectAnimator.ofFloat(repeatDialog, "alpha", 1, 0);
	    
	    ObjectAnimator noneBtnX_hide = ObjectAnimator.ofFloat(repeatNoneButton, "scaleX", 1, 0);
	    ObjectAnimator noneBtnY_hide = ObjectAnimator.ofFloat(repeatNoneButton, "scaleY", 1, 0);
	    ObjectAnimator noneTxtX_hide = ObjectAnimator.ofFloat(repeatNoneText, "scaleX", 1, 0);
	    ObjectAnimator noneTxtY_hide = ObjectAnimator.ofFloat(repeatNoneText, "scaleY", 1, 0);
	    ObjectAnimator oneBtnX_hide = ObjectAnimator.ofFloat(repeatOneButton, "scaleX", 1, 0);
	    ObjectAnimator oneBtnY_hide = ObjectAnimator.ofFloat(repeatOneButton, "scaleY", 1, 0);
	    ObjectAnimator oneTxtX_hide = ObjectAnimator.ofFloat(repeatOneText, "scaleX", 1, 0);
	    ObjectAnimator oneTxtY_hide = ObjectAnimator.ofFloat(repeatOneText, "scaleY", 1, 0);
	    ObjectAnimator allBtnX_hide = ObjectAnimator.ofFloat(repeatAllButton, "scaleX", 1, 0);
	    ObjectAnimator allBtnY_hide = ObjectAnimator.ofFloat(repeatAllButton, "scaleY", 1, 0);
	    ObjectAnimator allTxtX_hide = ObjectAnimator.ofFloat(repeatAllText, "scaleX", 1, 0);
	    ObjectAnimator allTxtY_hide = ObjectAnimator.ofFloat(repeatAllText, "scaleY", 1, 0);
	    
	    fadeOutAnimator.setDuration(100);
	    fadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	    fadeOutAnimator.addListener(new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator arg0) {}

	        @Override
	        public void onAnimationRepeat(Animator arg0) {}

	        @Override
	        public void onAnimationEnd(Animator arg0) {
	            repeatDialog.setVisibility(View.GONE);
	        }

	        @Override
	        public void onAnimationCancel(Animator arg0) {}
	    });
	    
	    // The delays reverse the opening order: "all" starts at 0 ms, "one" at 100 ms and "none"
	    // at 200 ms. Without overshoot, the options shrink straight to zero.
	    noneBtnX_hide.setDuration(200);
	    noneBtnX_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    noneBtnX_hide.setStartDelay(200);
	    noneTxtX_hide.setDuration(200);
	    noneTxtX_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    noneTxtX_hide.setStartDelay(200);
	    noneBtnY_hide.setDuration(200);
	    noneBtnY_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    noneBtnY_hide.setStartDelay(200);
	    noneTxtY_hide.setDuration(200);
	    noneTxtY_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    noneTxtY_hide.setStartDelay(200);
	    
	    oneBtnX_hide.setDuration(200);
	    oneBtnX_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    oneBtnX_hide.setStartDelay(100);
	    oneTxtX_hide.setDuration(200);
	    oneTxtX_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    oneTxtX_hide.setStartDelay(100);
	    oneBtnY_hide.setDuration(200);
	    oneBtnY_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    oneBtnY_hide.setStartDelay(100);
	    oneTxtY_hide.setDuration(200);
	    oneTxtY_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    oneTxtY_hide.setStartDelay(100);
	    
	    allBtnX_hide.setDuration(200);
	    allBtnX_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    allTxtX_hide.setDuration(200);
	    allTxtX_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    allBtnY_hide.setDuration(200);
	    allBtnY_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    allTxtY_hide.setDuration(200);
	    allTxtY_hide.setInterpolator(new AccelerateDecelerateInterpolator());
	    
	    hideAnimatorSet.playTogether(allBtnX_hide, allBtnY_hide, allTxtX_hide, allTxtY_hide, oneBtnX_hide, oneBtnY_hide, oneTxtX_hide, oneTxtY_hide,
	                                 noneBtnX_hide, noneBtnY_hide, noneTxtX_hide, noneTxtY_hide);
	    hideAnimatorSet.addListener(new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator arg0) {

	        }

	        @Override
	        public void onAnimationRepeat(Animator arg0) {

	        }

	        @Override
	        public void onAnimationEnd(Animator arg0) {
	            // The options are set GONE only after every scale-down has ended, and only then
	            // does the dialog fade start. repeatDialog therefore stays VISIBLE through the 400
	            // ms scale phase and the 100 ms fade.
	            repeatNoneButton.setVisibility(View.GONE);
	            repeatNoneText.setVisibility(View.GONE);
	            repeatOneButton.setVisibility(View.GONE);
	            repeatOneText.setVisibility(View.GONE);
	            repeatAllButton.setVisibility(View.GONE);
	            repeatAllText.setVisibility(View.GONE);
	            fadeOutAnimator.start();
	        }

	        @Override
	        public void onAnimationCancel(Animator arg0) {

	        }
	    });
	    
	    // Fades the menu popup in over 200 ms and makes it visible when the fade starts.
	    menuFadeInAnimator = ObjectAnimator.ofFloat(menuPopup, "alpha", 0, 1);
	    menuFadeInAnimator.setDuration(200);
	    menuFadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	    menuFadeInAnimator.addListener(new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator arg0) {
	            menuPopup.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onAnimationRepeat(Animator arg0) {

	        }

	        @Override
	        public void onAnimationEnd(Animator arg0) {
	        	// When the menu fade-in finishes, the event bubble is hidden and bubbleDismissed
	        	// records that.
	        	bubbleDismissed = true;
	            eventBubble.setVisibility(View.GONE);
	        }

	        @Override
	        public void onAnimationCancel(Animator arg0) {

	        }
	    });
	    
	    // Fades the menu popup out over 200 ms and sets it GONE only when the fade ends.
	    menuFadeOutAnimator = ObjectAnimator.ofFloat(menuPopup, "alpha", 1, 0);
	    menuFadeOutAnimator.setDuration(200);
	    menuFadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	    menuFadeOutAnimator.addListener(new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator arg0) {

	        }

	        @Override
	        public void onAnimationRepeat(Animator arg0) {

	        }

	        @Override
	        public void onAnimationEnd(Animator arg0) {
	            menuPopup.setVisibility(View.GONE);
	        }

	        @Override
	        public void onAnimationCancel(Animator arg0) {

	        }
	    });
	    
	    // Opens the store screen. hideDday sets ddayText GONE at the end of initViews, so this
	    // listener fires only if something shows the view again.
	    ddayText.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v){
	    		Intent intent = new Intent(context, PTStoreActivity.class);
	    		context.startActivity(intent);
	    	}
	    });
		
		// onPostInit runs only after every view and animator exists; the first-launch popup and
		// hideDday follow it.
		onPostInit();
		showFirstPopup();
		hideDday();
	}
	
	/**
	 * Sets the seek bar and both time labels from position and duration, formatting the labels
	 * through timeTransformer.
	 */
	public void updateProgress(int position, int duration){
		playerSeekBar.setProgress(position);
		currentTimeText.setText(timeTransformer.transformToString(position));
		durationText.setText(timeTransformer.transformToString(duration));

		// The max is set after the progress. It changes only when the reported duration differs
		// from the current max, and then the progress is set again, as the old max clamped it.
		if(playerSeekBar.getMax() != duration){
			playerSeekBar.setMax(duration);
			playerSeekBar.setProgress(position);
		}
	}
	
	/**
	 * Only PLAYING selects the play button. STOP and PAUSE clear it, and any other state leaves it
	 * as it was.
	 */
	public void updatePlaybackState(SoundPlayer.PlayState playState){
		switch(playState){
        default:
            break;
		case PLAYING:
			playButton.setSelected(true);
			break;
		case STOP:
			playButton.setSelected(false);
			break;
		case PAUSE:
			playButton.setSelected(false);
			break;
		}
	}
	
	/**
	 * A null music resets the panel to its empty state; otherwise the labels and the seek bar are
	 * filled from the track. With reset true the progress returns to 0; with reset false only the
	 * max is updated and the progress is left alone.
	 */
	public void bindMusic(Music music, boolean reset){
		if (music == null) {
			resetNowPlaying();
		} else {
			// The art view's tag holds the path of the loaded image, so the image loads only when
			// the path changes. A null tag, as left by resetNowPlaying, never equals a path, so
			// the next bind reloads the art.
			if(!music.path.equals(this.albumArt.getTag())){
				this.albumArt.setTag(music.path);
				this.albumArt.setImage(music.path);
			}
			
			// The file type is the text after the last dot, upper-cased: "song.flac" gives "FLAC".
			// With no dot, lastIndexOf returns -1, so the whole path is upper-cased and shown.
			fileTypeText.setText(music.path.substring(music.path.lastIndexOf(".") + 1).toUpperCase());
			bitRateText.setText(String.valueOf(music.bitRate) + "kbps");
			sampleRateText.setText(String.valueOf(music.sampleRate) + "Hz");
			titleText.setText(music.title);
			// Shows the album, a hyphen, then the artist, with no spaces around the hyphen.
			artistText.setText(music.album + "-" + music.artist);

			durationText.setText(this.timeTransformer.transformToString((int)music.duration));
			// The max is set to the track duration on every bind.
			playerSeekBar.setMax((int)music.duration);
			if(reset){
				playerSeekBar.setProgress(0);	
			}

			// Only the exact string "Y" marks the track as a favorite; null or any other value
			// clears the button.
			boolean favorite = "Y".equals(music.isFavorite) ? true : false;
			favoriteButton.setSelected(favorite);
		}
	}
	
	/**
	 * True selects the on/off icon and swaps the create button for the "on" icon; false does the
	 * reverse. After this call, exactly one of createTrackSoundButton and trackSoundOnIcon is
	 * visible.
	 */
	public void setTrackSoundMode(boolean sound_on_off_mode){
		if(sound_on_off_mode == true){
			trackSoundOnOffIcon.setSelected(true);
			createTrackSoundButton.setVisibility(View.GONE);
			trackSoundOnIcon.setVisibility(View.VISIBLE);
		}else{
			trackSoundOnOffIcon.setSelected(false);
			createTrackSoundButton.setVisibility(View.VISIBLE);
			trackSoundOnIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The preset name goes to the mode label. The band levels, the ten bar views and the layout
	 * height go to BarColors.
	 */
	public void updateEqualizer(int[] bandLevels, String presetName, float preamp) {
        eqModeText.setText(presetName);
        BarColors.applyBarColors(activity.getApplicationContext(), bandLevels, eqBars, eqBarLayoutHeight);
    }
	
	/**
	 * Empty hook called by initViews after all views and animators are set up and before the
	 * first-launch popup. Because it is public and non-final, a subclass can override it to extend
	 * setup.
	 */
	public void onPostInit() {}

	/**
	 * Restores the empty state. It clears the art tag so the next bindMusic reloads the art, shows
	 * the default art, sets both time labels to "0", and sets the seek bar to max 100 with
	 * progress 0.
	 */
	public void resetNowPlaying() {
        albumArt.setTag(null);
		albumArt.setImageResource(R.drawable.default_aa_large);
		durationText.setText("0");
		currentTimeText.setText("0");
		playerSeekBar.setMax(100);
		playerSeekBar.setProgress(0);
		
		titleText.setText(context.getString(R.string.empty_nowplaying));
		artistText.setText("");
	}
	
    /**
     * repeatDialog turns VISIBLE when the fade-in starts and GONE only when the fade-out ends, so
     * this returns true during both the opening and the closing animations.
     */
    public boolean isRepeatDialogShown() {
        return repeatDialog.getVisibility() == View.VISIBLE;
    }

    /**
     * fadeInAnimator chains into showAnimatorSet through its end listener.
     */
    public void showRepeatDialog() {
        fadeInAnimator.start();
    }

    /**
     * hideAnimatorSet chains into fadeOutAnimator through its end listener.
     */
    public void hideRepeatDialog() {
        hideAnimatorSet.start();
    }

    public void showMenuPopup() {
        menuFadeInAnimator.start();
    }

    public void hideMenuPopup() {
        menuFadeOutAnimator.start();
    }

    /**
     * Chooses the direction from the current visibility of repeatDialog.
     */
    public void toggleRepeatDialog() {
        if (isRepeatDialogShown())
            hideRepeatDialog();
        else
            showRepeatDialog();
    }
    
    /**
     * Also sets the shuffle button's selection from the playlist. Repeat mode values other than 0,
     * 1 and 2 leave the repeat icon unchanged.
     */
    public void updateRepeatButton() {
        shuffleButton.setSelected(MusicPlaylist.getInstance().isShuffleEnabled());

        // 0: no repeat, 1: repeat one, 2: repeat all
        switch (MusicPlaylist.getInstance().getRepeatMode()) {
        case 0:
            repeatButton.setImageResource(R.drawable.mainplayer_btn_repeat_disabled);
            break;
        case 1:
            repeatButton.setImageResource(R.drawable.mainplayer_btn_repeat_one);
            break;
        case 2:
            repeatButton.setImageResource(R.drawable.mainplayer_btn_repeat_all);
            break;
        default:
            break;
        }
    }

    /**
     * Changes only the visibility of invisibleView; no other state is touched.
     */
    public void showInvisibleView() {
        invisibleView.setVisibility(View.VISIBLE);
    }

    public void hideInvisibleView() {
        invisibleView.setVisibility(View.GONE);
    }
    
    public void hideDdayText(){
    	this.ddayText.setVisibility(View.GONE);
    }
}
