// Stand-in for drag-sort-listview's com.mobeta.android.dslv.DragSortListView (no registry serves
// it), written from the calls of the now-playing and playlist screens: a ListView with a drop
// listener, a remove listener and a drag-enabled flag. A move reaches the drop listener through
// moveItem, with positions in the input adapter (headers not counted); the floating drag view of
// the library is not drawn.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;
	private ListAdapter inputAdapter;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** An adapter that is itself a drop or remove listener is set as one. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		inputAdapter = adapter;
		if (adapter instanceof DropListener) {
			setDropListener((DropListener) adapter);
		}
		if (adapter instanceof RemoveListener) {
			setRemoveListener((RemoveListener) adapter);
		}
		super.setAdapter(adapter);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/** Drops the item at from onto position to. */
	public void moveItem(int from, int to) {
		int count = inputAdapter == null ? 0 : inputAdapter.getCount();
		if (dropListener != null && from >= 0 && from < count && to >= 0 && to < count) {
			dropListener.drop(from, to);
		}
	}
}
