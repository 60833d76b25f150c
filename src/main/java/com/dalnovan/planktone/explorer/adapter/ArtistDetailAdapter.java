/*
 * Shows an artist's entries as a searchable list in which some entries are header rows rather than
 * songs. setMusicList copies the list, builds a search tag on each entry from title, artist and
 * album, and shows everything. filterMusic narrows the visible list with a prefix or substring
 * match. getMusic, getItem, getView and the menu button's position tag all index that visible
 * list. getMusicList instead returns the real songs from the full, unfiltered list. Each bind
 * switches a recycled row between its header layout and its song layout.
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
import com.dalnovan.planktone.explorer.holders.ArtistDetailItemHolder;
import com.dalnovan.player.orm.Music;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtistDetailAdapter extends WeakViewAdapter {
    private List<Music> musicList = new ArrayList<>();
    /**
     * Visible subset of musicList in the original order. Header rows are filtered like songs, so a
     * header stays only when its own tag matches the query.
     */
    private List<Music> filteredMusic = new ArrayList<>();
    private DisplayImageOptions imageOptions;
    /**
     * Attached to every row's menu button. The button's tag holds that row's position in the
     * filtered list at bind time.
     */
    private View.OnClickListener clickListener;
    private Context context;

    public ArtistDetailAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // One options object per adapter, shared by all rows. Missing or failing art shows the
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
        // A new list is built on every call, so changing it does not touch the adapter. Filtering
        // has no effect on the result, because it reads musicList.
        List<Music> songList = new ArrayList<>();

        // Entries whose id starts with "--" are section header rows, not songs
        for(Music music : musicList) {
            if(!music.id.startsWith("--")) {
                songList.add(music);
            }
        }

        return songList;
    }

    public void filterMusic(String query)
    {
        // A null query throws here. Both query and tags are cleaned the same way before comparing.
        // An empty result after cleaning restores the whole list, headers included.
        query = query.toLowerCase(Locale.getDefault());
        query = query.trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

        filteredMusic.clear();

        if (query.length() == 0) {
            filteredMusic.addAll(musicList);
        } else {
            for (Music music : musicList) {
                // A trailing punctuation mark can leave a space behind: "love !" is trimmed first,
                // then cleaned to "love ", which takes this substring branch instead of the
                // word-prefix branch.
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
        // Clearing first makes each call replace the previous contents rather than append to them.
        musicList.clear();
        filteredMusic.clear();

        musicList.addAll(list);

        for(Music music : musicList) {
            // The album is the final word, so a one-word query can prefix-match it. The tag is
            // stored on the caller's objects.
            music.tagForList = music.title + " " + music.artist + " " + music.album;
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
        ArtistDetailItemHolder holder;

        // Only a null convertView triggers inflation. Any recycled view is assumed to carry the
        // ArtistDetailItemHolder set in this branch.
        if (convertView == null) {
            if(context == null)
                context = parent.getContext().getApplicationContext();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_explorer_artist_detail_item, null, false);

            holder = new ArtistDetailItemHolder(parent.getContext());
            holder.headerLayout = convertView.findViewById(R.id.music_list_item_artist_layout);
            holder.titleText = (TextView) convertView.findViewById(R.id.music_list_item_header_txt);
            holder.musicLayout = convertView.findViewById(R.id.music_list_item_music_layout);
            holder.itemLayout = convertView.findViewById(R.id.music_list_item_layout);
            holder.albumArt = (UrlImageView) convertView.findViewById(R.id.music_list_item_aa);
            holder.albumArt.setOptions(imageOptions);
            holder.titleView = (TextView) convertView.findViewById(R.id.music_list_item_title);
            holder.artistView = (TextView) convertView.findViewById(R.id.music_list_item_artist);
            holder.eqLayout = convertView.findViewById(R.id.music_list_item_eq_layout);
            holder.bindEqBars(convertView);
            holder.menuView = convertView.findViewById(R.id.music_list_item_menu);
            holder.editCheck = convertView.findViewById(R.id.nowplaying_list_item_edit_check);
            holder.editHandle = convertView.findViewById(R.id.nowplaying_list_item_edit_handle);
            // The listener is attached once, at inflation. Recycled rows keep it and only their
            // position tag changes.
            holder.menuView.setOnClickListener(clickListener);

            convertView.setTag(holder);
        } else {
            holder = (ArtistDetailItemHolder) convertView.getTag();
        }

        Music music = getMusic(position);

        // Set on every bind, because a recycled row may last have shown another position.
        holder.menuView.setTag(position);

        // Each branch sets the visibility of both layouts, so a row recycled from a header becomes
        // a song row, or the reverse, with no leftover state.
        if(!music.id.startsWith("--")) {
            holder.headerLayout.setVisibility(View.GONE);
            holder.musicLayout.setVisibility(View.VISIBLE);

            // Skips reloading when the recycled artwork view already holds this path. music.path
            // must be non-null for song rows.
            if(!music.path.equals(holder.albumArt.getTag())) {
                holder.albumArt.setTag(music.path);
                holder.albumArt.setImage(music.path);
            }

            int[] eqValues = music.getEqValue();

            holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
            holder.artistView.setText(music.artist);

            // Songs with no equalizer values hide the indicator. Otherwise the bars are set from
            // the array.
            if(eqValues != null) {
                holder.eqLayout.setVisibility(View.VISIBLE);
                holder.setLevels(eqValues);
            } else {
                holder.eqLayout.setVisibility(View.GONE);
            }
        } else {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.musicLayout.setVisibility(View.GONE);
            // A header row's text comes from its album field.
            holder.titleText.setText(music.album);
        }

        return convertView;
    }
}
