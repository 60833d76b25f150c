/*
 * Looks up the drag-sortable explorer list by id once, from the constructor, and keeps it in a
 * public field; the cast throws if that view is not a DragSortListView.
 */
package com.dalnovan.planktone.explorer.panels;

import android.app.Activity;
import android.view.View;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;
import com.mobeta.android.dslv.DragSortListView;

public class ExplorerListHolder extends InputViewHelper {
    public DragSortListView listView;

    public ExplorerListHolder(final Activity parentActivity, final View root, final String theme, final String themePackage) {
        super(parentActivity, root, theme, themePackage);
        bindViews();
    }

    @Override
    public void bindViews() {
        listView = (DragSortListView) findView(R.id.explorer_listview);
    }
}
