/*
 * Supplies rows for a list of folders, each showing the folder's name, path, song count and a
 * selected marker taken from its isUse flag. setFolders replaces the held folders and redraws, and
 * every other method reads that same list by position. getView reuses rows through a ViewHolder
 * kept in each row's tag.
 */
package com.dalnovan.planktone.activities.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovan.common.adapter.WeakViewAdapter;
import com.dalnovan.common.utils.SpanUtils;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.adapter.holders.ViewHolder;
import com.dalnovan.player.orm.Folder;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends WeakViewAdapter {

	private List<Folder> folders;

	public FolderAdapter() {
		folders = new ArrayList<Folder>();
	}
	
	public Folder getFolder(int position) {
		return folders.get(position);
	}

	public void setFolders(List<Folder> items) {
		folders.clear();
		folders.addAll(items);
		notifyDataSetChanged();
	}

	// Adapter
	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {		
		return getFolder(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes whenever setFolders replaces or reorders
		// the folders.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row is reused only if its tag holds a holder; otherwise a new row is inflated
		// and its holder built and stored.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_activity_choose_folder_item, null, false);

			holder = new ViewHolder();
			
			holder.checkBox = convertView.findViewById(R.id.folder_choose_check);
			holder.icon = (ImageView) convertView.findViewById(R.id.explore_list_item_ico);
			holder.title = (TextView) convertView.findViewById(R.id.explore_list_item_txt);
			holder.path = (TextView) convertView.findViewById(R.id.explore_list_item_path_txt);
			holder.songCount = (TextView) convertView.findViewById(R.id.explore_list_item_song_cnt);

			convertView.setTag(holder);
		}

		Folder folder = getFolder(position);
		holder.title.setText(SpanUtils.buildSizedText(folder.folderName, 1.32f));
		holder.path.setText(folder.folderPath);
		holder.songCount.setText(String.valueOf(folder.songCnt));
		// Only the exact string "Y" marks the folder as chosen; null or any other value clears the
		// selection, which also resets a recycled row.
		if ("Y".equals(folder.isUse)) {
			holder.checkBox.setSelected(true);
		} else {
			holder.checkBox.setSelected(false);
		}
		return convertView;
	}

}
