/*
 * Shows a searchable song list in which each row shows a selection check mark instead of a menu
 * button or equalizer bars. setMusicList copies the songs, tags each one with its title and
 * artist, and shows all of them. filterMusic narrows the visible list. Whether a row is checked is
 * asked of the owning PTExplorerAddActivity on every bind, so the adapter keeps no selection state
 * of its own. getMusicList hands out the visible list itself.
 */
package com.dalnovan.planktone.explorer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExplorerAddMusicAdapter extends WeakViewAdapter {
    private List<Music> musicList = new ArrayList<>();
    /**
     * Visible subset of musicList, in the same order. getMusic, getItem and getView index this
     * list.
     */
    private List<Music> filteredMusic = new ArrayList<>();
    private Map<String, Music> musicById = new HashMap<>();
    private DisplayImageOptions imageOptions;
    /**
     * Source of each row's checked state. It is queried in getView only.
     */
    private PTExplorerAddActivity activity;
    private Context context;

    public ExplorerAddMusicAdapter(PTExplorerAddActivity activity) {
        this.activity = activity;
        this.imageOptions = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderConfigs.buildDisplayOptions())
                .showImageForEmptyUri(R.drawable.default_aa_small)
                .showImageOnFail(R.drawable.default_aa_small)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public Music getMusic(int position) {
        return filteredMusic.get(position);
    }

    public List<Music> getMusicList() {
        // Returns the adapter's own list object, not a copy, so a caller sees later filterMusic
        // and setMusicList changes in it.
        return filteredMusic;
    }

    public void filterMusic(String query)
    {
        // A null query throws here. The query is cleaned the same way as the tags, and an empty
        // cleaned query restores every song.
        query = query.toLowerCase(Locale.getDefault());
        query = query.trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

        filteredMusic.clear();

        if (query.length() == 0) {
            filteredMusic.addAll(musicList);
        } else {
            for (Music music : musicList) {
                // With tag "yesterday the beatles": "yes" and "beat" match by word prefix, "day"
                // does not, and "day the" matches as a substring.
                if (query.indexOf(" ") >= 0) {
                    if (music.tagForList.contains(query)) {
                        filteredMusic.add(music);
                    }
                } else {
                    String[] tags = music.tagForList.split(" ");

                    for (String tag : tags) {
                        if (tag.startsWith(query)) {
                            filteredMusic.add(music);
                            break;
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setMusicList(List<Music> list) {
        musicList.clear();
        filteredMusic.clear();
        musicById.clear();

        musicList.addAll(list);

        for(Music music : musicList) {
            // Only title and artist go into the tag, so album words never match in this list. A
            // null title or artist becomes the word "null".
            music.tagForList = music.title + " " + music.artist;
            music.tagForList = music.tagForList.toLowerCase(Locale.getDefault());
            music.tagForList = music.tagForList.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        }

        filteredMusic.addAll(musicList);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredMusic.size();
    }

    @Override
    public Object getItem(int position) {
        return getMusic(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a null convertView is inflated. A recycled view is assumed to hold a ViewHolder tag
        // from this branch.
        if (convertView == null) {
            if(context == null)
                context = parent.getContext().getApplicationContext();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_nowplaying_music_list_item, null, false);

            holder = new ViewHolder(parent.getContext());
            holder.albumArt = (UrlImageView) convertView.findViewById(R.id.music_list_item_aa);
            holder.albumArt.setOptions(imageOptions);
            holder.titleView = (TextView) convertView.findViewById(R.id.music_list_item_title);
            holder.artistView = (TextView) convertView.findViewById(R.id.music_list_item_artist);
            holder.eqLayout = convertView.findViewById(R.id.music_list_item_eq_layout);
            // These visibilities are set only at inflation and never changed by binding, so every
            // row keeps the check mark and hides the equalizer, menu and drag handle.
            holder.eqLayout.setVisibility(View.GONE);
            holder.menuView = convertView.findViewById(R.id.music_list_item_menu);
            holder.menuView.setVisibility(View.GONE);
            holder.editCheck = convertView.findViewById(R.id.nowplaying_list_item_edit_check);
            holder.editCheck.setVisibility(View.VISIBLE);
            holder.editHandle = convertView.findViewById(R.id.nowplaying_list_item_edit_handle);
            holder.editHandle.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Music music = getMusic(position);
        // Refreshed on every bind even though the menu button stays hidden.
        holder.menuView.setTag(position);

        // A recycled row already showing this path skips reloading its art. music.path must be
        // non-null.
        if(!music.path.equals(holder.albumArt.getTag())) {
            holder.albumArt.setTag(music.path);
            holder.albumArt.setImage(music.path);
        }

        holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
        holder.artistView.setText(music.artist);
        // The check mark reflects the activity's answer at bind time, so a row updates only when
        // it is bound again.
        holder.editCheck.setSelected(activity.isSelected(music));

        return convertView;
    }
}
