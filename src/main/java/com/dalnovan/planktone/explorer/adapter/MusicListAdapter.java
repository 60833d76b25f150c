/*
 * Holds a song list whose rows show artwork, title, artist, a menu button and equalizer bars.
 * setMusicList copies the songs, writes a search tag of title and artist onto each, and shows all
 * of them. filterMusic rebuilds the visible list from those tags. getMusic, getItem, getView and
 * the menu button's position tag index the visible list, while getMusicList returns the full list.
 * Rows are recycled through a ViewHolder stored in the view's tag.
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
import com.dalnovan.player.orm.Music;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for the explorer's song lists. It supports search filtering and shows an equalizer
 * indicator per row.
 */
public class MusicListAdapter extends WeakViewAdapter {
    private List<Music> musicList = new ArrayList<>();
    /**
     * Visible subset of musicList in the original order, sharing the same Music objects.
     */
    private List<Music> filteredMusic = new ArrayList<>();
    private Map<String, Music> musicById = new HashMap<>();
    private DisplayImageOptions imageOptions;
    /**
     * Attached once per inflated row to the menu button. That button's tag carries the row's
     * filtered position.
     */
    private View.OnClickListener clickListener;
    private Context context;

    public MusicListAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // One options object per adapter, shared by every row. Empty or failing art paths show the
        // small default image.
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
        // Returns the full, unfiltered list object itself. While a filter is active, a row
        // position does not index it; use getMusic for positions.
        return musicList;
    }

    public void filterMusic(String query)
    {
        // A null query throws here. Tags and query share one cleaning step, so the comparison sees
        // lowercase digits, ASCII letters, spaces and the listed ranges only.
        query = query.toLowerCase(Locale.getDefault());
        query = query.trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

        filteredMusic.clear();

        if (query.length() == 0) {
            filteredMusic.addAll(musicList);
        } else {
            for (Music music : musicList) {
                // A space anywhere in the cleaned query switches to substring matching. For
                // example, "hey !" is trimmed, then cleaned to "hey ", and matches any tag
                // containing "hey ".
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
            // Tags are written onto the caller's Music objects. The album is not included, so
            // album words do not match here.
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

        // Recycled views are assumed to carry a ViewHolder tag, because only a null convertView
        // triggers inflation.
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
            holder.bindEqBars(convertView);
            holder.menuView = convertView.findViewById(R.id.music_list_item_menu);
            holder.editCheck = convertView.findViewById(R.id.nowplaying_list_item_edit_check);
            holder.editHandle = convertView.findViewById(R.id.nowplaying_list_item_edit_handle);
            holder.menuView.setOnClickListener(clickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Music music = getMusic(position);

        // Rewritten on every bind so that a recycled menu button reports its current position.
        holder.menuView.setTag(position);

        // The artwork's tag records the loaded path, so a recycled row already showing this song
        // makes no new image request.
        if(!music.path.equals(holder.albumArt.getTag())) {
            holder.albumArt.setTag(music.path);
            holder.albumArt.setImage(music.path);
        }

        int[] eqValues = music.getEqValue();

        holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
        holder.artistView.setText(music.artist);

        // The indicator is shown only when the song has equalizer values, and hidden otherwise, so
        // recycled rows never keep stale bars.
        if(eqValues != null) {
            holder.eqLayout.setVisibility(View.VISIBLE);
            holder.setLevels(eqValues);
        } else {
            holder.eqLayout.setVisibility(View.GONE);
        }

        return convertView;
    }
}
