/*
 * Looks up, by resource id, the views an explorer panel needs while editing a list: a
 * drag-sortable list plus the subtitle controls for adding songs, selecting, counting and
 * removing. It keeps them in public fields for other code to show, hide and update. The lookup
 * runs once, from the constructor, after the base helper is built.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;
import com.mobeta.android.dslv.DragSortListView;

public class ExplorerEditHolder extends InputViewHelper {
    public DragSortListView listView;
    public View addSongsLayout;
    public View editLayout;
    public View editTitleText;
    public View selectAllCheckBox;
    public TextView selectCountText;
    public View removeButton;

    public ExplorerEditHolder(final Activity parentActivity, final View root, final String theme, final String themePackage) {
        super(parentActivity, root, theme, themePackage);
        bindViews();
    }

    @Override
    public void bindViews() {
        // The cast needs the view with this id in the inflated layout to be a DragSortListView, or
        // it throws ClassCastException here.
        listView = (DragSortListView) findView(R.id.explorer_listview);
        addSongsLayout = findView(R.id.explorer_subtitle_add_songs_layout);
        editLayout = findView(R.id.explorer_subtitle_edit_layout);
        editTitleText = findView(R.id.explorer_subtitle_edit_txt);
        selectAllCheckBox = findView(R.id.explorer_subtitle_all_check);
        selectCountText = (TextView) findView(R.id.explorer_edit_select_cnt_txt);
        removeButton = findView(R.id.explorer_playlist_detail_remove);
    }
}
