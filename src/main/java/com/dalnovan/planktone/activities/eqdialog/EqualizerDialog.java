/*
 * Shows ten vertical seek bars, one per equalizer band, and keeps them in step with a gains array
 * where each bar's progress is its gain plus 10. The constructor inflates the layout, finds the
 * views, wires the listeners and pushes gains onto the bars, in that order, because the listeners
 * and applyGainsToSeekBars use the fields findViews sets. While the user drags a bar, each
 * progress change copies all bars back into gains and sends it to the player as a temporary EQ.
 * Picking a preset or favorite replaces gains and does the same. Cancelling notifies the player,
 * and dismissing runs the caller's callback.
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
import com.dalnovan.common.dialog.Callback;
import com.dalnovan.common.dialog.ListDialog;
import com.dalnovan.common.utils.EQFavorite;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.views.PlainVerticalSeekBar.ProgressConverter;
import com.dalnovan.common.views.VerticalEqSeekBar;
import com.dalnovan.planktone.R;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.event.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EqualizerDialog extends BaseDialog {

	public VerticalEqSeekBar[] seekBars;
	public View mainLayout;
	public TextView toastText;
	public View container;

	private Activity activity;
	private Callback dismissCallback;
	public View presetButton;
	public View closeButton;
	private ProgressConverter progressConverter;
	/**
	 * True only between a bar's ACTION_DOWN and its ACTION_UP or ACTION_CANCEL. It tells user
	 * drags apart from progress set by code.
	 */
	private boolean tracking = false;

	private PlayerManager player;

	/**
	 * Entry i belongs to seekBars[i]. The constructor keeps the caller's array itself, so
	 * saveGains writes into it until a preset swaps in another array.
	 */
	public int[] gains;

	public EqualizerDialog(Activity activity, int[] gains, Callback dismissCallback) {
		super(activity, new SpannableString(""));
		this.activity = activity;
		this.player = PlayerManager.getInstance();
		this.gains = gains;
		this.dismissCallback = dismissCallback;
		setupContent();
	}

	private void setupListeners() {
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Consuming every touch on the panel keeps taps inside it from reaching mainLayout, whose
		// click cancels the dialog.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		progressConverter = new ProgressConverter() {
			@Override
			public float toValue(int progress) {
				// seek bar progress is offset by 10 from the band gain
				return progress - 10;
			}
		};

		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				toastText.setVisibility(View.INVISIBLE);

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				toastText.setVisibility(View.VISIBLE);

			}

			// For example, progress 7 shows "-3.0" in the toast, since toValue returns a float.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (tracking) {
					toastText.setText(String.valueOf(progressConverter.toValue(progress)));
					saveGains();
				} else {
					toastText.setText(String.valueOf(progressConverter.toValue(progress)));
					((VerticalEqSeekBar) seekBar).refresh();
				}
			}
		};

		// Returning false leaves the touch to the seek bar itself, so dragging still moves it.
		// This listener only watches for down, up and cancel.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tracking = true;
						toastText.setVisibility(View.VISIBLE);
						break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						tracking = false;
						toastText.setVisibility(View.INVISIBLE);
						break;
				}
				return false;
			}
		};

		// Both listeners are shared by all ten bars. An OnTouchListener runs before the bar's own
		// touch handling, so tracking is already true when the drag's progress changes arrive.
		for (VerticalEqSeekBar b : seekBars) {
			b.setOnSeekBarChangeListener(listener);
			b.setOnTouchListener(touchListener);
		}

		// Only taps that reach mainLayout outside the consuming container get here.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EqualizerDialog.this.cancel();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EqualizerDialog.this.cancel();
			}
		});
		presetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ListDialog listDialog = new ListDialog(activity, contentView.getContext().getString(R.string.choose_eq_preset));
				listDialog.setCancelable(true);

				View.OnClickListener presetListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String key = (String) view.getTag();
						// The list shows only favorites whose names start with "*", so that prefix
						// marks a favorite rather than a built-in preset name. The lookup walks
						// map keys 0 to size-1. If no name matches, gains is left as it was and is
						// simply re-applied and saved.
						if (key.startsWith("*")) {
							PreferenceStore preferenceStore = new PreferenceStore(contentView.getContext());
							Map<Integer, EQFavorite> eqFavoriteMap = preferenceStore.getEqFavorites(contentView.getContext());
							for (int i = 0; i < eqFavoriteMap.size(); i++) {
								EQFavorite eqFavorite = eqFavoriteMap.get(i);
								if (key.equals(eqFavorite.eqFavoriteName)) {
									// From here on, saveGains writes into this favorite's own
									// array.
									gains = eqFavorite.eqValue;
									break;
								}
							}
						} else {
							gains = MusicUtils.getEqPresetValues(context, key);
						}
						// Setting the bars first and then saving reads the values back from the
						// bars before they go to the player.
						applyGainsToSeekBars();
						saveGains();
						listDialog.cancel();
					}
				};

				String[] presetEntries = contentView.getContext().getResources().getStringArray(R.array.preset_entries);
				PreferenceStore preferenceStore = new PreferenceStore(contentView.getContext());
				Map<Integer, EQFavorite> eqFavoriteMap = preferenceStore.getEqFavorites(contentView.getContext());
				List<String> displayListStr = new ArrayList<String>();

				for (int i = 0; i < eqFavoriteMap.size(); i++) {
					EQFavorite eqFavorite = eqFavoriteMap.get(i);
					if (eqFavorite.eqFavoriteName.startsWith("*")) {
						displayListStr.add(eqFavorite.eqFavoriteName);
					}
				}

				// saved favorites first, then the built-in presets
				String[] arr = new String[presetEntries.length + displayListStr.size()];
				// With 2 favorites and 5 presets, arr has 7 slots. Slots 0 and 1 take the
				// favorites, and slot 2 takes presetEntries[2 - 2], the first preset.
				for (int i = 0; i < arr.length; i++) {
					if (i < displayListStr.size()) {
						arr[i] = displayListStr.get(i);
					} else {
						arr[i] = presetEntries[i - displayListStr.size()];
					}
				}
				listDialog.setItems(arr, presetListener);
				listDialog.show();
			}
		});
	}

	public void setupContent() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pt_dialog_eq);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		// contentView is the field that findViews searches, so it must be set before findViews
		// runs.
		contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		findViews();
	}

	public void findViews() {
		mainLayout = contentView.findViewById(R.id.main_player_eq_dialog_main_layout);
		container = mainLayout.findViewById(R.id.eq_dialog_container);

		// gains must hold at least ten entries, or applyGainsToSeekBars throws
		// ArrayIndexOutOfBoundsException.
		this.seekBars = new VerticalEqSeekBar[10];
		this.seekBars[0] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar1);
		this.seekBars[1] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar2);
		this.seekBars[2] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar3);
		this.seekBars[3] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar4);
		this.seekBars[4] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar5);
		this.seekBars[5] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar6);
		this.seekBars[6] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar7);
		this.seekBars[7] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar8);
		this.seekBars[8] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar9);
		this.seekBars[9] = (VerticalEqSeekBar) mainLayout.findViewById(R.id.eq_seekbar10);

		this.closeButton = mainLayout.findViewById(R.id.eq_dialog_x_btn);
		this.presetButton = mainLayout.findViewById(R.id.eq_dialog_preset_btn);
		this.toastText = (TextView) mainLayout.findViewById(R.id.eq_dialog_toast_txt);

		// The listeners are attached first, but tracking is still false, so the first setProgress
		// calls only redraw the bars and send nothing to the player.
		setupListeners();
		applyGainsToSeekBars();
		contentReady = true;
	}

	@Override
	public void cancel() {
		// The player is told about the new EQ before the dialog goes away. Dialog.cancel also
		// dismisses, so dismissCallback still runs.
		PlayerManager.getInstance().notifyEqChanged(Target.MAIN_PLAYER_UI);
		super.cancel();
	}

	public void applyGainsToSeekBars() {
		int i = 0;
		for (VerticalEqSeekBar b : seekBars) {
			// A gain of -4 becomes progress 6.
			b.setProgress(gains[i] + 10);
			i++;
		}
	}

	@Override
	public void dismiss() {
		// The callback runs before super.dismiss, while the dialog is still showing, so the caller
		// can read getGains there.
		if (dismissCallback != null) dismissCallback.onComplete();
		super.dismiss();
	}

	public void saveGains() {
		int i = 0;
		for (VerticalEqSeekBar b : seekBars) {
			// Progress 6 becomes gain -4, written in place into the current array.
			int val = b.getProgress() - 10;
			gains[i] = val;
			i++;
		}
		// The same array object is passed on every call.
		player.setEqTemp(Target.MAIN_PLAYER_UI, gains);
	}

	/**
	 * Returns the live array, so later drags change what the caller holds.
	 */
	public int[] getGains() {
		return this.gains;
	}
}
