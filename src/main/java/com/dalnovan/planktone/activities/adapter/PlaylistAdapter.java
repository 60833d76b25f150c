/*
 * Lists playlists by name and song count and narrows them with a text search. setPlaylists stores
 * the full list, writes a lowercase search key (tagForList) onto each playlist and shows them all.
 * filter rebuilds the visible subset from those keys, so it finds nothing until setPlaylists has
 * run. Counts, items, ids and rows all come from the visible subset.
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
import com.dalnovan.planktone.explorer.holders.GroupItemHolder;
import com.dalnovan.player.orm.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaylistAdapter extends WeakViewAdapter {

	private List<Playlist> allPlaylists = new ArrayList<Playlist>();
	private List<Playlist> filteredPlaylists = new ArrayList<Playlist>();

	public PlaylistAdapter() {

	}
	
	public Playlist getPlaylist(int position) {
		return filteredPlaylists.get(position);
	}

	public void filter(String text) {
		text = text.toLowerCase(Locale.getDefault()).trim();
		// Uses the same character filter that setPlaylists applies to the keys, keeping digits,
		// ASCII letters, spaces and the listed Unicode ranges, so query and key compare like with
		// like; trim runs again because removed characters can leave spaces at the ends.
		text = text.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\uD7A3A-Za-z ]", "").trim();
		
		filteredPlaylists.clear();
		if(text.length() == 0) {
			filteredPlaylists.addAll(allPlaylists);
		} else {
			for(Playlist playlist : allPlaylists) {
				// A query with an inner space is matched as a substring of the whole key; a single
				// word must start one of the key's space-separated words. For the key "my road
				// trip", "ro" matches, "oad" does not, and "road t" matches.
				if(text.indexOf(" ")>=0) {
					if (playlist.tagForList.contains(text)) {
						filteredPlaylists.add(playlist);
					}
				} else {
					for(String tag : playlist.tagForList.split(" ")) {
						if(tag.startsWith(text)) {
							filteredPlaylists.add(playlist);
							break;
						}
					}
				}
			}
		}

		this.notifyDataSetChanged();
	}

	public void setPlaylists(List<Playlist> playlists) {
		allPlaylists.clear();
		filteredPlaylists.clear();
		allPlaylists.addAll(playlists);
		for (Playlist playlist : allPlaylists) {
			// The key is written onto the given Playlist objects themselves; unlike the query in
			// filter, it is not trimmed.
			playlist.tagForList = playlist.playlist.toLowerCase(Locale.getDefault());
			playlist.tagForList = playlist.tagForList.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\uD7A3A-Za-z ]", "");
		}
		
		filteredPlaylists.addAll(allPlaylists);
		this.notifyDataSetChanged();
	}

	// Adapter
	@Override
	public int getCount() {
		return filteredPlaylists.size();
	}

	@Override
	public Object getItem(int position) {		
		return getPlaylist(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the playlist's own id, so an id stays with its playlist when filtering shifts
		// positions.
		return filteredPlaylists.get(position).playlistId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItemHolder holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (GroupItemHolder)convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_explorer_playlist_item, null, false);

			holder = new GroupItemHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.explore_list_item_ico);
			holder.editIcon = convertView.findViewById(R.id.explorer_playlist_edit_ico);
			holder.editIcon.setVisibility(View.GONE);
			holder.title = (TextView) convertView.findViewById(R.id.explore_list_item_txt);
			holder.songCount = (TextView) convertView.findViewById(R.id.explore_list_item_song_cnt);

			convertView.setTag(holder);
		}

		Playlist playlist = getPlaylist(position);
		holder.title.setText(SpanUtils.buildSizedText(playlist.playlist, 1.32f));
		holder.songCount.setText(String.valueOf(playlist.songCnt));
		return convertView;
	}

}
