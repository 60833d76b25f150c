/*
 * Holds the favorites list and its subtitle row: bindViews finds both views right after the base
 * helper is built, then hides the row.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

/**
 * Favorites list panel of the add screen, over the shared explorer_listview id.
 */
public class ExplorerFavoriteListPanel extends InputViewHelper {
	public ListView listView;

	public View subtitleLayout;

	public ExplorerFavoriteListPanel(Activity activity, View contentView, String theme, String themePackage) {
		super(activity, contentView, theme, themePackage);
		bindViews();
	}

	public void bindViews() {
		listView = (ListView) findView(R.id.explorer_listview);
		subtitleLayout = findView(R.id.explorer_subtitle_layout);

		// The subtitle row is hidden at bind time, so the panel starts without it; GONE also frees
		// its layout space for the list.
		subtitleLayout.setVisibility(View.GONE);
	}
}
