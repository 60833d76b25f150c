/*
 * Fragment base that looks views up in rootView and shows or hides the soft keyboard for an
 * EditText.
 */
package com.dalnovan.planktone.activities.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PTBaseFragment extends Fragment {

	/**
	 * Subclasses set this, usually when they inflate their layout; findViewById before that throws
	 * a NullPointerException.
	 */
	protected View rootView;

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public void hideKeyboard(EditText editText) {
		inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showKeyboard(EditText editText) {
		// Focus comes first, because showSoftInput acts on the view that holds input focus.
		editText.requestFocus();
		inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
