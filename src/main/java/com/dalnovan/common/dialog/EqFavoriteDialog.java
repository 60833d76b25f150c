/*
 * Dialog for naming and saving an equalizer preset. It shows a title, a message, a name field and
 * ten bar previews of the levels. The constructor saves the player's current EQ values and applies
 * the given levels with Target.EVERYBODY, so they can be heard while the dialog is open, and
 * dismiss() puts the saved values back. Tapping the EQ area opens an EqualizerDialog. When that
 * completes, its gains replace levels and the previews are refreshed. Callers read the result
 * through getLevels() and getNameText().
 */
package com.dalnovan.common.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovan.common.views.VerticalEqSeekBarPreview;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.eqdialog.EqualizerDialog;
import com.dalnovan.player.PlayerManager;
import com.dalnovan.player.event.Target;

public class EqFavoriteDialog extends BaseDialog {

	private boolean cancelable = true;
	private EditText nameEdit;
	private Spannable titleText;

	private EqualizerDialog eqPicker;

	/**
	 * One level per preview bar; must hold at least ten entries when not null.
	 */
	private int [] levels;
	/**
	 * Player EQ values from before the dialog opened, restored by dismiss().
	 */
	private int [] savedLevels;

	public VerticalEqSeekBarPreview[] eqSeekBars;

	public View eqLayout;
	private Activity activity;
	private PlayerManager player;


	public EqFavoriteDialog(Activity context, String title, String message, int [] levels) {
		super(context, new SpannableString(message));
		this.activity = context;
		this.titleText = new SpannableString(title);


		// The caller's array is kept by reference, not copied.
		this.levels = levels;
		player = PlayerManager.getInstance();
		// The clone keeps the saved values apart from the array that the player returns.
		savedLevels = player.getEqValues().clone();
		player.setEqValues(Target.EVERYBODY, this.levels);

		init();
	}

	private void init() {
		setupContent();
	}

	public void setCancelButton(String text, View.OnClickListener listener, int visible) {
		final TextView cancelBtn = (TextView) contentView.findViewById(R.id.pt_dialog_cancel_btn);
		cancelBtn.setText(text);
		cancelBtn.setVisibility(visible);
		cancelBtn.setOnClickListener(listener);
	}

	public void setupContent() {

		// The feature is requested here, before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 제거

		setContentView(R.layout.pt_dialog_eq_favorite);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);

		setCancelable(cancelable);

		contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// eat all the touch event
				return true;
			}
		});

		((TextView) contentView.findViewById(R.id.pt_dialog_message_title)).setText(titleText);

		((TextView) contentView.findViewById(R.id.pt_dialog_message_txt)).setText(message);


		eqLayout = contentView.findViewById(R.id.pt_settings_eq_layout);

		// Preview bars are indexed 0 to 9, in the order eq_seekbar1 to eq_seekbar10.
		eqSeekBars = new VerticalEqSeekBarPreview[10];
		eqSeekBars[0] = (VerticalEqSeekBarPreview) contentView.findViewById(R.id.eq_seekbar1);
		eqSeekBars[1] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar2);
		eqSeekBars[2] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar3);
		eqSeekBars[3] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar4);
		eqSeekBars[4] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar5);
		eqSeekBars[5] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar6);
		eqSeekBars[6] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar7);
		eqSeekBars[7] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar8);
		eqSeekBars[8] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar9);
		eqSeekBars[9] = (VerticalEqSeekBarPreview)contentView.findViewById(R.id.eq_seekbar10);

		for (int i = 0; i < eqSeekBars.length; i++) {
			eqSeekBars[i].setNoTouchMode(true);
		}


		nameEdit = (EditText) contentView.findViewById(R.id.pt_dialog_input_edit);

		eqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is created on each tap, starting from the current levels; the
				// callback reads whichever picker the field holds last.
				eqPicker = new EqualizerDialog(activity, levels, new Callback(){
					@Override
					public void onComplete() {
						// The picker's gains are cloned, so later changes to its array do not
						// alter levels.
						levels = eqPicker.getGains().clone();
						updateSeekBars();
					}
				});
				eqPicker.show();
			}
		});

		// Draws the initial levels, so the previews match before any edit.
		updateSeekBars();

		contentReady = true;
	}

	public void setOkButton(String text, View.OnClickListener listener, int visible) {
		final TextView okBtn = (TextView) contentView.findViewById(R.id.pt_dialog_ok_btn);
		okBtn.setText(text);
		okBtn.setVisibility(visible);
		okBtn.setOnClickListener(listener);
	}


	public String getNameText() {
		return nameEdit.getText().toString();
	}

	public EditText getNameView() { return nameEdit; }

	@Override
	public void dismiss() {
		// Restores the player's EQ before the normal dismiss cleanup and notification run.
		player.setEqValues(Target.EVERYBODY, savedLevels);
		super.dismiss();
	}

	public int[] getLevels() {
		// Returns the live array, so changes made by the caller are seen by the dialog.
		return this.levels;
	}

	public void updateSeekBars() {

		// With null levels the bars keep their layout defaults.
		if(levels != null) {
			for (int i = 0; i < eqSeekBars.length; i++) {
				// Shifts each level up by 10 to get the bar progress, e.g. level -3 gives progress
				// 7, 0 gives 10 and 10 gives 20.
				int seekBarLevel = levels[i] + 10;
				eqSeekBars[i].setProgress(seekBarLevel);
			}
		}
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}
}
