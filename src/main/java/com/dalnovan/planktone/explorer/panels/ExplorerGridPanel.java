/*
 * Holds a grid view in place of a list: once the base helper is built, bindViews casts the shared
 * list id to a GridView.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

public class ExplorerGridPanel extends InputViewHelper {
	public GridView gridView;

	public ExplorerGridPanel(Activity activity, View contentView, String theme, String themePackage)
	{
		super(activity, contentView, theme, themePackage);
		bindViews();
	}

	public void bindViews()
	{
		// This reuses explorer_listview but casts it to GridView, so this panel's layout must put
		// a GridView under that id.
		gridView = (GridView)findView(R.id.explorer_listview);
	}
}
