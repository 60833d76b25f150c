package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

/**
 * Holder for the create-playlist view. It casts the same list id to a plain ListView, while
 * ExplorerEditHolder and ExplorerListHolder cast it to DragSortListView.
 */
public class ExplorerCreatePlaylistHolder extends InputViewHelper {
    public ListView listView;
    public View createPlaylistLayout;

    public ExplorerCreatePlaylistHolder(final Activity parentActivity, final View root, final String theme, final String themePackage) {
        super(parentActivity, root, theme, themePackage);
        bindViews();
    }

    @Override
    public void bindViews() {
        listView = (ListView) findView(R.id.explorer_listview);
        createPlaylistLayout = findView(R.id.explorer_subtitle_create_playlist_layout);
    }
}
