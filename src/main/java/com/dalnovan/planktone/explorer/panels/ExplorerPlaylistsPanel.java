/*
 * Holds the playlists list with a subtitle row and a create-playlist row. bindViews finds the
 * three views after the base helper is built, then hides both rows.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

public class ExplorerPlaylistsPanel extends InputViewHelper {
	public ListView listView;

	public View subtitleLayout;
	public View createPlaylistLayout;

	public ExplorerPlaylistsPanel(Activity activity, View contentView, String theme, String themePackage) {
		super(activity, contentView, theme, themePackage);
		bindViews();
	}

	public void bindViews() {
		listView = (ListView) findView(R.id.explorer_listview);
		subtitleLayout = findView(R.id.explorer_subtitle_layout);
		createPlaylistLayout = findView(R.id.explorer_subtitle_create_playlist_layout);

		// Both rows start GONE at bind time, so the list takes their space until some caller makes
		// them visible again.
		subtitleLayout.setVisibility(View.GONE);
		createPlaylistLayout.setVisibility(View.GONE);
	}
}
