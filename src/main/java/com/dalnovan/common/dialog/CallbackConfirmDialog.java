/*
 * Confirm dialog whose OK button runs a Callback and then dismisses, and which shows itself as
 * soon as its content is set up.
 */
package com.dalnovan.common.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.planktone.R;

public class CallbackConfirmDialog extends ConfirmDialog {

	private Callback callback;

	public CallbackConfirmDialog(Activity context, String message, Callback callback) {
		super(context, message);
		this.callback = callback;
		// The ConfirmDialog constructor already ran this override once, before callback was
		// assigned; this call rebuilds the content and shows the dialog again.
		setupContent();

	}

	@Override
	public void setupContent() {
		super.setupContent();

		final TextView okBtn = (TextView) contentView.findViewById(R.id.hm_dialog_ok_btn);
		okBtn.setText(context.getString(R.string.confirm));
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onComplete();
				// The callback runs first, while the dialog is still on screen.
				dismiss();
			}
		});

		show(); // Call show() after setting all the listeners.
	}
}
