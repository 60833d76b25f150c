/*
 * Holds the song list of one album view: the constructor lets the base helper set up from the
 * content view and theme, then bindViews looks up the list.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

public class ExplorerAlbumSongsPanel extends InputViewHelper {
	public ListView listView;
	
	public ExplorerAlbumSongsPanel(Activity activity, View contentView, String theme, String themePackage)
	{
		super(activity, contentView, theme, themePackage);
		bindViews();
	}
	
	public void bindViews()
	{
		// explorer_listview is cast to ListView, so the layout given to this panel must hold a
		// ListView under that id or the cast throws.
		listView = (ListView)findView(R.id.explorer_listview);
	}
}
