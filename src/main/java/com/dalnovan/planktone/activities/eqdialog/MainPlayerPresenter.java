/*
 * Connects the now-playing screen (a MainPlayerPanel) to the shared SoundPlayer, PlayerManager and
 * MusicPlaylist singletons. create() builds the presenter and keeps it in a static slot. The
 * constructor builds the panel and waits for the first layout pass before initializing views and
 * binding the player service. registerListeners() must run next: it fetches the singletons,
 * subscribes to them, fills the panel and wires every button. After that, player, playlist and
 * settings callbacks re-read state into the panel, and unregisterListeners() undoes the
 * subscription. The state these steps share is the seeking flag, which pauses progress updates,
 * and the track-sound-limit flag, which controls the purchase prompt.
 */
package com.dalnovan.planktone.activities.eqdialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.ConfirmDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.billing.PurchaseManager;
import com.dalnovan.planktone.activities.PTAboutActivity;
import com.dalnovan.planktone.activities.PTMainAppActivity;
import com.dalnovan.planktone.activities.PTSettingActivity;
import com.dalnovan.planktone.activities.PTStoreActivity;
import com.dalnovan.planktone.activities.nowplaying.PlayerFragment;
import com.dalnovan.planktone.services.PlankTonePlayerService;
import com.dalnovan.planktone.tracking.player.MainPlayerTracker;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.core.ChannelException;
import com.dalnovan.player.core.ConfigException;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.event.PlaybackObserver;
import com.dalnovan.player.event.PlayerCallback;
import com.dalnovan.player.event.SettingsListener;
import com.dalnovan.player.event.Target;
import com.dalnovan.player.orm.Music;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Listens to all three singletons at once. Any callback that arrives before registerListeners()
 * would find player, playerManager and musicPlaylist still null.
 */
public class MainPlayerPresenter implements PlayerCallback, PlaybackObserver, SettingsListener {

	private PTMainAppActivity activity;
	private Context context;
	private PlayerFragment mainView;

	/**
	 * Set from outside by setService(); its only use here is to decide whether a finished seek
	 * gesture actually seeks.
	 */
	private PlankTonePlayerService service;
	/**
	 * These three stay null until registerListeners() assigns them from the singletons'
	 * getInstance().
	 */
	private PlayerManager playerManager;
	private MusicPlaylist musicPlaylist;
	private SoundPlayer player;
    private PreferenceStore preferences;

	private MainPlayerPanel ui;
	private Target currentTarget = Target.MAIN_PLAYER_UI;
	public MainPlayerTracker analytics;

    /**
     * False means the track-sound limit dialog has not yet been shown in this registration cycle.
     * onConnect() sets it to true after showing the dialog, unregisterListeners() clears it, and
     * updateSoundEffectsSettings() hides the create button while it is true for users who have not
     * purchased.
     */
    public boolean trackSoundLimitReached = false;

	/**
	 * True from the moment the user touches the seek bar until release, so that onProgress() does
	 * not move the bar under the finger.
	 */
	private boolean seeking = false;

    /**
     * Holds the presenter built by the latest create() call. It is null until create() runs, and
     * each later create() replaces it.
     */
    private static MainPlayerPresenter instance;

	public MainPlayerPresenter(PTMainAppActivity activity, PlayerFragment fragment, View rootView){
		this.context = activity;
		this.activity = activity;

		mainView = fragment;

		preferences = new PreferenceStore(context);
        ui = new MainPlayerPanel(activity, rootView, preferences.getCurrentTheme(), preferences.getCurrentThemePackage());

		// Main Player View : Listeners
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on the first layout, so the view setup and
						// the service binding happen only once. API levels below Jelly Bean only
						// provide the deprecated removal method.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							//noinspection deprecation
							rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						// Views are initialized before the service binding is requested.
						ui.initViews();
						mainView.bindPlayerService();

					}
				});

		// The analytics helper reuses the application-wide tracker.
		PlankToneApplication application = ((PlankToneApplication)activity.getApplication());
		analytics = new MainPlayerTracker(context, application.getTracker());
	}


    public static MainPlayerPresenter getInstance(){
        return instance;
    }

    public static MainPlayerPresenter create(PTMainAppActivity activity, PlayerFragment fragment, View rootView){
        instance = new MainPlayerPresenter(activity, fragment, rootView);
        return instance;
    }

    /**
     * 0 turns repeat off, 1 repeats the current song and 2 repeats the whole list. The icon and
     * the playlist mode always change together, and any other value changes neither.
     */
    private void setRepeatMode(int mode) {
		switch (mode) {
		case 0:
			ui.repeatButton.setImageResource(R.drawable.mainplayer_btn_repeat_disabled);
			musicPlaylist.setRepeatMode(0);
			break;

		case 1:
			ui.repeatButton.setImageResource(R.drawable.mainplayer_btn_repeat_one);
			musicPlaylist.setRepeatMode(1);
			break;

		case 2:
			ui.repeatButton.setImageResource(R.drawable.mainplayer_btn_repeat_all);
			musicPlaylist.setRepeatMode(2);
			break;
		}
	}

	/**
	 * Update Playback Time, Music Information Such as Name, Image and Duration
	 */
	private void refreshMusic(final Target target, boolean equalizerUpdate) {
		// Binds the current song first, then re-reads the effect settings, which depend on that
		// song's eqValue for the create-button decision, and finally queues a lyrics refresh 20 ms
		// later.
		Music currentMusic = musicPlaylist.getCurrentMusic();
		ui.bindMusic(currentMusic, equalizerUpdate);
		updateSoundEffectsSettings(target);

		scheduleLyricsUpdate();
	}

	/**
	 * Resolves a string resource.
	 */
	private String getString(int stringId) {
		return context.getString(stringId);
	}

	/**
	 * Update Play, Stop, Pause, Buffering Image
	 */
	private void refreshPlayerState() {
		// Lets the panel choose the play, pause or buffering image from the player's current
		// state.
		ui.updatePlaybackState(player.getState());
	}

	/**
	 * Update the shuffle and repeat buttons
	 */
	private void refreshRepeatButton() {
		ui.updateRepeatButton();
	}

	/**
	 * Open Player Page.
	 */
	private void showPlayer() {
        activity.showContentView();
	}


	/**
	 * Update Lyrics
	 */
	private void updateLyrics() {
		// While the lyrics toggle is off, the text is hidden. Once it is on, the text is always
		// visible and shows either lyrics or a placeholder message.
		if (!ui.lyricButton.isSelected()) {
			ui.lyricsText.setVisibility(View.GONE);
			return;
		}

		// scroll to top
		ui.lyricsText.scrollTo(0, 0);
		// Resetting the scroll first means a new song's lyrics start at the top rather than where
		// the previous text was left.
		ui.lyricsText.setVisibility(View.VISIBLE);

		// The playlist is null if this runs before registerListeners() has assigned it.
		if (musicPlaylist == null) {
			ui.lyricsText.setVisibility(View.VISIBLE);
			ui.lyricsText.setText(context
					.getString(R.string.no_prepared_song));
			return;
		}

		Music curMusic = musicPlaylist.getCurrentMusic();
		if (curMusic == null) {
			ui.lyricsText.setVisibility(View.VISIBLE);
			ui.lyricsText.setText(context
					.getString(R.string.no_prepared_song));
			return;
		}

		try {
			String lyric = null;

			try {
				// Hack Enable Unicode
				TagOptionSingleton.getInstance().setAndroid(true);

				// Reads the audio file at the song's path with jaudiotagger and takes the first
				// LYRICS field of its tag, if the file has a tag.
				AudioFile audioFile = AudioFileIO.read(new File(curMusic.path));
				Tag tag = audioFile.getTag();

				if (tag != null) {
					Logger.log("tag not null");
					lyric = tag.getFirst(FieldKey.LYRICS);
				}

				Logger.log("lyric ? : " + lyric.length());

			} catch (TagException e) {
				// Each of the four tag-library failures shows the no-lyrics message and logs the
				// error. Because lyric is still null afterwards, the check below shows the same
				// message again.
				ui.lyricsText.setVisibility(View.VISIBLE);
				ui.lyricsText.setText(context
						.getString(R.string.no_lyrics));
				Logger.logException(e.getMessage(), e);

			} catch (ReadOnlyFileException e) {
				ui.lyricsText.setVisibility(View.VISIBLE);
				ui.lyricsText.setText(context
						.getString(R.string.no_lyrics));
				Logger.logException(e.getMessage(), e);

			} catch (CannotReadException e) {
				ui.lyricsText.setVisibility(View.VISIBLE);
				ui.lyricsText.setText(context
						.getString(R.string.no_lyrics));
				Logger.logException(e.getMessage(), e);

			} catch (InvalidAudioFrameException e) {
				ui.lyricsText.setVisibility(View.VISIBLE);
				ui.lyricsText.setText(context
						.getString(R.string.no_lyrics));
				Logger.logException(e.getMessage(), e);
			}

			// Only a non-empty lyric is displayed; both a null and an empty string lead to the
			// no-lyrics text.
			if (lyric != null) {
				if (lyric.length() > 0) {
					// Adds six blank lines before and after the lyric text.
					lyric = "\n\n\n\n\n\n" + lyric + "\n\n\n\n\n\n";
					ui.lyricsText.setVisibility(View.VISIBLE);
					ui.lyricsText.setText(lyric);
				} else {
					ui.lyricsText.setVisibility(View.VISIBLE);
					ui.lyricsText.setText(context
							.getString(R.string.no_lyrics));
				}
			} else {
				ui.lyricsText.setVisibility(View.VISIBLE);
				ui.lyricsText.setText(context
						.getString(R.string.no_lyrics));
			}
		} catch (Exception e) {
			// Any other exception raised during the read or the display also ends in the no-lyrics
			// message.
			ui.lyricsText.setVisibility(View.VISIBLE);
			ui.lyricsText.setText(context
					.getString(R.string.no_lyrics));
			Logger.logException(e.getMessage(), e);
		}
	}

	@Override
	public void onProgress(int currentSoundTime, int totalSoundTime) {
		// Progress ticks are dropped while a drag is in progress; the release handler sets the
		// time text itself.
		if (!seeking) {
			ui.updateProgress(currentSoundTime, totalSoundTime);
		}
	}

	public void setService(PlankTonePlayerService service) {
		this.service = service;
	}

	@Override
	public void onMusicEvent(ConfigException error, Music music) {
		Logger.log("Main Player on Error : " + error.getCode());
		
		// Code 201 means now playing has no music. It shows a dialog whose OK button dismisses it
		// and resets the secondary menu. Code 202 shows a toast naming the song that failed. Any
		// other code is only logged.
		switch(error.getCode()) {
		
		case 201:
			// show error popup
			final ConfirmDialog dialog = new ConfirmDialog(activity, getString(R.string.please_add_nowplaying_current_have_no_music));
			dialog.setOkButton(getString(R.string.ok),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // open main list
                                activity.resetSecondaryMenu();
                            }
                        });
			dialog.show();
			break;
			
		case 202:
			// The song title is inserted into the localized format string, so music must not be
			// null for this code.
			String msg = String.format(getString(R.string.err_fail_play_music_with_title), music.title); 
			ToastUtils.showToast(context, msg);
			break;
		}
		
	}

	@Override
	public void sendEvent(Target target) {
        // Opens the primary menu whatever the target is.
        activity.openPrimaryMenu();
	}

	@Override
	public void sendFloat(Target target, float value) {
		// This callback and the three below it ignore the value they receive. Each re-reads every
		// setting from playerManager, so the panel always reflects the manager's state rather than
		// a single changed field.
		Logger.log("onChangeMixerVolume : " + target);
		updateSoundEffectsSettings(target);
	}

	@Override
	public void sendString(Target target, String value) {
		Logger.log("onChangeTone : " + target);
		updateSoundEffectsSettings(target);
	}

	@Override
	public void sendBoolean(Target target, boolean value) {
		Logger.log("onChangeTrackSoundOnOff : " + target);
		updateSoundEffectsSettings(target);
	}

	@Override
	public void sendIntArray(Target target, int[] value) {
		Logger.log("onChangeEq : " + target);
		updateSoundEffectsSettings(target);
	}

	@Override
	public void onMusicChanged(Music music) {
		// Only a song change asks bindMusic to update the equalizer; playlist and current-song
		// updates pass false.
		refreshMusic(Target.NOBODY, true);
	}

	@Override
	public void onPlaylistChanged(List<Music> playlist) {
		// Re-syncs the shuffle button with the playlist, because a playlist change can come with a
		// change in shuffle state.
		ui.shuffleButton.setSelected(musicPlaylist.isShuffleEnabled());
		refreshMusic(Target.NOBODY, false);
	}

	@Override
	public void onCurrentMusicUpdated() {
		refreshMusic(Target.NOBODY, false);
	}
	
	public void sendScreenView() {
		analytics.sendScreenView();
	}


	public void registerListeners() {
		// Callbacks are registered only after all three singletons are fetched, and the panel is
		// filled right after, so the first view matches current state without waiting for an
		// event.
		player = SoundPlayer.getInstance();
		playerManager = PlayerManager.getInstance(); 
		musicPlaylist = MusicPlaylist.getInstance(); 
		
		player.addListener(this);
		playerManager.addListener(this);
		musicPlaylist.addListener(this);

		// init view
		refreshMusic(Target.NOBODY, true);
		refreshPlayerState();
		refreshRepeatButton();

		// Set Play / Pause Listener
		ui.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's selected state flips before togglePlay(), and analytics records the
				// new state. For example, a button that was unselected becomes selected and is
				// reported as true.
				view.setSelected(!view.isSelected());

				player.togglePlay();
				analytics.trackPlayPause(view.isSelected());
			}
		});

		ui.playerSeekBar
				.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

					@Override
					public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
						seeking = true;
					}

					@Override
					public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
						// Do Seek
						if (seeking) {
							Logger.logDebug("Seek Music");
							
							// The seek is sent only when a service has been set, but the time text
							// and the seeking flag are reset either way.
							if (service != null) {
								player.seek(ui.playerSeekBar.getProgress());
							}

							// Sets the time label from the released position, because onProgress
							// ignored updates during the drag.
							ui.currentTimeText.setText(ui.timeTransformer.transformToString(seekBar.getProgress()));
							seeking = false;
							analytics.trackSeek();
						}
					}

					@Override
					public void onProgressChanged(DiscreteSeekBar seekBar,
							int value, boolean isFromUser) {
					}

				});

		// bind favorite button
		ui.favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Music currentMusic = musicPlaylist.getCurrentMusic();

				if(currentMusic != null) {
					// A favorite flag of "Y" marks a favorite, so a click on it clears the
					// favorite. Any other value, including null, makes the song a favorite.
					boolean willBeFavorite = !"Y".equals(currentMusic.isFavorite);
					
					try {
						musicPlaylist.setFavorite(willBeFavorite);
						analytics.trackFavorite(willBeFavorite);
					} catch (ErrorCodeException e) {
						Logger.logException(e.getMessage(), e);
						new CallbackConfirmDialog(
								activity,
								getString(R.string.err_fail_to_set_favorite),
								null);
					}
				}
			}
		});

		// bind tag button
		ui.tagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// bind track sound button
		ui.createTrackSoundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users who have not purchased get the flag reset and onConnect() called. That
				// shows the limit dialog unless the network check fails, and then the create
				// button is hidden.
				if(PurchaseManager.getInstance(context.getApplicationContext()).isPurchased() == false) {
					trackSoundLimitReached = false;
					onConnect();
					ui.createTrackSoundButton.setVisibility(View.GONE);
					return;
				}
				
				Music curMusic = musicPlaylist.getCurrentMusic();

				if (curMusic == null) {
					new CallbackConfirmDialog(
							activity,
							getString(R.string.err_there_is_no_music_to_apply_track_sound),
							null);
				} else {
					Logger.log("curMusic.eqValue : " + curMusic.eqValue);
					
					try {
						// Creates a track sound for the current song using currentTarget, which
						// this class never changes from MAIN_PLAYER_UI. The analytics call below
						// it runs whether or not creation failed.
						playerManager.createTrackSound(getCurrentTarget(), curMusic);
					} catch (ChannelException e) {
						Logger.logException(e.getMessage(), e);
						new CallbackConfirmDialog(
								activity,
								getString(R.string.err_fail_to_create_track_sound),
								null).show();
					}
					analytics.trackCreateSoundSetting();
				}
			}
		});

		// Tapping the sound-setting info opens the primary menu, the same as sendEvent().
		ui.soundSettingInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                activity.openPrimaryMenu();
			}
		});
		
		// Tapping the title area opens the secondary menu.
		ui.titleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				activity.openSecondaryMenu();
			}
		});

		ui.trackSoundOnOffIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		// bind next button
		ui.nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				player.next();
				analytics.trackNext();
			}
		});

		// bind prev button
		ui.prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				player.previous();
				analytics.trackPrevious();
			}
		});

		// bind shuffle button
		ui.shuffleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				
				musicPlaylist.setShuffle(v.isSelected());
				analytics.trackPlayMode(v.isSelected());
			}
		});

		// bind repeat button
		ui.repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The repeat button only opens or closes the chooser; the mode itself is picked by
				// the listeners below.
				ui.toggleRepeatDialog();
			}
		});
		// A tap on the chooser view itself closes it without changing the mode.
		ui.repeatDialog.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				ui.hideRepeatDialog();
				
			}
		});
		
		// Each repeat listener is shared by its icon and its label, so tapping either one sets the
		// same mode, closes the chooser and logs the choice.
		View.OnClickListener noneRepeatClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setRepeatMode(0);
				ui.hideRepeatDialog();
				analytics.trackRepeatOff();
			}
		};
		
		View.OnClickListener oneRepeatClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setRepeatMode(1);
				ui.hideRepeatDialog();
				analytics.trackRepeatOne();
			}
		};
		
		View.OnClickListener allRepeatClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setRepeatMode(2);
				ui.hideRepeatDialog();
				analytics.trackRepeatAll();
			}
		};

		ui.repeatNoneButton.setOnClickListener(noneRepeatClickListener);
		ui.repeatNoneText.setOnClickListener(noneRepeatClickListener);

		ui.repeatOneButton.setOnClickListener(oneRepeatClickListener);
		ui.repeatOneText.setOnClickListener(oneRepeatClickListener);

		ui.repeatAllButton.setOnClickListener(allRepeatClickListener);
		ui.repeatAllText.setOnClickListener(allRepeatClickListener);
		
		// bind menu dot button
		ui.menuDot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ui.showMenuPopup();
			}
		});
		
		// bind menu button
		ui.eventBubble.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ui.showMenuPopup();
			}
		});

		// A tap on the popup view closes it.
		ui.menuPopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ui.hideMenuPopup();
			}
		});

		// menu : about
		ui.menuAboutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PTAboutActivity.class);
				context.startActivity(i);
				
				ui.hideMenuPopup();
			}
		});

		// menu : rescan
		ui.menuRescanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the popup and shows the content view; no scan is started from here.
				ui.hideMenuPopup();

				// and open playlist
				showPlayer();
			}
		});

		// menu : store
		ui.menuStoreText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PTStoreActivity.class);
				context.startActivity(i);
				
				ui.hideMenuPopup();
				analytics.trackStoreFromPlayerMenu();
			}
		});

		// menu : setting
		ui.menuSettingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PTSettingActivity.class);
				context.startActivity(i);
				
				ui.hideMenuPopup();
			}
		});

		// menu : forum
		ui.menuForumButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the forum address with an ACTION_VIEW intent. Unlike the other menu
				// entries, this one leaves the popup open.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://community.example/forum"));
				context.startActivity(intent);
				
				analytics.trackForumLink();
			}
		});
		
		ui.lyricButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Flips the lyrics toggle and then refreshes through the delayed path, which hides
				// or loads the text based on the new state.
				ui.lyricButton.setSelected(!ui.lyricButton.isSelected());
				scheduleLyricsUpdate();
			}
		});
	}

	@Override
	public void onConnect() {
		// Continues only when there is no purchase manager or the network is available; otherwise
		// it shows a retry dialog and stops. The first call after the flag is reset shows the
		// limit dialog with Buy and Later buttons, and later calls only sync the track-sound mode.
		PurchaseManager manager = PurchaseManager.getInstance(context);
		
		if(manager == null || manager.isNetworkAvailable()) {
			
		} else {
			new CallbackConfirmDialog(activity, getString(R.string.inval_network_retry), null);
			return;
		}
		
		if (trackSoundLimitReached == true) {
			boolean isTrackSoundMode = playerManager.isTrackMode();
			ui.setTrackSoundMode(isTrackSoundMode);
			
		} else {
			analytics.trackShowTrackSoundLimitDialog();
			trackSoundLimitReached = true;
			final ButtonDialog dialog = new ButtonDialog(
					activity, getString(R.string.limit_tracksound_is_end));
			// Buy opens the store and records a positive answer; Later only records a negative
			// answer. Both buttons dismiss the dialog.
			dialog.setOkButton(getString(R.string.buy),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, PTStoreActivity.class);
                            context.startActivity(i);
                            analytics.trackTrackSoundLimitDialog(true);
                            dialog.dismiss();
                        }
                    }, 0);
			dialog.setCancelButton(getString(R.string.later),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            analytics.trackTrackSoundLimitDialog(false);
                            dialog.dismiss();
                        }
                    }, 0);

			dialog.show();

			// Both branches finish by syncing the panel with the manager's track-sound mode.
			boolean isTrackSoundMode = playerManager.isTrackMode();
			ui.setTrackSoundMode(isTrackSoundMode);
		}
	}

	@Override
	public void onDisconnect() {
		
	}
	
	@Override
	public void onStart() {
		refreshPlayerState();
	}

	@Override
	public void onStopAll() {
		ToastUtils.showToast(context, getString(R.string.this_is_end_of_list));
	}

	@Override
	public void onPlayRefused() {
		// Uses the same network check as onConnect(). It then shows the time-limit purchase dialog
		// and calls onStop(), which refreshes the play-state image.
		PurchaseManager manager = PurchaseManager.getInstance(context);
		
		if(manager == null || manager.isNetworkAvailable()) {
			
		} else {
			new CallbackConfirmDialog(activity, getString(R.string.inval_network_retry), null);
			return;
		}
		
		analytics.trackShowTimeLimitDialog();
		final ButtonDialog dialog = new ButtonDialog(activity, getString(R.string.limit_time_is_up));
		dialog.setOkButton(getString(R.string.buy),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PTStoreActivity.class);
                        context.startActivity(i);
                        analytics.trackTimeLimitDialog(true);
                        dialog.dismiss();
                    }
                }, 0);
		dialog.setCancelButton(getString(R.string.later),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        analytics.trackTimeLimitDialog(false);
                        dialog.dismiss();
                    }
                }, 0);

		dialog.show();
		onStop();
	}

	/**
	 * Each removal is null-guarded because registerListeners() may never have run. Failures are
	 * logged rather than thrown, and clearing the flag lets the next session show the limit dialog
	 * again.
	 */
	public void unregisterListeners() {
		try{
			if(player != null) player.removeListener(this);
			if(playerManager != null) playerManager.removeListener(this);
			if(musicPlaylist != null) musicPlaylist.removeListener(this);
			
		}catch(Exception e){
			Log.e(e.getMessage(), e.getMessage(), e);
		}
		
		trackSoundLimitReached = false;
	}


	/**
	 * Stays MAIN_PLAYER_UI, since nothing in this class assigns the field.
	 */
	public Target getCurrentTarget() {
		return currentTarget;
	}

	public boolean isRepeatDialogShown() {
		return ui.isRepeatDialogShown();
	}

	/**
	 * Asks the panel to hide the chooser only when it is currently showing.
	 */
	public void closeRepeatDialog() {
		if (ui.isRepeatDialogShown()) {
			ui.hideRepeatDialog();
		}
	}

	/**
	 * The covering view is hidden to reveal the player; coverPlayer() shows it again.
	 */
	public void uncoverPlayer() {
		ui.hideInvisibleView();
	}

	public void coverPlayer() {
		ui.showInvisibleView();
	}

	public void hideDdayText() {
		ui.hideDdayText();
	}

	@Override
	public void onPause() {
		refreshPlayerState();
	}

	@Override
	public void onStop() {
		refreshPlayerState();
	}

	@Override
	public void onComplete() {
		// Clears the album art's tag before refreshing, the same way a current-song update does.
		ui.albumArt.setTag("");
		onCurrentMusicUpdated();
	}


    @Override
    public void onIndexChanged(int position) {
        // nothing to do
    }
	
	/**
	 * Method called to update sound effects setting from background
	 * 
	 * @param target Player Main UI Setting
	 */
	private void updateSoundEffectsSettings(Target target){
		boolean trackSoundMode = playerManager.isTrackMode();
		ui.setTrackSoundMode(trackSoundMode);
		
		int[] eqValue = playerManager.getEqValues();
		String gain = playerManager.getGain();
		String tone = playerManager.getTone();
		
		Logger.logDebug("current tone : " + tone);
		// The gain string is parsed with BigDecimal, so "1.5" becomes 1.5f, and a non-numeric
		// string throws NumberFormatException.
		ui.updateEqualizer(eqValue, tone, (new BigDecimal(gain)).floatValue());
		
		if(preferences.isTrackSoundOn() == false) {
			ui.createTrackSoundButton.setVisibility(View.GONE);
		}
		
		if (playerManager.isEffectsEnabled()) {
			if (trackSoundMode) {
				ui.createTrackSoundButton.setVisibility(View.GONE);
				
			} else {
				if(PurchaseManager.getInstance(context.getApplicationContext()).isPurchased()) {
					if(preferences.isTrackSoundOn()) {
						ui.createTrackSoundButton.setVisibility(View.VISIBLE);
					} else {
						ui.createTrackSoundButton.setVisibility(View.GONE);
					}
					
				} else {
					if(!trackSoundLimitReached) {
						Music curMusic = musicPlaylist.getCurrentMusic();
						if(curMusic != null) {
							if(TextUtils.isEmpty(curMusic.eqValue)) {
								if(preferences.isTrackSoundOn()) {
									ui.createTrackSoundButton.setVisibility(View.VISIBLE);
								} else {
									ui.createTrackSoundButton.setVisibility(View.GONE);
								}
							} else {
								ui.createTrackSoundButton.setVisibility(View.GONE);
							}
						}
						
					} else {
						ui.createTrackSoundButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Posts the refresh to the root view with a 20 ms delay, so it runs on the UI thread after the
	 * current work finishes. Each call posts its own refresh.
	 */
	public void scheduleLyricsUpdate() {
		ui.rootView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				updateLyrics();
			}
		}, 20);
	}
}
