/*
 * Dialog with a title, a message and a single text field, built from pt_dialog_input_button. The
 * constructor runs setupContent, after which callers add OK and cancel buttons with setOkButton
 * and setCancelButton and read the entered text with getInputText. setInputText prefills the field
 * and puts the cursor at the end.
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

import com.dalnovan.planktone.R;

public class InputDialog extends BaseDialog {

	/**
	 * Null until setupContent has run; every text method below relies on it.
	 */
	private EditText inputView;
	/**
	 * Last value passed to setCancelable, applied again whenever setupContent rebuilds the
	 * content.
	 */
	private boolean cancelable = true;
	private Spannable titleText;

	public InputDialog(Activity context, String title, String message) {
		super(context, new SpannableString(message));
		this.titleText = new SpannableString(title);
		init();
	}

	private void init() {
		setupContent();

	}

	public void setInputText(String text) {
		// Null clears the field instead of being passed to setText.
		if (text == null) {
			inputView.setText("");
		} else {
			inputView.setText(text);
			// Puts a collapsed selection at the end, e.g. "abc" gives start and end 3, so the
			// cursor follows the prefilled text.
			inputView.setSelection(text.length(), text.length());
		}
	}

	/**
	 * visible is a View visibility constant; the listener replaces any earlier one on the button.
	 */
	public void setCancelButton(String text, View.OnClickListener listener, int visible) {
		final TextView cancelBtn = (TextView) contentView.findViewById(R.id.pt_dialog_cancel_btn);
		cancelBtn.setText(text);
		cancelBtn.setVisibility(visible);
		cancelBtn.setOnClickListener(listener);
	}

	public void setupContent() {

		// Must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 제거

		setContentView(R.layout.pt_dialog_input_button);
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

		// Looked up once and kept, so getInputText and setInputText do not search the tree again.
		inputView = (EditText) contentView.findViewById(R.id.pt_dialog_input_edit);

		contentReady = true;
	}

	public void setOkButton(String text, View.OnClickListener listener, int visible) {
		final TextView okBtn = (TextView) contentView.findViewById(R.id.pt_dialog_ok_btn);
		okBtn.setText(text);
		okBtn.setVisibility(visible);
		okBtn.setOnClickListener(listener);
	}


	public String getInputText() {
		// Returns the current text as a new String, empty after setInputText(null).
		return inputView.getText().toString();
	}

	public EditText getInputView() {
		return inputView;
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}
}
