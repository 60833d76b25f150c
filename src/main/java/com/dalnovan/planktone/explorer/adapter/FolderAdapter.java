/*
 * Lists folders with a name, path and song count, searchable by folder name or by any path
 * segment. setFolderList copies the input, builds a lowercase tag for each folder and shows all of
 * them. filter rebuilds the visible list from that copy, and getView and getFolder index the
 * visible list.
 */
package com.dalnovan.planktone.explorer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovan.common.adapter.WeakViewAdapter;
import com.dalnovan.common.utils.SpanUtils;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.explorer.holders.FolderItemHolder;
import com.dalnovan.player.orm.Folder;
import com.dalnovan.player.orm.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends WeakViewAdapter {
	
	private List<Folder> allFolders = new ArrayList<Folder>();
	
	private List<Folder> filteredFolders = new ArrayList<Folder>();
	
	public FolderAdapter() {}	

	public Folder getFolder(int position){
		return filteredFolders.get(position);
	}
	
	/**
	 * Returns null on every call.
	 */
	public List<Music> getMusicList() {
		return null;
	}	
	
	public void filter(String charText){
		// Lowercased, trimmed and stripped down to digits, ASCII letters, spaces and Hangul. An
		// empty result shows all folders.
		charText = charText.toLowerCase(Locale.getDefault()).trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
		
		filteredFolders.clear();
		if(charText.length() == 0){
			
			filteredFolders.addAll(allFolders);
			
		}else{
			
			for(Folder item : allFolders){
				
				// With an inner space, the query must be a substring of the tag; otherwise it must
				// prefix one word of the tag.
				if ( charText.indexOf(" ") >= 0 ) {
					if ( item.tagForList.contains(charText) ) {
						filteredFolders.add(item);
					}
				} else {
					String[] tokens = item.tagForList.split(" ");
					for ( String token : tokens ) {
						if ( token.startsWith(charText) ) {
							filteredFolders.add(item);
							break;
						}
					}
				}
				
			}
		}
		notifyDataSetChanged();		
		return;
	}	
	
	public void setFolderList(List<Folder> folderList){
		allFolders.clear();
		filteredFolders.clear();
				
		allFolders.addAll(folderList);
		for ( Folder f : allFolders ) {
			// Slashes become spaces, so each path segment is its own word. Folder "Rock" at
			// "/sdcard/Music/Rock" gives "rock  sdcard music rock", and the query "mus" matches
			// the word "music".
			f.tagForList = f.folder + " "+f.path.replace("/", " ");
			f.tagForList = f.tagForList.toLowerCase(Locale.getDefault()).replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
			
		}
		filteredFolders.addAll(allFolders);
				
		notifyDataSetChanged();
		
		return;
	}	
	
	@Override
	public int getCount(){
		return filteredFolders.size();
	}
	
	@Override
	public Object getItem(int position){
		return getFolder(position);
	}
	
	@Override
	public long getItemId(int position){
		// Ids are positions in the filtered list and shift when the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		FolderItemHolder holder;
		// A recycled view is reused only when it carries a holder; otherwise a fresh row is
		// inflated.
		if(convertView==null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			
			convertView = inflater.inflate(R.layout.pt_explorer_folder_item, null, false);
			holder = new FolderItemHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.explore_list_item_ico);
			holder.title = (TextView) convertView.findViewById(R.id.explore_list_item_txt);
			holder.path = (TextView) convertView.findViewById(R.id.explore_list_item_path_txt);
			holder.songCount = (TextView) convertView.findViewById(R.id.explore_list_item_song_cnt);

			convertView.setTag(holder);
		} else {
			holder=(FolderItemHolder) convertView.getTag();
		}
		
		Folder folder = getFolder(position);

		holder.title.setText(SpanUtils.buildSizedText(folder.folder, 1.32f));
		holder.path.setText(folder.path);
		// The count is shown as plain number text.
		holder.songCount.setText(String.valueOf(folder.songCnt));

		return(convertView);
	}	
	
}
