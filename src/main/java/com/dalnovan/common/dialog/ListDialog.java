/*
 * Message dialog with a vertical list of tappable rows built from pt_dialog_list. setItems
 * inflates one row per string into pt_dialog_btn_layout. Each row is tagged with its string, so a
 * single shared click listener can tell from the clicked view's tag which item was picked. Tapping
 * loading_layout cancels the dialog.
 */
package com.dalnovan.common.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovan.planktone.R;

public class ListDialog extends BaseDialog {

	private boolean cancelable = true;
	private LinearLayout buttonLayout;

	public ListDialog(Activity context, String message) {
		super(context, new SpannableString(message));
		init();
	}

	private void init() {
		setupContent();
	}

	/**
	 * Each call appends rows after any added before; an empty array adds none. Duplicate strings
	 * produce rows with equal tags that the listener cannot tell apart.
	 */
	public void setItems(String[] items, View.OnClickListener listener) {
		final LayoutInflater inflater = LayoutInflater.from(context);

		for (String item : items) {
			// Inflated without a parent, so the row's root layout params are dropped and addView
			// applies the LinearLayout defaults.
			View button = inflater.inflate(R.layout.pt_dialog_list_item, null, false);

			// The listener receives the row view and can read the item string back with getTag().
			button.setTag(item);
			((TextView) button.findViewById(R.id.dialog_list_item_txt)).setText(item);

			button.setOnClickListener(listener);
			buttonLayout.addView(button);
		}
	}

	public void setupContent() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 제거

		setContentView(R.layout.pt_dialog_list);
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

		contentView.findViewById(R.id.loading_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so a cancel listener set on the dialog runs
				// before it closes.
				ListDialog.this.cancel();
			}
		});

		((TextView) contentView.findViewById(R.id.pt_dialog_message_txt)).setText(message);
		// Kept for setItems, which has to run after setupContent.
		buttonLayout = (LinearLayout) contentView.findViewById(R.id.pt_dialog_btn_layout);

		contentReady = true;
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}
}
