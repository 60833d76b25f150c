/*
 * Single-message confirm dialog built from pt_dialog_confirm. Each constructor removes the title
 * bar and then calls setupContent through init. Subclasses override setupContent, so their version
 * runs from this constructor before their own fields are assigned.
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
import android.widget.TextView;

import com.dalnovan.planktone.R;

public class ConfirmDialog extends BaseDialog {

	private boolean cancelable = true;

	public ConfirmDialog(Activity context, Spannable message) {
		super(context, message);
		// The feature is requested here and not in setupContent, so a subclass can run
		// setupContent again after content has been set without asking for a window feature late,
		// which Android rejects.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 제거
		init();
	}

	public ConfirmDialog(Activity context, String message) {
		super(context, new SpannableString(message));
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 제거
		init();
	}

	private void init() {
		setupContent();
	}

	/**
	 * Only the text and listener change; the button's visibility stays as the layout defines it.
	 */
	public void setOkButton(String text, View.OnClickListener listener) {
		TextView okBtn = (TextView) contentView.findViewById(R.id.hm_dialog_ok_btn);
		okBtn.setText(text);
		okBtn.setOnClickListener(listener);
	}

	public void setupContent() {
		setContentView(R.layout.pt_dialog_confirm);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);
		// Goes through the override below, so the stored flag is applied again on every rebuild.
		setCancelable(cancelable);
		contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);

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

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}
}
