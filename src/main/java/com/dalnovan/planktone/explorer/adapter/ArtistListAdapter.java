/*
 * Shows a searchable list of artist names with song counts. setArtists copies the given artists,
 * stores a lowercase, character-stripped copy of each artist's name as its search tag, and makes
 * all of them visible. filterArtists narrows the visible list by those tags. Position-based
 * methods and getView read the visible list, and rows are recycled through a GroupItemHolder kept
 * in the view's tag.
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
import com.dalnovan.player.orm.Artist;
import com.dalnovan.player.orm.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtistListAdapter extends WeakViewAdapter {
    private List<Artist> artists = new ArrayList<>();
    /**
     * Visible subset of artists in the original order. It shares the same Artist objects.
     */
    private List<Artist> filteredArtists = new ArrayList<>();

    public Artist getArtist(int position) {
        return filteredArtists.get(position);
    }

    public List<Music> getMusicList() {
        return null;
    }

    public void filterArtists(String query) {
        // A null query throws here. Cleaning matches the tag cleaning, so punctuation typed in the
        // query is simply dropped.
        query = query.toLowerCase(Locale.getDefault());
        query = query.trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

        filteredArtists.clear();

        if (query.length() == 0) {
            filteredArtists.addAll(artists);
        } else {
            for (Artist artist : artists) {
                // With tag "the beatles": "bea" matches the start of "beatles", "eat" does not,
                // and "e b" matches as a substring because it contains a space.
                if (query.indexOf(" ") >= 0) {
                    if (artist.tagForList.contains(query)) {
                        filteredArtists.add(artist);
                    }
                } else {
                    String[] tags = artist.tagForList.split(" ");

                    for (String tag : tags) {
                        if (tag.startsWith(query)) {
                            filteredArtists.add(artist);
                            break;
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setArtists(List<Artist> artistList)
    {
        artists.clear();
        filteredArtists.clear();

        artists.addAll(artistList);

        for (Artist artist : artists) {
            // The tag is the artist name alone, so a null name throws on the next line. The tag is
            // written onto the caller's objects.
            artist.tagForList = artist.artist;
            artist.tagForList = artist.tagForList.toLowerCase(Locale.getDefault());
            artist.tagForList = artist.tagForList.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        }

        filteredArtists.addAll(artists);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredArtists.size();
    }

    @Override
    public Object getItem(int position) {
        return getArtist(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow filtered positions, not artists.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupItemHolder holder;

        // Views with no holder tag are replaced by a newly inflated row.
        if (convertView != null && convertView.getTag() != null) {
            holder = (GroupItemHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_explorer_artist_item, null, false);

            holder = new GroupItemHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.explore_list_item_ico);
            // The icon is hidden once, at inflation. Binding never shows it again.
            holder.image.setVisibility(View.GONE);
            holder.title = (TextView) convertView.findViewById(R.id.explore_list_item_txt);
            holder.songCount = (TextView) convertView.findViewById(R.id.explore_list_item_song_cnt);

            convertView.setTag(holder);
        }

        Artist artist = getArtist(position);
        holder.title.setText(SpanUtils.buildSizedText(artist.artist, 1.32f));
        holder.songCount.setText(String.valueOf(artist.songCnt));

        return convertView;
    }
}
