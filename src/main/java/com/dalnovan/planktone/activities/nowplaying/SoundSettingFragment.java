/*
 * Runs the sound settings screen: tone, gain, equalizer favorites, resetting the current track,
 * and copying its settings to every track of its artist or album. onCreate prepares the tracker
 * and toast margin. onActivityCreated builds SoundSettingsView, registers as a PlayerManager
 * listener, loads the favorites and wires the controls, and onDestroy removes the listener.
 * Controls write to the shared PlayerManager, and any settings event it sends back just refreshes
 * the view. Bulk copying runs in ApplyTrackTask, which reports each step to the UI thread and
 * drives the shared progressDialog.
 */
package com.dalnovan.planktone.activities.nowplaying;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.dialog.ButtonDialog;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.dialog.EqFavoriteDialog;
import com.dalnovan.common.dialog.ListDialog;
import com.dalnovan.common.dialog.ProgressDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.EQFavorite;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTMainAppActivity;
import com.dalnovan.planktone.activities.PTStartActivity;
import com.dalnovan.planktone.activities.common.PTBaseFragment;
import com.dalnovan.planktone.activities.nowplaying.panel.SoundSettingsView;
import com.dalnovan.planktone.analytics2.SoundSettingTracker;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.core.ChannelException;
import com.dalnovan.player.event.SettingsListener;
import com.dalnovan.player.event.Target;
import com.dalnovan.player.orm.Music;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoundSettingFragment extends PTBaseFragment implements SettingsListener {

	private PreferenceStore settingsStore;
	
	// Player event listener
	private PlayerManager player;
	
	private SoundSettingTracker tracker;
	
	private ProgressDialog progressDialog;
	
	private SoundSettingsView soundView;
	
	/**
	 * Maps a favorite slot index to its saved preset; the keys are the Integer tags on soundView's
	 * favorite views, and edits write to both this map and the preference store.
	 */
	private Map<Integer, EQFavorite> favorites;
	
	/**
	 * Set on touch down and cleared on touch up of the gain bar.
	 */
	private boolean gainDragging = false;
	
	/**
	 * Pixel gap between the gain toast and the gain bar, read once in onCreate.
	 */
	private int gainToastMargin;
	
	/**
	 * Always returns null; it is the source passed when gain changes are announced and when track
	 * values are reset.
	 */
	public Target currentSource() {
		return null;
	}
	
	public static SoundSettingFragment newInstance() {
		return new SoundSettingFragment();
	}
	
	private void bindListeners() {
		// Tone
		soundView.toneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedTone = soundView.toneSpinner.getSelectedItem().toString();

				// Applies and tracks only a real change, so a spinner selection that already
				// matches the player, such as one set in code, does nothing.
				if (!player.getTone().equals(selectedTone)) {
					try {
						player.setTone(Target.NOBODY, selectedTone);
					} catch (ChannelException e) {
						Logger.logException(e.getMessage(), e);
					}
					tracker.trackToneAdjust(getActivity(), player.isTrackMode(), selectedTone);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// Gain
		soundView.gainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	Logger.log("onStopTrackingTouch");
				try {
					// Each drag step only calls setGain; applyCurrent and the gain notification
					// run once, when the finger lifts.
					player.applyCurrent();
					player.notifyGainChanged(currentSource());
				} catch (ChannelException e) {
					Logger.logException(e.getMessage(), e);
				}
	        }
	        
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        	Logger.log("onStartTrackingTouch");
	        }
	        
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
		        	// Maps bar progress p to (p - 10) / 10 in exact decimal: 25 gives 1.5, 5 gives
		        	// -0.5. Whole results print without a decimal point, so "0" (p 10), "1" (p 20)
		        	// and "-1" (p 0) get ".0" added for the toast.
		        	BigDecimal progressBigDecimal = new BigDecimal(String.valueOf(soundView.gainSeekBar.getProgress()));
		            String valueString = progressBigDecimal.subtract(new BigDecimal("10")).divide(new BigDecimal("10")).toString();
		            if (valueString.length() == 1 || "-1".equals(valueString)) {
		            	valueString = valueString + ".0";
		            }
		            soundView.gainToast.setText(valueString);
		            soundView.gainSeekBar.refresh();
		            
		            applyGain();
		            
		            tracker.trackGainAdjust(player.isTrackMode());
	            }
			}
	    });
		
		soundView.gainSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					gainDragging = true;// 터치가 시작될때
					int translation = soundView.scrollView.getScrollY();
					// Places the toast gainToastMargin above the bar, minus the current scroll
					// offset, so it stays with the bar when the page is scrolled.
					float diff = soundView.gainSeekBar.getY() - translation - gainToastMargin;
					Logger.log(">> Gain Toast Y : " + diff);
					soundView.gainToast.setY(diff);
					soundView.gainToast.setVisibility(View.VISIBLE);
					break;
				}
				case MotionEvent.ACTION_UP:
					gainDragging = false;// 터치가 끝났을때
					soundView.gainToast.setVisibility(View.GONE);
					break;
				}
				// Returning false leaves the touch to the seek bar, so it still drags as usual.
				return false;
			}
		});
		
		soundView.scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.log("Scroll Touch");
				// Any touch on the scroll area hides the gain toast; returning false lets the
				// scroll go on.
				soundView.gainToast.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		soundView.eqPreviewClickedView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((PTMainAppActivity) getActivity()).showEqDialog();
				tracker.trackEqualizerAdjust(player.isTrackMode());
			}
		});
		
		
		// Delete value
		soundView.trashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// On failure the user sees an error dialog; the delete is tracked in both
					// cases.
					player.resetToOriginal(currentSource(), MusicPlaylist.getInstance().getCurrentMusic());
				} catch (ChannelException e) {
					Logger.logException(e.getMessage(), e);
					new CallbackConfirmDialog(getActivity(), getString(R.string.err_fail_to_remove_track_value), null).show();
				}
				tracker.trackDelete();
			}
		});
		
		// Apply value
		soundView.applyArtistText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Music currentMusic = MusicPlaylist.getInstance().getCurrentMusic();
				if (currentMusic != null) {
					// The dialog must be stored before the task starts, because the task's
					// progress handler reads this field to set, advance and dismiss it.
					progressDialog = new ProgressDialog(getActivity(), getString(R.string.applying_values));
					progressDialog.show();
					new ApplyTrackTask(currentMusic, 1).execute();
					tracker.trackApplyToArtist();
				}
			}
		});
		
		soundView.applyAlbumText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Music currentMusic = MusicPlaylist.getInstance().getCurrentMusic();
				if (currentMusic != null) {
					progressDialog = new ProgressDialog(getActivity(), getString(R.string.applying_values));
					progressDialog.show();
					new ApplyTrackTask(currentMusic, 2).execute();
					tracker.trackApplyToAlbum();
				}
			}
		});
		
		// EQ Favorites
		View.OnClickListener applyFavoriteListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each favorite view's tag is its slot index, the key into favorites.
				int index = (Integer) view.getTag();

				EQFavorite favorite = favorites.get( index );
				
				PlayerManager player = PlayerManager.getInstance();
				// The player gets a copy of the favorite's array, so the stored favorite keeps an
				// array of its own.
				player.setEqValues(Target.MAIN_PLAYER_UI,  favorite.eqValue.clone());
				
				// save
				if (player.isTrackMode()) {
					// In track mode the new equalizer is also saved to the current track, when
					// there is one.
					Music currentMusic = MusicPlaylist.getInstance().getCurrentMusic();
					if (currentMusic != null) {
						try {
							player.saveMusic(currentMusic);
						} catch (ChannelException e) {
							Logger.logException(e.getMessage(), e);
						}
					}
				}
			}
		};
		
		// Context
		View.OnLongClickListener editFavoriteListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final int index = (Integer) v.getTag();
				
				// Captured once per long press; the custom-preset dialog starts from these values
				// and shows the slot's current name.
				final int[] initialValue = favorites.get( index ).eqValue;
				final String eqFavoriteName = favorites.get( index ).eqFavoriteName;
				final ListDialog dialog = new ListDialog(getActivity(), getContext().getString(R.string.choose_eq_preset));
				dialog.setCancelable(true);
				
				View.OnClickListener onClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						String selectedPreset = (String) v.getTag();


						// Any option other than the custom-preset label in options[0] is a
						// built-in preset, whose values are looked up by name and saved straight
						// into the slot.
						if (!getString(R.string.create_custom_preset).equals(selectedPreset))  {
							// Apply selected preset
							int[] eqValues = MusicUtils.getEqPresetValues(getContext(), selectedPreset);
							settingsStore.saveEqFavorite(getContext(), index, selectedPreset, eqValues);
							favorites.put(index, new EQFavorite(selectedPreset, eqValues));
							soundView.refreshFavorites();
							dialog.cancel();
							
						} else {
							// Open dialog box for creating preset from the favorite's eq values
							final EqFavoriteDialog eqDialog = new EqFavoriteDialog(
									getActivity(),
									getString(R.string.create_custom_preset),
									getString(R.string.please_enter_a_preset_title),
									initialValue
									);
							eqDialog.setOkButton(getString(R.string.create), new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									int levels[] = eqDialog.getLevels();
									String name = eqDialog.getNameText();
									
									// An empty name only shows a toast and returns, so the dialog
									// stays open for another try.
									if (TextUtils.isEmpty(name)) {
										ToastUtils.showToast(getContext(), getString(R.string.please_enter_a_preset_title));
										return;
									}
									
									// Custom names are stored with a "* " prefix, which sets them
									// apart from built-in preset names.
									name = "* " + name;
									
									settingsStore.saveEqFavorite(getContext(), index, name, levels);
									
									favorites.put(index, new EQFavorite(name, levels));
									soundView.refreshFavorites();
									eqDialog.dismiss();
								}
							}, View.VISIBLE);
							
							// Fills in the name only when editing a custom favorite and drops the
							// two-character prefix, so "* Rock" shows as "Rock".
							if (eqFavoriteName != null && eqFavoriteName.startsWith("*")) {
								String presetName = eqFavoriteName.substring(2);
								eqDialog.getNameView().setText(presetName);
								eqDialog.getNameView().setSelection(presetName.length());
							}
							
							eqDialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									eqDialog.dismiss();
								}
							}, View.VISIBLE);
							eqDialog.show();
							
							dialog.cancel();
						}
					}
				};
				
				// Load preset options
				String presetEntries[] = getContext().getResources().getStringArray(R.array.preset_entries);
				
				// The custom-preset action comes first, so with 5 preset entries there are 6
				// options and entry i sits at options[i + 1].
				String options[] = new String[presetEntries.length + 1];
				for (int i = 0; i < options.length; i++) {
					if (i == 0) {
						options[i] = getString(R.string.create_custom_preset);
					}
					else {
						options[i] = presetEntries[i-1];
					}
				}
				
				dialog.setItems(options, onClick);
				dialog.show();
				
				// Consuming the long press keeps the slot's click listener from also applying the
				// favorite.
				return true;
			}
		};
		
		for (int i = 0; i < soundView.eqFavoriteViews.length; i ++) {
			soundView.eqFavoriteViews[i].setOnClickListener(applyFavoriteListener);
			soundView.eqFavoriteViews[i].setOnLongClickListener(editFavoriteListener);
		}
				
	}
	
	
	// mode 1 applies to the artist's tracks, mode 2 to the album's tracks
	private class ApplyTrackTask extends AsyncTask<Void, Object, Void> {
		public int mode;
		private Music music;
		private List<Music> tracks;
		/**
		 * Counted on the UI thread from -2 updates and shown in the final dialog; a new task, as
		 * on retry, starts again from zero.
		 */
		private int failureCount = 0;
		
		public ApplyTrackTask(Music music, int mode) {
			this.music = music;
			this.mode = mode;
			tracks = new ArrayList<Music>();
			failureCount = 0;
		}
		
		// Main async task
		@Override
		protected Void doInBackground(Void... params) {
			return applyTrackValues(params);
		}
		
		protected Void applyTrackValues(Void... paramz) {
			if (music != null) {
			}
			
			try {
				if (mode == 1) {
					tracks = MusicUtils.getArtistMusic(getActivity(), music.artist);
				} else if (mode == 2) {
					tracks = MusicUtils.getAlbumTracks(getActivity(), music.album);
				}
			} catch (AbatisException e) {
				Logger.logException(e.getMessage(), e);

				publishProgress(-4);
				return null;
			}
			
			if ( tracks == null || tracks.size() == 0 ) {
				// Empty
				publishProgress(-5);
				return null;
			}
			
			// The player's values are read once before the loop, so every track gets the same
			// settings even if the player changes during the run.
			int[] eqValues = player.getEqValues();
			String tone = player.getTone();
			String gain = player.getGain();
			
			// Begin
			publishProgress(-1);
			
			int index = 0;
			// A failed save is reported and skipped; the loop goes on, and index still advances,
			// so progress counts every attempted track.
			for (Music track : tracks) {
				try {
					player.saveMusicSettings(track, eqValues, gain, tone, false);
					publishProgress(index, track);
				} catch (ChannelException e) {
					Logger.logException(e.getMessage(), e);
					publishProgress(-2);
				}
				index++;
			}
			
			// Completed
			publishProgress(-3);
			
			return null;
		}
		
		// Update UI from background task.
		// values[0]: track index, or -1 start, -2 save error, -3 end, -4 query error, -5 no tracks
		@Override
		protected void onProgressUpdate(Object... values) {
			if ((Integer) values[0] == -1) {
				// Runs after tracks was filled in the background, so the bar's maximum is the
				// track count; with 3 tracks, progress then moves through 0, 1 and 2.
				progressDialog.progressBar.setMax(tracks.size());
				progressDialog.progressBar.setProgress(0);
			} else if ((Integer) values[0] >= 0) {
				// Show progress
				progressDialog.progressBar.setProgress((Integer) values[0]);

				// Update current music is neccessary
				MusicPlaylist instance = MusicPlaylist.getInstance();
				if (instance != null) {
					instance.updateMusic((Music) values[1]);
				}
				
			} else if ((Integer) values[0] == -2) {
				// Increment
				failureCount++;
			} else if ((Integer) values[0] == -3) {
				progressDialog.dismiss();
				// Any failure offers a retry, which reruns the whole artist or album with the same
				// music and mode, not only the failed tracks.
				if (failureCount > 0) {
					final ButtonDialog dialog = new ButtonDialog(getActivity(), String.format(getString(R.string.err_fail_to_apply_track_value), failureCount));
					dialog.setOkButton(getString(R.string.retry), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							progressDialog = new ProgressDialog(getActivity(), getString(R.string.applying_values));
							progressDialog.show();
							new ApplyTrackTask(music, mode).execute();
						}
					}, View.VISIBLE);
					dialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, View.VISIBLE);
					dialog.show();
				} else {
					ToastUtils.showToast(getActivity(), getString(R.string.complete_apply_track_values));
				}
			} else if ((Integer) values[0] == -4) {
				progressDialog.dismiss();
				String message = null;
				// The error text names the list that could not be read: the artist's for mode 1,
				// the album's for mode 2.
				if (mode == 1) {
					message = getString(R.string.err_fail_to_get_artist_music_list);
				} else if (mode == 2) {
					message = getString(R.string.err_fail_to_get_album_music_list);
				}
				new CallbackConfirmDialog(getActivity(), message, null).show();
			} else if ((Integer) values[0] == -5) {
				progressDialog.dismiss();
				new CallbackConfirmDialog(getActivity(), getString(R.string.err_there_is_no_music_to_apply_track_sound), null).show();
			}
		}
	}
	
	
	private void applyGain() {
		BigDecimal progressBigDecimal = new BigDecimal(String.valueOf(soundView.gainSeekBar.getProgress()));
        String valueString = progressBigDecimal.subtract(new BigDecimal("10")).divide(new BigDecimal("10")).toString();
		
		// Unlike the toast, the player gets the plain decimal string, so progress 20 is sent as
		// "1", not "1.0".
		player.setGain(Target.MAIN_PLAYER_UI, valueString);
	}
	
	
	@Override
	public void sendEvent(Target source) {
		
	}
	
	@Override
	public void sendFloat(Target source, float value) {
		// Each settings callback ignores its source and value and just refreshes soundView.
		soundView.updateView();
	}
	
	@Override
	public void sendIntArray(Target source, int[] values) {
		soundView.updateView();
	}
	
	@Override
	public void sendBoolean(Target source, boolean value) {
		soundView.updateView();
	}
	
	@Override
	public void sendString(Target source, String value) {
		soundView.updateView();
	}
	
	@Override
	public void onConnect() {
	}
	
	@Override
	public void onDisconnect() {
	}

	public void syncWithPlayer() {
		// Without a player the screen has no settings to show, so it closes the activity and
		// starts again from PTStartActivity.
		if (player == null) {
			getActivity().finish();
			startActivity(new Intent(this.getContext(), PTStartActivity.class));
		} else {
			soundView.setEqValues(player.getEqValues());
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Order matters: the store gives the view its theme, the view must exist before
		// bindListeners wires its controls, and player and favorites are set first because those
		// handlers read them.
		settingsStore = new PreferenceStore(getActivity());
		soundView = new SoundSettingsView(this.getActivity(), findViewById(R.id.root_view), 
				settingsStore.getCurrentTheme(), settingsStore.getCurrentThemePackage());
		
		player = PlayerManager.getInstance();
		player.addListener(this);
		
		// EQ Favorites
		favorites = settingsStore.getEqFavorites(getContext());
				
		bindListeners();
		
		soundView.updateView();
		
		syncWithPlayer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get tracker.
		PlankToneApplication application = (PlankToneApplication) getActivity().getApplication();
		// Created here because onCreate runs before onActivityCreated, where the listeners that
		// use the tracker and the toast margin are bound.
		tracker = new SoundSettingTracker(getActivity(), application.getTracker());
		
		gainToastMargin = getResources().getDimensionPixelSize(R.dimen.soundsetting_gain_toast_b_margin);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
    		final ViewGroup container, final Bundle savedInstanceState) {
		
		this.rootView = inflater.inflate(R.layout.pt_sound_setting, null, false);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player outlives this screen, so it lets go of it here.
		if (player != null) {
			player.removeListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resyncs the equalizer display each time the screen returns, in case the player's values
		// changed while it was hidden.
		syncWithPlayer();
		
		// Analytics
		tracker.sendScreenView();
	}
}
