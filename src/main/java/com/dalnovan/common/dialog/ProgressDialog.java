/*
 * Dialog that shows a message, a ProgressBar and a spinning ProgressWheel, built from
 * pt_dialog_progress. The constructor removes the title bar, builds the content and makes the
 * dialog not cancelable. The wheel starts from a posted runnable after setup and stops in
 * dismiss(). The bar, wheel and message view are public fields, so callers can update them while
 * the work runs.
 */
package com.dalnovan.common.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnovan.common.views.ProgressWheel;
import com.dalnovan.planktone.R;

public class ProgressDialog extends BaseDialog {

	/**
	 * Last value given to the overridden setCancelable; init bypasses it, so this stays true.
	 */
	private boolean cancelable = true;

	public ProgressBar progressBar;
	public ProgressWheel progressWheel;
	public TextView messageView;

	public ProgressDialog(Activity context, String message) {
		super(context, new SpannableString(message));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		init();
	}

	private void init() {
		setupContent();
		// Dialog.setCancelable is called directly, so only the dialog becomes not cancelable and
		// the stored field keeps its value.
		super.setCancelable(false);
	}

	public void setupContent() {
		setContentView(R.layout.pt_dialog_progress);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);

		setCancelable(cancelable);

		contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
		// Touches on the content are consumed here and do not reach the dialog's own touch
		// handling.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// eat all the touch event
				return true;
			}
		});

		messageView = (TextView) contentView.findViewById(R.id.hm_dialog_message_txt);
		// Public handle for callers to set the bar's progress from outside.
		progressBar = (ProgressBar) contentView.findViewById(R.id.hm_dialog_progress);
		progressWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);

		// Posting defers startSpinning until the queued runnable runs, after the current setup.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				progressWheel.startSpinning();
			}
		});

		messageView.setText(message);

		contentReady = true;

	}

	@Override
	public void dismiss() {
		// Stops the wheel before the base dismiss clears contentView and closes the window.
		progressWheel.stopSpinning();
		super.dismiss();
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}
}
