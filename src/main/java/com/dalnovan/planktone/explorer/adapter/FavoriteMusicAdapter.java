/*
 * Shows a favorites list whose visible rows come from a full copy filtered by a search query. An
 * optional edit mode swaps each row's menu and EQ bars for a checkbox. setMusicList loads the
 * copy, builds search tags and resets the selection, and filter narrows what getView and the
 * position-based calls see. The selection is a map from id to Music, changed by toggleSelection,
 * selectAll and the removal methods and read by getView to check the boxes. Turning edit mode off
 * empties the selection.
 */
package com.dalnovan.planktone.explorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovan.common.adapter.WeakViewAdapter;
import com.dalnovan.common.utils.ImageLoaderConfigs;
import com.dalnovan.common.utils.SpanUtils;
import com.dalnovan.common.views.UrlImageView;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.nowplaying.adapter.holder.ViewHolder;
import com.dalnovan.player.orm.Music;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Favorite songs with search and an edit mode for multi-selection. Selection is keyed by Music
 * id, so it survives filtering and recycling of rows.
 */
public class FavoriteMusicAdapter extends WeakViewAdapter {
	
	private Context context;
	
	private DisplayImageOptions displayOptions;
		
	private List<Music> allMusic = new ArrayList<Music>();
	
	private List<Music> filteredMusic = new ArrayList<Music>();
	
	/**
	 * One listener serves every row's menu button; the row's Music is put into the button's tag on
	 * each bind.
	 */
	private View.OnClickListener menuClickListener = null;
	
	private boolean editMode = false;
	
	/**
	 * A HashMap keeps no order, so getSelectedMusic sorts the values itself.
	 */
	private Map<String, Music> selectedMusic = new HashMap<String, Music>();
		
	public FavoriteMusicAdapter(View.OnClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
		
		this.displayOptions = new DisplayImageOptions.Builder()
				.cloneFrom(ImageLoaderConfigs.buildDisplayOptions())
				.showImageForEmptyUri(R.drawable.default_aa_small)
				.showImageOnFail(R.drawable.default_aa_small)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
				.build();
	}	

	/**
	 * Returns the full, unfiltered list itself, not a copy, so later removals show up in the list
	 * the caller holds.
	 */
	public List<Music> getMusicList() {
		return this.allMusic;
	}
	
	/**
	 * The position indexes the filtered list, and the song's id decides whether it is added to or
	 * dropped from the selection.
	 */
	public void toggleSelection(int pos) {
		Music music = this.getMusic(pos);
		
		if ( this.selectedMusic.containsKey(music.id) ) {
			this.selectedMusic.remove(music.id);
		} else {
			this.selectedMusic.put(music.id, music);
		}
		
		
		notifyDataSetChanged();
	}
	
	/**
	 * Every entry with the same id is removed from the full list. filter("") then rebuilds the
	 * visible list from it, which also drops any active search query.
	 */
	public void removeMusic(Music music) {
		this.selectedMusic.remove(music.id);
		Iterator<Music> it = allMusic.iterator();
		while ( it.hasNext() ) {
			if ( it.next().id.equals(music.id) ) {				
				it.remove();
			}
		}

		this.filter("");
		
		notifyDataSetChanged();
	}	
	
	public void filter(String charText){
		// Uses the same normalization as the tags: lowercase, trimmed, keeping only digits, ASCII
		// letters, spaces and Hangul. An empty result shows all songs.
		charText = charText.toLowerCase(Locale.getDefault()).trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
		
		filteredMusic.clear();
		if(charText.length() == 0){
			
			filteredMusic.addAll(allMusic);
			
		}else{
			
			for(Music item : allMusic){
				
				// With an inner space, the query must appear as a substring of "title artist";
				// otherwise it must prefix one word. So "lov" matches the tag "love me do the
				// beatles", but "ove" does not.
				if ( charText.indexOf(" ") >= 0 ) {
					if ( item.tagForList.contains(charText) ) {
						filteredMusic.add(item);
					}
				} else {
					String[] tokens = item.tagForList.split(" ");
					for ( String token : tokens ) {
						if ( token.startsWith(charText) ) {
							filteredMusic.add(item);
							break;
						}
					}
				}
				
			}
		}
		notifyDataSetChanged();		
		return;
	}	
	
	public void setMusicList(List<Music> musicList){
		allMusic.clear();
		filteredMusic.clear();
		this.selectedMusic.clear();
		
		allMusic.addAll(musicList);
		for ( Music m : allMusic ) {
			// Tags use title and artist only, cleaned the same way as queries.
			m.tagForList = m.title + " " + m.artist;
			m.tagForList = m.tagForList.toLowerCase(Locale.getDefault()).replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
			
		}
		filteredMusic.addAll(allMusic);		
				
		notifyDataSetChanged();
		
		return;
	}	
	
	/**
	 * Leaving edit mode clears the selection, so re-entering it starts with no boxes checked.
	 */
	public void setEditMode(boolean enabled) {
		this.editMode = enabled;
		if ( !this.editMode ) {
			this.clearSelection();
		}
		
		notifyDataSetChanged();
	}
	
	public Music getMusic(int position){
		return filteredMusic.get(position);
	}
	
	public boolean isEditMode() {
		return this.editMode;
	}
	

	public void clearSelection() {
		selectedMusic.clear();
		notifyDataSetChanged();
		
		return ;
	}
	
	public List<Music> getSelectedMusic() {
		List<Music> musicList = new ArrayList<Music>();
		musicList.addAll(this.selectedMusic.values());
		
		// The map values come out in no set order, so they are sorted with the title comparator to
		// give a stable result.
		Collections.sort(musicList, new Music.TitleComparator());
		return musicList;
	}
	
	/**
	 * Selects only the rows visible under the current filter, replacing any earlier selection. If
	 * the full list is empty, nothing changes and the existing selection size is returned. For
	 * example, 10 favorites filtered down to 3 returns 3.
	 */
	public int selectAll() {
		if ( allMusic.size() > 0 ) {
			selectedMusic.clear();
						
			for ( Music m : filteredMusic ) {
				selectedMusic.put(m.id, m);
			}
		}
		
		notifyDataSetChanged();
		
		return this.selectedMusic.size();
	}	
	
	public int getSelectedCount() {
		return selectedMusic.size();
	}	
	
	/**
	 * Removes selected songs in title order from both lists and from the selection, stopping after
	 * 101. At that point the counter is 101, which exceeds 100, so any further selected songs stay
	 * selected for another call. No change notification is sent here.
	 */
	public List<Music> removeSelected() {
		List<Music> removed = new ArrayList<Music>();
		
		List<Music> selectedList = getSelectedMusic();
		
		int removedCount = 0;
		for ( Music music : selectedList ) {
			// List.remove(Object) removes the first element equal to the song.
			allMusic.remove(music);
			filteredMusic.remove(music);
			selectedMusic.remove(music.id);
			
			removed.add(music);
			removedCount++;
			
			if ( removedCount > 100 ) break;
		}
		
		return removed;
	}	
	
	@Override
	public int getCount(){
		return filteredMusic.size();
	}
	
	@Override
	public Object getItem(int position){
		return getMusic(position);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if ( convertView == null ) {
			if ( this.context == null ) {
				this.context = parent.getContext().getApplicationContext();
			}
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_nowplaying_music_list_item, null, false);
			
			ViewHolder holder = new ViewHolder(parent.getContext());
			holder.albumArt = (UrlImageView) convertView.findViewById(R.id.music_list_item_aa);
			holder.albumArt.setOptions(displayOptions);
			holder.titleView = (TextView) convertView.findViewById(R.id.music_list_item_title);
			
			holder.artistView = (TextView) convertView.findViewById(R.id.music_list_item_artist);
			
			holder.eqLayout = convertView.findViewById(R.id.music_list_item_eq_layout);
			holder.bindEqBars(convertView);
			
			holder.menuView = convertView.findViewById(R.id.music_list_item_menu);
			
			holder.editCheck = convertView.findViewById(R.id.nowplaying_list_item_edit_check);
			holder.editHandle = convertView.findViewById(R.id.nowplaying_list_item_edit_handle);
						
			holder.menuView.setOnClickListener(this.menuClickListener);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder;
		holder = (ViewHolder)convertView.getTag();
		Music music = getMusic(position);

		// The shared menu listener reads this tag to know which song was tapped.
		holder.menuView.setTag(music);	
		
		// Art is reloaded only when the path differs from the one remembered on the view.
		if ( !music.path.equals(holder.albumArt.getTag()) ) {
			holder.albumArt.setTag(music.path);
			holder.albumArt.setImage(music.path);
		}
		
		holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
		holder.artistView.setText(music.artist);
				
		// Edit mode shows the checkbox and hides the menu and EQ bars. Normal mode does the
		// reverse, showing EQ bars only when the song has EQ values.
		if ( editMode ) {
			
			holder.editCheck.setVisibility(View.VISIBLE);
			holder.eqLayout.setVisibility(View.GONE);
			
			holder.menuView.setVisibility(View.GONE);
			
			// The checked state comes from the id-keyed selection, so it stays right after
			// filtering or row recycling.
			holder.editCheck.setSelected(selectedMusic.containsKey(music.id));
		} else {
			holder.editCheck.setVisibility(View.GONE);
			
			holder.menuView.setVisibility(View.VISIBLE);
			
			int[] eqValues = music.getEqValue();
			if ( eqValues != null ) {
				holder.eqLayout.setVisibility(View.VISIBLE);
				holder.setLevels(eqValues);
			} else {
				holder.eqLayout.setVisibility(View.GONE);				
			}
			
		}
	
		return convertView;
	}	
	
}
