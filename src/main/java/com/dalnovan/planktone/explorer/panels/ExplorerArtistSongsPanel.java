/*
 * Holds the song list for one artist: the base helper is set up first, because bindViews relies on
 * its findView over the content view.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

public class ExplorerArtistSongsPanel extends InputViewHelper {
	public ListView listView;

	public ExplorerArtistSongsPanel(Activity activity, View contentView, String theme, String themePackage)
	{
		super(activity, contentView, theme, themePackage);
		bindViews();
	}

	public void bindViews()
	{
		// The cast needs a ListView at explorer_listview; any other view type there makes the
		// constructor throw ClassCastException.
		listView = (ListView)findView(R.id.explorer_listview);
	}
}
