/*
 * Hides the soft keyboard by window token, taken either from a given EditText or from the view
 * that holds focus.
 */
package com.dalnovan.planktone.activities.common;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PTBaseFragmentActivity extends FragmentActivity {

	public void hideKeyboard(EditText editText) {
		hideKeyboard(editText.getWindowToken());
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		// With no focused view, the decor view's token is used instead, since it belongs to the
		// same window.
		hideKeyboard((focus != null ? focus : getWindow().getDecorView()).getWindowToken());
	}

	private void hideKeyboard(android.os.IBinder token) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}
}
