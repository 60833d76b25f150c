/*
 * Confirm dialog with a single button that cancels it. The button shows the caller's text, or the
 * confirm string when that text is null or empty.
 */
package com.dalnovan.common.dialog;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.planktone.R;

public class NamedConfirmDialog extends ConfirmDialog {
	protected String buttonText;

	public NamedConfirmDialog(Activity context, String message) {
		// Null button text falls back to the default label.
		this(context, message, null);
	}

	public NamedConfirmDialog(Activity activity, String message, String buttonText) {
		super(activity, new SpannableString(message));
		this.buttonText = buttonText;
		init();
	}

	@Override
	public void setupContent() {
		super.setupContent();

		if (TextUtils.isEmpty(buttonText)) { // No text yet.
			buttonText = context.getString(R.string.confirm);
		}

		final TextView okBtn = (TextView) contentView.findViewById(R.id.hm_dialog_ok_btn);
		okBtn.setText(buttonText);
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() runs any cancel listener and then dismisses.
				cancel();
			}
		});
	}

	protected void init() {
		setupContent();
	}
}
