/*
 * Backs a selectable list of one artist's tracks mixed with section header rows, where an entry
 * whose id starts with "--" is a header that shows its album text. setMusicList must run first: it
 * copies the input, builds a lowercase search tag for each entry and shows everything. filter then
 * narrows the visible list from that full copy. Positions passed to getMusic and getView index the
 * filtered list, and checkbox state is read from the owning activity rather than kept here.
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
import com.dalnovan.planktone.explorer.PTExplorerAddActivity;
import com.dalnovan.planktone.explorer.holders.ArtistDetailItemHolder;
import com.dalnovan.player.orm.Music;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtistDetailSelectAdapter extends WeakViewAdapter {
	
	private Context context;
	
	private DisplayImageOptions displayOptions;	
	
	/**
	 * Counts non-header entries; in this adapter it is only ever increased, in setMusicList.
	 */
	private int musicCount = 0;
	
	private List<Music> allMusic = new ArrayList<Music>();
	
	private List<Music> filteredMusic = new ArrayList<Music>();
	
	private PTExplorerAddActivity activity = null;
	public ArtistDetailSelectAdapter(PTExplorerAddActivity activity) {
		this.activity = activity;
		
		// Missing or failed art falls back to the small default drawable. RGB_565 and power-of-two
		// sampling keep decoded bitmaps small, and results are cached in memory and on disc.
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

	public Music getMusic(int position){
		return filteredMusic.get(position);
	}
	
	/**
	 * Builds a new list of only the real tracks from the current filter result, in display order.
	 * Headers are dropped, so its indices do not line up with adapter positions.
	 */
	public List<Music> getMusicList() {
		List<Music> trackList = new ArrayList<Music>();
		for ( Music m : filteredMusic ) {
			// entries whose id starts with "--" are section headers, not tracks
			if ( !m.id.startsWith("--") ) {
				trackList.add(m);
			}
		}
		
		return trackList;
	}
	
	public void filter(String charText){
		// The query is lowercased, trimmed and stripped of everything except digits, ASCII
		// letters, spaces and Hangul jamo and syllables, the same way tags are cleaned in
		// setMusicList. For example "!!!" becomes empty and shows every entry.
		charText = charText.toLowerCase(Locale.getDefault()).trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
		
		filteredMusic.clear();
		if(charText.length() == 0){
			
			filteredMusic.addAll(allMusic);
			
		}else{
			
			for(Music item : allMusic){
				
				// A query with an inner space is matched as a substring of the whole tag; a single
				// word must prefix some word of the tag. For the tag "hey jude the beatles abbey
				// road", "bea" and "the bea" match, but "eat" does not. Header rows are tested the
				// same way, so a header stays only if its own tag matches.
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
				
		allMusic.addAll(musicList);
		for ( Music m : allMusic ) {
			// Joining title, artist and album gives one searchable string per entry. The same
			// cleanup as in filter keeps the tag and the query comparable.
			m.tagForList = m.title + " " + m.artist + " " + m.album;
			m.tagForList = m.tagForList.toLowerCase(Locale.getDefault()).replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

			if ( !m.id.startsWith("--") ) {
				musicCount++;
			}
		}
		
		filteredMusic.addAll(allMusic);
				
		notifyDataSetChanged();
		
		return;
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
		// Ids are positions in the filtered list, so they change whenever the filter changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Each row is built once per recycled view, and the holder stored in the tag carries all
		// its child views. The menu hidden here and the checkbox shown here are not changed later
		// in this adapter.
		if ( convertView == null ) {
			if ( this.context == null ) {
				this.context = parent.getContext().getApplicationContext();
			}
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_explorer_artist_detail_item, null, false);
			
			ArtistDetailItemHolder holder = new ArtistDetailItemHolder(parent.getContext());
			holder.headerLayout = convertView.findViewById(R.id.music_list_item_artist_layout);
			holder.titleText = (TextView)convertView.findViewById(R.id.music_list_item_header_txt);
			holder.musicLayout = convertView.findViewById(R.id.music_list_item_music_layout);
			holder.itemLayout = convertView.findViewById(R.id.music_list_item_layout);
			holder.albumArt = (UrlImageView) convertView.findViewById(R.id.music_list_item_aa);
			holder.albumArt.setOptions(displayOptions);
			holder.titleView = (TextView) convertView.findViewById(R.id.music_list_item_title);
			holder.artistView = (TextView) convertView.findViewById(R.id.music_list_item_artist);
			holder.eqLayout = convertView.findViewById(R.id.music_list_item_eq_layout);
			holder.bindEqBars(convertView);
			holder.menuView = convertView.findViewById(R.id.music_list_item_menu);
			holder.menuView.setVisibility(View.GONE);
			
			holder.editCheck = convertView.findViewById(R.id.nowplaying_list_item_edit_check);
			holder.editHandle = convertView.findViewById(R.id.nowplaying_list_item_edit_handle);
			
			holder.editCheck.setVisibility(View.VISIBLE);
			holder.editHandle.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}
		
		ArtistDetailItemHolder holder;
		holder = (ArtistDetailItemHolder)convertView.getTag();
		Music music = getMusic(position);
		
		// Non-header rows show the track part; headers show only the album text.
		if ( !music.id.startsWith("--") ) {			
			holder.headerLayout.setVisibility(View.GONE);
			holder.musicLayout.setVisibility(View.VISIBLE);
			
			// The image is reloaded only when the path differs from the one remembered on the
			// view, so a recycled row showing the same track again keeps its art without a reload.
			if ( !music.path.equals(holder.albumArt.getTag()) ) {
				holder.albumArt.setTag(music.path);
				holder.albumArt.setImage(music.path);
			}
			
			int[] eqValues = music.getEqValue();
			holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
			holder.artistView.setText(music.artist);
			
			// Tracks without EQ values hide the level bars.
			if ( eqValues != null ) {
				holder.eqLayout.setVisibility(View.VISIBLE);
				holder.setLevels(eqValues);
			} else {
				holder.eqLayout.setVisibility(View.GONE);				
			}
			
			// Selection lives in the activity, so each bind re-reads it and the checkboxes stay
			// correct after filtering.
			holder.editCheck.setSelected(activity.isSelected(music));
			
		} else {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.musicLayout.setVisibility(View.GONE);

			holder.titleText.setText(music.album);
		}
		
		return convertView;
	}	
	
}
