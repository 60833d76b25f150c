package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

/**
 * Views for editing the favorites: the list, the add-songs and edit subtitle rows, the select-all
 * check, the selection count and the remove button. This only binds views; their visibility stays
 * as the layout sets it.
 */
public class ExplorerFavoriteEditPanel extends InputViewHelper {
	public ListView listView;

	public View addSongsLayout;
	public View editLayout;
	public View editTextView;

	public View allCheck;
	public TextView selectCountText;

	public View removeButton;

	public ExplorerFavoriteEditPanel(Activity activity, View contentView, String theme, String themePackage) {
		super(activity, contentView, theme, themePackage);
		bindViews();
	}

	public void bindViews() {
		listView = (ListView) findView(R.id.explorer_listview);
		addSongsLayout = findView(R.id.explorer_subtitle_add_songs_layout);
		editLayout = findView(R.id.explorer_subtitle_edit_layout);
		editTextView = findView(R.id.explorer_subtitle_edit_txt);
		allCheck = findView(R.id.explorer_subtitle_all_check);
		selectCountText = (TextView) findView(R.id.explorer_edit_select_cnt_txt);
		removeButton = findView(R.id.explorer_playlist_detail_remove);
	}
}
