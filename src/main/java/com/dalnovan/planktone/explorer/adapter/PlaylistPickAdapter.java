/*
 * Lists playlists so one can be picked, with search filtering and no edit action. setPlaylists
 * copies the given playlists, writes a lowercase, stripped name tag onto each and shows all of
 * them. filter rebuilds the shown rows from the full list, matching by substring when the query
 * has a space and by word prefix otherwise. Rows recycle a GroupItemHolder kept in the view's tag.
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
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaylistPickAdapter extends WeakViewAdapter {

    private List<Playlist> playlists = new ArrayList<Playlist>();
    /**
     * Playlists currently shown; getPlaylist and getItem positions index into this list.
     */
    private List<Playlist> filteredPlaylists = new ArrayList<Playlist>();

    public Playlist getPlaylist(int pos) {
        return filteredPlaylists.get(pos);
    }

    public List<Music> getMusics() {
        return null;
    }

    /**
     * For the tag "my mix", the query "mi" matches because the word "mix" starts with it. "y m"
     * contains a space, so it matches as a substring. "ix" matches neither way. A query that
     * strips to nothing shows every playlist.
     */
    public void filter(String query) {
        String newQuery = query.toLowerCase(Locale.getDefault()).trim();
        // keep only digits, Hangul, Latin letters and spaces
        newQuery = newQuery.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        filteredPlaylists.clear();

        if (newQuery.length() == 0) {
            filteredPlaylists.addAll(playlists);
        } else {
            for (Playlist p : playlists) {
                if (newQuery.indexOf(" ") >= 0) {

                    if (p.tagForList.contains(newQuery)) {
                        filteredPlaylists.add(p);
                    }

                } else {

                    String[] names = p.tagForList.split(" ");
                    for (String name : names) {
                        if (name.startsWith(newQuery)) {
                            filteredPlaylists.add(p);
                            break;
                        }
                    }

                }
            }
        }

        notifyDataSetChanged();
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists.clear();
        this.filteredPlaylists.clear();

        this.playlists.addAll(playlists);

        for (Playlist p : this.playlists) {
            // The tag comes from the name alone and is stored on the given Playlist objects.
            p.tagForList = p.playlist.toLowerCase(Locale.getDefault()).replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        }

        filteredPlaylists.addAll(this.playlists);

        notifyDataSetChanged();
    }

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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GroupItemHolder wrapper;

        // A recycled view with no holder in its tag is inflated afresh.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_explorer_playlist_item, null, false);
            wrapper = new GroupItemHolder();
            wrapper.image = (ImageView) view.findViewById(R.id.explore_list_item_ico);
            wrapper.image.setImageResource(R.drawable.drawable_genre);
            wrapper.title = (TextView) view.findViewById(R.id.explore_list_item_txt);
            wrapper.editIcon = view.findViewById(R.id.explorer_playlist_edit_ico);
            // Hidden once at inflation, and nothing here shows it again, so recycled rows keep it
            // hidden.
            wrapper.editIcon.setVisibility(View.GONE);
            wrapper.songCount = (TextView) view.findViewById(R.id.explore_list_item_song_cnt);
            view.setTag(wrapper);
        } else {
            wrapper = (GroupItemHolder) view.getTag();
        }

        Playlist playlist = getPlaylist(position);
        wrapper.title.setText(SpanUtils.buildSizedText(playlist.playlist, 1.32f));
        wrapper.songCount.setText(String.valueOf(playlist.songCnt));

        // The hidden icon is still tagged with the row's playlist on every bind.
        wrapper.editIcon.setTag(playlist);

        return view;
    }
}
