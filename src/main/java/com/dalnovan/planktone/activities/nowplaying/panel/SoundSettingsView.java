/*
 * Binds and fills a panel that displays the current sound settings: ten preview equalizer bars, a
 * tone spinner, a gain bar and six favorite labels. Its titles and description change between
 * track mode and global mode. initViews binds the views, builds the tappable link in the global
 * description and installs one swipe listener on every view in the tree. A right-to-left fling on
 * any of them returns the activity to its content view. updateView reads tone, band values and
 * gain from PlayerManager and writes them out through selectTone, setEqValues and setGain. In
 * track mode it also labels the apply buttons with the number of songs sharing the playing track's
 * artist and album.
 */
package com.dalnovan.planktone.activities.nowplaying.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.utils.EQFavorite;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.common.views.HorizontalGainSeekBar;
import com.dalnovan.common.views.PlainVerticalSeekBar;
import com.dalnovan.common.views.VerticalEqSeekBarPreview;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTMainAppActivity;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.orm.Music;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

public class SoundSettingsView extends InputViewHelper {

	public ScrollView scrollView;
	public View trashButton;
	public TextView titleText;
	public View eqLayout;

	public TextView equalizerTitle;
	public TextView toneTitle;
	public TextView gainTitle;
	public TextView globalDescView;
	
	public View applyLayout;
	public TextView applyArtistText;
	public TextView applyAlbumText;

	public View eqPreviewClickedView;
	public VerticalEqSeekBarPreview[] eqSeekBars;
	public TextView[] eqFavoriteViews;
	public Spinner toneSpinner;
	public HorizontalGainSeekBar gainSeekBar;
	public TextView gainToast;

	public PlainVerticalSeekBar.ProgressConverter gainFormatter;

	private Music currentMusic;
	public PlayerManager playerSettings = PlayerManager.getInstance();
	PreferenceStore favoriteStore = new PreferenceStore(context);

	private GestureDetector gestureDetector;
	/**
	 * Must exist before setTouchListenerRecursive runs, because that method copies this reference
	 * onto every view.
	 */
	private View.OnTouchListener touchListener;

	/**
	 * Shown in the apply buttons. They are recomputed only when currentMusic is null or its id
	 * differs from the playing track's.
	 */
	private int artistSongCount;
	private int albumSongCount;
	/**
	 * Both texts are built once in initViews. updateView swaps one of them into globalDescView
	 * depending on the mode.
	 */
	private SpannableString trackDescText;
	private SpannableStringBuilder globalDescText;

	public SoundSettingsView(Activity activity, View parentRootView,
			String theme, String themePackage) {
		super(activity, parentRootView, theme, themePackage);

		initViews();

		// Does nothing yet. The constructor never calls updateView, so player values appear only
		// once updateView is called.
		onShow();
	}

	/**
	 * Depth-first: children are handled before their parent, and every view, ViewGroups included,
	 * gets the same listener. Any touch listener already set on those views is replaced.
	 */
	private void setTouchListenerRecursive(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0, z = ((ViewGroup) v).getChildCount(); i < z; i++) {
				// 자식 View도 순회 함수를 호출해서 OnTouchListener 설정을 한다.
				setTouchListenerRecursive(((ViewGroup) v).getChildAt(i));
			}
		}
		v.setOnTouchListener(touchListener);
	}

	public void initViews() {
		scrollView = (ScrollView) findView(R.id.pt_sound_setting_scrollview);
		titleText = (TextView) findView(R.id.pt_sound_setting_title);
		globalDescView = (TextView) findView(R.id.pt_settings_global_desc_text);
		// Without LinkMovementMethod, taps on the text would not reach the ClickableSpan's
		// onClick.
		globalDescView.setMovementMethod(LinkMovementMethod.getInstance());
		
		String linkword = context.getString(R.string.sound_setting_global_desc_span_word);
		// linkword is compiled as a regular expression, so any regex metacharacters in the
		// resource act as syntax. Matching ignores case.
		Pattern pattern = Pattern.compile(linkword, Pattern.CASE_INSENSITIVE);
		Linkify.addLinks(globalDescView, pattern, "http://");
		
		trackDescText = new SpannableString(activity.getString(R.string.sound_setting_track_desc));
		
		globalDescText = new SpannableStringBuilder(activity.getString(R.string.sound_setting_global_desc));
		ClickableSpan linkSpanClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://community.example/sound-settings"));
				context.startActivity(i);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws the link in a fixed blue with no underline.
				ds.setColor(Color.parseColor("#65B5E6"));
				ds.setUnderlineText(false);
			}

		};
		// indexOf is case-sensitive, so the description must contain linkword exactly as written.
		// Otherwise linkStart is -1 and setSpan rejects the negative start.
		int linkStart = globalDescText.toString().indexOf(linkword);
		int linkEnd = linkStart + linkword.length();
		// With exclusive-exclusive, text inserted at either end of the word is not covered by the
		// link.
		globalDescText.setSpan(linkSpanClick, linkStart, linkEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		trashButton = findView(R.id.pt_sound_setting_trash);
		equalizerTitle = (TextView) findView(R.id.pt_sound_setting_equalizer_title);
		toneTitle = (TextView) findView(R.id.pt_sound_setting_tone_title);
		gainTitle = (TextView) findView(R.id.pt_sound_setting_gain_title);
		eqLayout = findView(R.id.pt_settings_eq_layout);
		eqPreviewClickedView = findView(R.id.eq_preview_clicked_view);

		// Index i shows band i of the array passed to setEqValues.
		eqSeekBars = new VerticalEqSeekBarPreview[10];
		eqSeekBars[0] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar1);
		eqSeekBars[1] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar2);
		eqSeekBars[2] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar3);
		eqSeekBars[3] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar4);
		eqSeekBars[4] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar5);
		eqSeekBars[5] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar6);
		eqSeekBars[6] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar7);
		eqSeekBars[7] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar8);
		eqSeekBars[8] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar9);
		eqSeekBars[9] = (VerticalEqSeekBarPreview) findView(R.id.eq_seekbar10);

		for (int i = 0; i < eqSeekBars.length; i++) {
			eqSeekBars[i].setNoTouchMode(true);
		}
		
		toneSpinner = (Spinner) findView(R.id.pt_settings_tone_spinner);

		gainSeekBar = (HorizontalGainSeekBar) findView(R.id.pt_settings_gain_seekbar);
		gainToast = (TextView) findView(R.id.pt_settings_gain_toast);

		// View padding is in pixels: 30 on the left and right, none above or below.
		gainSeekBar.setPadding(30, 0, 30, 0);

		applyLayout = findView(R.id.pt_sound_setting_apply_btn_layout);
		applyArtistText = (TextView) findView(R.id.pt_settings_apply_artist);
		applyAlbumText = (TextView) findView(R.id.pt_settings_apply_album);

		eqFavoriteViews = new TextView[6];
		eqFavoriteViews[0] = (TextView) findView(R.id.pt_settings_eq_favorite1);
		eqFavoriteViews[1] = (TextView) findView(R.id.pt_settings_eq_favorite2);
		eqFavoriteViews[2] = (TextView) findView(R.id.pt_settings_eq_favorite3);
		eqFavoriteViews[3] = (TextView) findView(R.id.pt_settings_eq_favorite4);
		eqFavoriteViews[4] = (TextView) findView(R.id.pt_settings_eq_favorite5);
		eqFavoriteViews[5] = (TextView) findView(R.id.pt_settings_eq_favorite6);

		for(int i=0; i<eqFavoriteViews.length; ++i) {
			// Each tag holds the label's index, which is the same number refreshFavorites uses as
			// the favorites map key.
			eqFavoriteViews[i].setTag(i);
		}
		
		// Must follow the binding of eqFavoriteViews just above.
		refreshFavorites();

		gainFormatter = new PlainVerticalSeekBar.ProgressConverter() {
			@Override
			public float toValue(int progress) {
				// Progress is offset by 10 and scaled by 1/10, as in setGain. For example, progress
				// 15 gives 0.5, and progress 0 gives -1.0.
				return (progress - 10) / 10f;
			}
		};

	    // 스와이프에 해당할 경우 처리해야할 사항을 정의한다. (Public 클래스로 작성하였음)
	    gestureDetector = new GestureDetector(context, new SwipeGestureListener(true));
	    // 스와이프를 적용할 클래스에 onTouchEvent 설정하고 GestureDetector 적용함.
	    touchListener = new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Any exception, such as an activity that is not a PTMainAppActivity, is logged,
	            // and the touch falls through with false.
	            try {
	                // The detector reports true only when SwipeGestureListener.onFling does. With
	                // rightToLeft set, that means a right-to-left fling, which returns to the content
	                // view.
	                if (gestureDetector.onTouchEvent(event)) {
	                    ((PTMainAppActivity) activity).showContentView();
	                    return true;
	                }

	            } catch (Exception e) {
	                Logger.logException(e.getMessage(), e);
	            }
	            // Returning false leaves every other touch to the view's own handling. This
	            // matters because the listener sits on every view, including the spinner and the
	            // scroll view.
	            return false;
	        }
	    };
	    // Runs last, so the whole inflated tree exists and touchListener is already set.
	    setTouchListenerRecursive(this.rootView);
	}

	public void setGain(float v) {

		// Using decimal strings instead of float arithmetic keeps a result such as 3 from coming
		// out as a float just below it, which the int cast would truncate to 2. Example: v = -0.5
		// gives -5 + 10 = 5, the inverse of gainFormatter.
		BigDecimal d1 = new BigDecimal(String.valueOf(v));
		BigDecimal d2 = new BigDecimal(String.valueOf(10));

		float gain = d1.multiply(d2).add(new BigDecimal("10")).floatValue();

		// The cast truncates toward zero.
		gainSeekBar.setProgress((int) gain);
		gainSeekBar.refresh();
	}

	public void selectTone(String v) {

		boolean found = false;

		String[] entries = context.getResources().getStringArray(R.array.tone_entries);
		int selectIndex = 0;
		for (; selectIndex < entries.length; ++selectIndex) {
			// The match ignores case, and v must not be null.
			if (entries[selectIndex].toLowerCase().equals(v.toLowerCase())) {
				found = true;
				break;
			}
		}

		Logger.logDebug("[Global Settings] displayTone FIND : " + found + ", toneName : " + v);

		if (found) {
			toneSpinner.setSelection(selectIndex);
		} else {
			// An unknown tone name falls back to the first spinner entry.
			toneSpinner.setSelection(0);
		}
	}

	public void setEqValues(int[] v) {
		// A null array leaves the bars where they are. Otherwise v needs at least ten entries.
		// Example: -3 sets progress 7.
		if (v != null) {
			for (int i = 0; i < eqSeekBars.length; i++) {
				int newProgress = v[i] + 10; // offset'ed
				eqSeekBars[i].setProgress(newProgress);
			}
		}
	}

	/*
	 * ======================================= * DATA * ==============================================
	 */

	public void updateView() {

		if (playerSettings.isTrackMode()) {
			titleText.setBackgroundResource(R.drawable.soundsetting_tracksound_title);
			titleText.setText(R.string.track_sound_settings);
			globalDescView.setText(trackDescText);
			trashButton.setVisibility(View.VISIBLE);
			applyLayout.setVisibility(View.VISIBLE);

			// If nothing is playing, the section titles and apply counts keep their previous text.
			Music playingMusic = MusicPlaylist.getInstance().getCurrentMusic();

			if (playingMusic != null) {

				// The suffix becomes the title in quotes after a dash. Global mode passes an empty
				// string to the same format strings.
				equalizerTitle
						.setText(String.format(
								context.getString(R.string.equalizer_formatted),
								" - \"" + playingMusic.title + "\""));
				toneTitle
						.setText(String.format(context
								.getString(R.string.tone_formatted), " - \""
								+ playingMusic.title + "\""));
				gainTitle
						.setText(String.format(
								context.getString(R.string.gain_formatted),
								" - \"" + playingMusic.title + "\""));

				if (currentMusic == null
						|| !currentMusic.id.equals(playingMusic.id)) {
					
					try {
						// If counting throws AbatisException, it is printed, and the button texts
						// below use whatever counts were held before.
						artistSongCount = MusicUtils.countArtistSongs(context, playingMusic.artist);
						albumSongCount = MusicUtils.countAlbumSongs(context, playingMusic.album);
					} catch (AbatisException e) {
						e.printStackTrace();
					}
					
					applyArtistText
							.setText(activity
									.getString(R.string.apply_same_value_to_artist)
									+ " ("
									+ artistSongCount + ")");
					applyAlbumText
							.setText(activity
									.getString(R.string.apply_same_value_to_album)
									+ " ("
									+ albumSongCount + ")");
				}
			}
		} else {
			titleText.setText(R.string.global_sound_settings);
			titleText.setBackgroundResource(R.drawable.soundsetting_globalsound_title);
			globalDescView.setText(globalDescText);
			equalizerTitle.setText(String.format(
					context.getString(R.string.equalizer_formatted), ""));
			toneTitle.setText(String.format(
					context.getString(R.string.tone_formatted), ""));

			gainTitle.setText(String.format(
					context.getString(R.string.gain_formatted), ""));

			trashButton.setVisibility(View.GONE);
			applyLayout.setVisibility(View.GONE);
		}

		// Player values are applied in both modes, after the mode-specific text.
		String playerTone = playerSettings.getTone();
		int[] playerEq = playerSettings.getEqValues();
		String playerGain = playerSettings.getGain();
		
		Logger.log("GAIN : " + playerGain);
		
		selectTone(playerTone);
		setEqValues(playerEq);
		// The gain string is parsed as a decimal, so it must be non-null and numeric.
		setGain((new BigDecimal(playerGain)).floatValue());
	}
	
	public void refreshFavorites() {
		// Reads keys 0 to 5, one per label, and each key must be present, because a missing entry
		// leaves f null.
		Map<Integer, EQFavorite> favorites = favoriteStore.getEqFavorites(context);
		
		for(int i=0; i<eqFavoriteViews.length; ++i) {
			EQFavorite f = favorites.get(i);
			eqFavoriteViews[i].setText(f.eqFavoriteName);
		}
	}

	public void onShow() {
	}

}
