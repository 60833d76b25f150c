/*
 * Message dialog with OK and cancel buttons built from pt_dialog_button. The constructor runs
 * setupContent, so setOkButton and setCancelButton can be called right after construction to give
 * each button its text, click listener and visibility.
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
import android.widget.TextView;

import com.dalnovan.planktone.R;

public class ButtonDialog extends BaseDialog {

	/**
	 * Last value passed to setCancelable, applied again each time setupContent builds the content.
	 */
	private boolean cancelable = true;

	public ButtonDialog(Activity context, String message) {
		super(context, new SpannableString(message));
		init();
	}

	private void init() {
		setupContent();

	}

	/**
	 * visible takes a View visibility constant such as View.VISIBLE or View.GONE; contentView must
	 * have been set by setupContent.
	 */
	public void setCancelButton(String text, View.OnClickListener listener, int visible) {
		final TextView cancelBtn = (TextView) contentView.findViewById(R.id.pt_dialog_cancel_btn);
		cancelBtn.setText(text);
		cancelBtn.setVisibility(visible);
		cancelBtn.setOnClickListener(listener);
	}

	public void setupContent() {
		// Window features must be requested before setContentView, or Android throws. A later
		// setupContent() finds the feature already requested.
		if (!getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 제거
		}

		setContentView(R.layout.pt_dialog_button);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A touch outside the dialog window cancels it.
		setCanceledOnTouchOutside(true);

		setCancelable(cancelable);

		// The decor view's first child becomes the view used for lookups and the show animation.
		contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
		// Consuming every touch on the content view keeps touches inside it from reaching the
		// dialog's own touch handling.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// eat all the touch event
				return true;
			}
		});

		((TextView) contentView.findViewById(R.id.hm_dialog_message_txt)).setText(message);

		contentReady = true;
	}

	public void setOkButton(String text, View.OnClickListener listener, int visible) {
		final TextView okBtn = (TextView) contentView.findViewById(R.id.pt_dialog_ok_btn);
		okBtn.setText(text);
		okBtn.setVisibility(visible);
		okBtn.setOnClickListener(listener);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}
}
