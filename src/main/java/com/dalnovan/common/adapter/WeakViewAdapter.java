/*
 * Abstract BaseAdapter base for list adapters that holds a list of WeakReference wrappers around
 * views, starting empty.
 */
package com.dalnovan.common.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class WeakViewAdapter extends BaseAdapter {
    private List<WeakReference<View>> views;

    public WeakViewAdapter() {
        views = new ArrayList<WeakReference<View>>();
    }
}
