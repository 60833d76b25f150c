/*
 * Backs a checkbox list of songs for picking tracks, searchable by title or artist. setMusicList
 * copies the input, builds a cleaned lowercase tag for each song and shows all of them, and filter
 * rebuilds the visible list from that copy. Rows always show the checkbox, with the menu, EQ bars
 * and drag handle hidden. The checked state is asked of the owning activity on every bind, so the
 * selection survives filtering.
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
import com.dalnovan.planktone.explorer.PTExplorerAddActivity;
import com.dalnovan.player.orm.Music;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicSelectAdapter extends WeakViewAdapter {
	
	private Context context;
	
	private DisplayImageOptions displayOptions;
		
	private List<Music> allMusic = new ArrayList<Music>();
	
	private List<Music> filteredMusic = new ArrayList<Music>();
	
	
	private PTExplorerAddActivity activity = null;
	public MusicSelectAdapter(PTExplorerAddActivity activity) {
		this.activity = activity;
		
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
	 * Returns the visible list itself, not a copy. A later filter or setMusicList call clears and
	 * refills the same list the caller holds.
	 */
	public List<Music> getMusicList() {
		return this.filteredMusic;
	}
	
	
	public void filter(String charText){
		// Lowercased, trimmed and stripped down to digits, ASCII letters, spaces and Hangul, as
		// the tags are. An empty result shows every song.
		charText = charText.toLowerCase(Locale.getDefault()).trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
		
		filteredMusic.clear();
		if(charText.length() == 0){
			
			filteredMusic.addAll(allMusic);
			
		}else{
			
			for(Music item : allMusic){
				
				// With an inner space, the query must be a substring of "title artist"; a single
				// word must prefix one word of it. For "let it be the beatles", "bea" and "it be"
				// match, but "eat" does not.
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
			// Tags hold title and artist only; album is not searched here.
			m.tagForList = m.title + " " + m.artist;
			m.tagForList = m.tagForList.toLowerCase(Locale.getDefault()).replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
			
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Each row is set up once per recycled view with the pick-only layout: EQ bars, menu and
		// drag handle hidden, checkbox shown.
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
			holder.eqLayout.setVisibility(View.GONE);
			
			holder.menuView = convertView.findViewById(R.id.music_list_item_menu);
			holder.menuView.setVisibility(View.GONE);
			
			holder.editCheck = convertView.findViewById(R.id.nowplaying_list_item_edit_check);
			holder.editCheck.setVisibility(View.VISIBLE);
			holder.editHandle = convertView.findViewById(R.id.nowplaying_list_item_edit_handle);
			holder.editHandle.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder;
		holder = (ViewHolder)convertView.getTag();
		Music music = getMusic(position);

		holder.menuView.setTag(music);	
		
		// Art is reloaded only when the path differs from the one remembered on the view, so a
		// recycled row showing the same track again skips the reload.
		if ( !music.path.equals(holder.albumArt.getTag()) ) {
			holder.albumArt.setTag(music.path);
			holder.albumArt.setImage(music.path);
		}
		
		holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
		holder.artistView.setText(music.artist);
			
		holder.editCheck.setVisibility(View.VISIBLE);
		
		// The activity holds the selection; the adapter only reflects it.
		holder.editCheck.setSelected(activity.isSelected(music));
		
		return convertView;
	}	
	
}
