/*
 * Shows ten vertical sliders for editing the player's equalizer bands, plus a preset picker.
 * Slider progress is the band value plus 10, so a value of -10 sits at progress 0. The constructor
 * reads the band values from PlayerManager, then setupContent inflates the layout, and bindViews
 * wires the listeners and moves the sliders to those values, in that order. While a finger is down
 * on a slider, each progress change copies all ten sliders into eqValues and sends them to the
 * player with setEqTemp. Picking a preset replaces eqValues, moves the sliders and sends the new
 * values the same way. Closing the dialog notifies the main player UI, and dismiss also saves the
 * current track when the player is in track mode.
 */
package com.dalnovan.planktone.activities.eqdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnovan.common.dialog.BaseDialog;
import com.dalnovan.common.dialog.ListDialog;
import com.dalnovan.common.utils.EQFavorite;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.views.PlainVerticalSeekBar;
import com.dalnovan.common.views.VerticalEqSeekBar;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.screen.MainPlayerTracker;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.core.ChannelException;
import com.dalnovan.player.event.Target;
import com.dalnovan.player.orm.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EqDialog extends BaseDialog  {

	public View mainLayout;
	public View closeButton;
	public View presetButton;
	public View eqContainer;
	private Activity activity;
	public TextView toastText;
	/**
	 * Band values in player units, one per slider index. readSlidersToValues writes into this
	 * array in place, while picking a preset replaces it with a different array.
	 */
	public int[] eqValues;
	private PlayerManager playerSettings;
	public VerticalEqSeekBar[] eqSeekBars;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on a slider. It decides whether a
	 * progress change is pushed to the player or only redrawn.
	 */
	private boolean dragging = false;
	/**
	 * Assigned in setupListeners and stays null until then. It turns progress into the number
	 * shown in the toast.
	 */
	private PlainVerticalSeekBar.ProgressConverter valueFormatter;
	private MainPlayerTracker tracker;

	public EqDialog(Activity activity, MainPlayerTracker tracker) {
		super(activity, new SpannableString(""));

		this.activity = activity;
		this.playerSettings = PlayerManager.getInstance();
		this.eqValues = playerSettings.getEqValues();

		this.tracker = tracker;
		// Must run after eqValues is assigned, because bindViews ends with syncSlidersFromValues,
		// which reads it.
		this.setupContent();
	}

	private void setupListeners() {

		eqContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// prevent propagation
			}
		});

		// Returning true claims every touch that reaches the container itself, so a tap on its
		// empty area never reaches mainLayout's dismissing click.
		eqContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		valueFormatter = new PlainVerticalSeekBar.ProgressConverter() {

			@Override
			public float toValue(int progress) {
				// Example: progress 13 gives 3.0, which the toast shows as "3.0" because
				// String.valueOf is applied to a float.
				return progress - 10;
			}
		};

		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only a user drag pushes values to the player. Changes made by setProgress, such
				// as those from syncSlidersFromValues, take the else branch and only refresh the
				// bar.
				if (dragging) {
					toastText.setText(String.valueOf(valueFormatter
							.toValue(progress)));
					// Reads all ten sliders, not just the one that moved, and sends the full set
					// to the player.
					readSlidersToValues();
				} else {
					toastText.setText(String.valueOf(valueFormatter
							.toValue(progress)));
					((VerticalEqSeekBar) seekBar).refresh();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				toastText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				toastText.setVisibility(View.INVISIBLE);
			}
		};

		// tracks whether a slider is being dragged and shows the value toast meanwhile
		View.OnTouchListener dragListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dragging = true;
					toastText.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					dragging = false;
					toastText.setVisibility(View.INVISIBLE);
					break;
				}

				// Returning false leaves the event unconsumed, so the SeekBar still gets it and
				// performs the drag itself.
				return false;
			}
		};

		// All bars share one change listener and one touch listener, so a single dragging flag
		// covers whichever bar is touched.
		for (VerticalEqSeekBar seek : this.eqSeekBars) {
			seek.setOnSeekBarChangeListener(seekListener);
			seek.setOnTouchListener(dragListener);
		}

		// mainLayout is the area around eqContainer, and a tap there closes the dialog.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EqDialog.this.dismiss();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EqDialog.this.dismiss();
			}
		});

		presetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ListDialog presetListDialog = new ListDialog(
						EqDialog.this.activity,
						EqDialog.this.activity
								.getString(R.string.choose_eq_preset));
				presetListDialog.setCancelable(true);

				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked row's tag is read as the preset name.
						String eqPresetName = (String) v.getTag();

						// A leading "*" marks a custom favorite stored in PreferenceStore. Any
						// other name is a built-in preset resolved by MusicUtils.
						if (eqPresetName.startsWith("*")) {
							
							// preset change
							tracker.trackPresetChange(playerSettings.isTrackMode(), "CUSTOM_PRESET");
							
							PreferenceStore ps = new PreferenceStore(contentView.getContext());

							Map<Integer, EQFavorite> favorites = ps
									.getEqFavorites(contentView.getContext());

							// Walks map keys 0 to size-1, and the first favorite with a matching
							// name wins. If none matches, eqValues keeps its previous values.
							for (int i = 0; i < favorites.size(); i++) {
								EQFavorite ef = favorites.get(i);
								if (eqPresetName.equals(ef.eqFavoriteName)) {
									eqValues = ef.eqValue;
									break;
								}
							}
						} else {
							// preset change
							tracker.trackPresetChange(playerSettings.isTrackMode(), eqPresetName);

							eqValues = MusicUtils.getEqPresetValues(context,
									eqPresetName);
						}
						// The sync step moves the sliders without pushing, since dragging is
						// false. The read step that follows is what actually sends the chosen
						// preset to the player.
						syncSlidersFromValues();
						readSlidersToValues();
						// Closes only the preset list; the equalizer dialog stays open.
						presetListDialog.cancel();
					}
				};

				String[] presetArray = contentView.getContext().getResources()
						.getStringArray(R.array.preset_entries);

				Map<Integer, EQFavorite> favorites = new PreferenceStore(
						contentView.getContext())
						.getEqFavorites(contentView.getContext());
				List<String> customFavorites = new ArrayList<String>();

				// Only "*"-named favorites are offered; any other stored favorites are skipped.
				for (int i = 0; i < favorites.size(); i++) {
					EQFavorite ef = favorites.get(i);

					if (ef.eqFavoriteName.startsWith("*"))
						customFavorites.add(ef.eqFavoriteName);
				}

				// Custom favorites come first, then built-ins. Example: with 2 custom and 5
				// built-in, the length is 7, indices 0 and 1 are custom, and index 2 holds
				// presetArray[0].
				String[] finalOutputArray = new String[presetArray.length
						+ customFavorites.size()];

				for (int i = 0; i < finalOutputArray.length; i++) {
					if (i < customFavorites.size())
						finalOutputArray[i] = customFavorites.get(i);
					else
						finalOutputArray[i] = presetArray[i
								- customFavorites.size()];
				}
				presetListDialog.setItems(finalOutputArray, listener);
				presetListDialog.show();
			}
		});
	}

	public void setupContent() {

		// The window feature has to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pt_dialog_eq);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);

		// get correct content view element
		this.contentView = ((ViewGroup) getWindow().getDecorView())
				.getChildAt(0);
		// Consumes every touch that reaches the root view itself.
		this.contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		this.bindViews();
	}

	public void bindViews() {

		mainLayout = contentView
				.findViewById(R.id.main_player_eq_dialog_main_layout);
		eqContainer = mainLayout.findViewById(R.id.eq_dialog_container);

		// Index i here pairs with eqValues[i] in syncSlidersFromValues and readSlidersToValues.
		eqSeekBars = new VerticalEqSeekBar[10];
		eqSeekBars[0] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar1);
		eqSeekBars[1] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar2);
		eqSeekBars[2] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar3);
		eqSeekBars[3] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar4);
		eqSeekBars[4] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar5);
		eqSeekBars[5] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar6);
		eqSeekBars[6] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar7);
		eqSeekBars[7] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar8);
		eqSeekBars[8] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar9);
		eqSeekBars[9] = (VerticalEqSeekBar) mainLayout
				.findViewById(R.id.eq_seekbar10);

		closeButton = mainLayout.findViewById(R.id.eq_dialog_x_btn);
		presetButton = mainLayout.findViewById(R.id.eq_dialog_preset_btn);
		toastText = (TextView) mainLayout
				.findViewById(R.id.eq_dialog_toast_txt);

		// Listeners are attached before the first sync, so those initial setProgress calls already
		// go through seekListener with dragging false and only refresh the bars.
		this.setupListeners();
		this.syncSlidersFromValues();

		this.contentReady = true;
	}

	@Override
	public void cancel() {
		// Unlike dismiss, this path notifies the UI but does not save the current track.
		PlayerManager.getInstance().notifyEqChanged(Target.MAIN_PLAYER_UI);
		super.cancel();
	}

	public void syncSlidersFromValues() {
		int i = 0;
		for (VerticalEqSeekBar seek : this.eqSeekBars) {
			// Example: a value of -4 puts the slider at progress 6. eqValues needs at least ten
			// entries.
			seek.setProgress(this.eqValues[i] + 10);
			i++;
		}
	}

	@Override
	public void dismiss() {

		try {
			// The UI is notified before the track is saved. A ChannelException is logged, and the
			// dialog still closes through super.dismiss.
			PlayerManager.getInstance().notifyEqChanged(Target.MAIN_PLAYER_UI);

			PlayerManager playerManager = PlayerManager.getInstance();

			if (playerManager.isTrackMode()) {

				Music m = MusicPlaylist.getInstance().getCurrentMusic();

				if (m != null) {
					playerManager.saveMusic(m);
				}
			}

		} catch (ChannelException e) {
			Logger.logException(e.getMessage(), e);
		}
		super.dismiss();
	}

	public void readSlidersToValues() {

		int i = 0;
		for (VerticalEqSeekBar s : this.eqSeekBars) {
			int progress = s.getProgress();
			// Example: progress 7 stores -3. The reverse of syncSlidersFromValues.
			eqValues[i] = progress - 10;
			i++;
		}

		PlayerManager.getInstance().setEqTemp(Target.MAIN_PLAYER_UI, eqValues);
	}
}
