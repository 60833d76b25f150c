/*
 * Lists genres with their song counts, searchable by genre name. setGenreList copies the input,
 * gives each genre a cleaned lowercase tag and shows all of them. filter rebuilds the visible list
 * from that copy, and getGenre and getView index the visible list.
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
import com.dalnovan.planktone.explorer.holders.GroupItemHolder;
import com.dalnovan.player.orm.Genre;
import com.dalnovan.player.orm.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenreAdapter extends WeakViewAdapter {
	
	private List<Genre> allGenres = new ArrayList<Genre>();
	
	private List<Genre> filteredGenres = new ArrayList<Genre>();
	
	public GenreAdapter() {}	

	public Genre getGenre(int position){
		return filteredGenres.get(position);
	}
	
	/**
	 * Returns null on every call.
	 */
	public List<Music> getMusicList() {
		return null;
	}	
	
	public void filter(String charText){
		// Uses the same cleanup as the tags: lowercase, trimmed, keeping only digits, ASCII
		// letters, spaces and Hangul. An empty result restores every genre.
		charText = charText.toLowerCase(Locale.getDefault()).trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
		
		filteredGenres.clear();
		if(charText.length() == 0){
			
			filteredGenres.addAll(allGenres);
			
		}else{
			
			for(Genre item : allGenres){
				
				// A query with an inner space is matched as a substring; a single word must prefix
				// one word of the tag. So "hop" matches "hip hop", but "ip" does not.
				if ( charText.indexOf(" ") >= 0 ) {
					if ( item.tagForList.contains(charText) ) {
						filteredGenres.add(item);
					}
				} else {
					String[] tokens = item.tagForList.split(" ");
					for ( String token : tokens ) {
						if ( token.startsWith(charText) ) {
							filteredGenres.add(item);
							break;
						}
					}
				}
				
			}
		}
		notifyDataSetChanged();		
		return;
	}	
	
	public void setGenreList(List<Genre> genreList){
		allGenres.clear();
		filteredGenres.clear();
				
		allGenres.addAll(genreList);
		for ( Genre g : allGenres ) {
			// The tag is the genre name alone.
			g.tagForList = g.genre;
			g.tagForList = g.tagForList.toLowerCase(Locale.getDefault()).replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
			
		}
		filteredGenres.addAll(allGenres);
				
		notifyDataSetChanged();
		
		return;
	}	
	
	@Override
	public int getCount(){
		return filteredGenres.size();
	}
	
	@Override
	public Object getItem(int position){
		return getGenre(position);
	}
	
	@Override
	public long getItemId(int position){
		// Ids are positions in the filtered list and shift when the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		GroupItemHolder holder;
		// Only views that already carry a holder are reused; anything else gets a newly inflated
		// row.
		if(convertView==null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			
			convertView = inflater.inflate(R.layout.pt_explorer_genre_item, null, false);
			holder = new GroupItemHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.explore_list_item_ico);			
			holder.title = (TextView) convertView.findViewById(R.id.explore_list_item_txt);
			holder.songCount = (TextView) convertView.findViewById(R.id.explore_list_item_song_cnt);

			convertView.setTag(holder);
		} else {
			holder=(GroupItemHolder) convertView.getTag();
		}
		
		Genre genre = getGenre(position);

		holder.title.setText(SpanUtils.buildSizedText(genre.genre, 1.32f));
		// The song count is shown as plain number text.
		holder.songCount.setText(String.valueOf(genre.songCnt));

		return(convertView);
	}	
	
}
