package com.dalnovan.common.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Base of the page and panel classes that work on a view tree the activity has inflated. The
 * subclasses look their views up with findView right after the constructor returns.
 */
public class InputViewHelper {

	public Activity activity;
	public Context context;
	public View rootView;

	/**
	 * The last two arguments are the theme and its package, which the subclasses pass on; nothing
	 * reads them back.
	 */
	public InputViewHelper(Activity activity, View rootView, String theme, String themePackage) {
		this.activity = activity;
		this.context = activity;
		this.rootView = rootView;
	}

	public View findView(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Hook for looking up the views; subclasses call their own binding after super(...).
	 */
	public void bindViews() {
	}
}
