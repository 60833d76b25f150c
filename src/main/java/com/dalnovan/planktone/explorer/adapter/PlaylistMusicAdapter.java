/*
 * Shows a playlist's songs with search filtering, reordering, removal and multi-select. musics
 * holds the playlist order and filteredMusics the rows on screen. removeMusic and moveMusic edit
 * musics and then call filter("") to rebuild the rows from it, which also drops any active search.
 * Selection lives in a map keyed by music id, so it survives those rebuilds, and getView reads it
 * together with editMode on every bind. Leaving edit mode empties the selection.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A playlist's songs, with an edit mode. In edit mode, rows show a check and a drag handle, and the
 * selection is kept by music id. Outside it, rows show the menu button and EQ bars.
 */
public class PlaylistMusicAdapter extends WeakViewAdapter {

    private Context appContext;

    /**
     * Attached to each row's menu button; each bind tags the button with that row's Music so the
     * listener can find the song.
     */
    private View.OnClickListener clickListener;
    private List<Music> musics = new ArrayList<Music>();
    private List<Music> filteredMusics = new ArrayList<Music>();

    private DisplayImageOptions displayOptions;

    private boolean editMode = false;
    /**
     * Keyed by id, so two Music objects with the same id count as one selected song.
     */
    private Map<String, Music> selectedMusics = new HashMap<String, Music>();

    public PlaylistMusicAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.displayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderConfigs.buildDisplayOptions())
                .showImageForEmptyUri(R.drawable.default_aa_small)
                .showImageOnFail(R.drawable.default_aa_small)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * position indexes the shown rows, so with a search active it toggles the song at that visible
     * row.
     */
    public void toggleSelection(int position) {
        Music music = getMusic(position);
        if (selectedMusics.containsKey(music.id)) {
            selectedMusics.remove(music.id);
        } else {
            selectedMusics.put(music.id, music);
        }

        notifyDataSetChanged();
    }

    public void removeMusic(Music music) {
        selectedMusics.remove(music.id);

        // Every entry whose id matches is removed, not only the passed object, so all copies of a
        // song in the playlist go.
        Iterator<Music> iterator = musics.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(music.id)) {
                iterator.remove();
            }
        }

        // Rebuilds the shown rows from musics; any search query in effect is dropped.
        filter("");
        notifyDataSetChanged();
    }

    /**
     * position is an index into the full list after the song has been taken out. Moving A to 2 in
     * [A, B, C] gives [B, C] and then [B, C, A]. An index above the shortened size throws.
     */
    public void moveMusic(Music music, int position) {
        musics.remove(music);
        musics.add(position, music);
        filter("");
        notifyDataSetChanged();
    }

    public void filter(String query) {
        String newQuery = query.toLowerCase(Locale.getDefault()).trim();
        // keep only digits, Hangul, Latin letters and spaces
        newQuery = newQuery.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        filteredMusics.clear();

        if (newQuery.length() == 0) {
            filteredMusics.addAll(musics);
        } else {
            for (Music music : musics) {
                if (newQuery.indexOf(" ") >= 0) {
                    if (music.tagForList.contains(newQuery)) {
                        filteredMusics.add(music);
                    }
                } else {
                    String[] names = music.tagForList.split(" ");
                    for (String name : names) {
                        if (name.startsWith(newQuery)) {
                            filteredMusics.add(music);
                            break;
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setMusics(List<Music> musics) {
        this.musics.clear();
        this.filteredMusics.clear();
        // Replacing the songs also clears the selection, since the old ids may no longer be
        // present.
        this.selectedMusics.clear();

        this.musics.addAll(musics);

        for (Music music : this.musics) {
            music.tagForList = music.title + " " + music.artist;
            music.tagForList = music.tagForList.toLowerCase(Locale.getDefault())
                    .replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        }
        filteredMusics.addAll(this.musics);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if (!editMode) {
            clearSelection();
        }

        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public Music getMusic(int position) {
        return filteredMusics.get(position);
    }

    public List<Music> getMusics() {
        return musics;
    }

    /**
     * Songs are taken in title order because getSelectedMusics sorts its copy. Each one is dropped
     * from both lists and from the map, and the returned list tells the caller what was removed.
     */
    public List<Music> removeSelected() {
        List<Music> deleting = new ArrayList<Music>();
        for (Music music : getSelectedMusics()) {
            musics.remove(music);
            filteredMusics.remove(music);
            selectedMusics.remove(music.id);

            deleting.add(music);

            // removes at most 101 entries per call
            if (deleting.size() > 100) {
                break;
            }
        }

        return deleting;
    }

    public void clearSelection() {
        selectedMusics.clear();
        notifyDataSetChanged();
    }

    /**
     * A new list is built on each call, so callers may change it without touching the selection.
     */
    public List<Music> getSelectedMusics() {
        List<Music> list = new ArrayList<Music>();
        list.addAll(selectedMusics.values());

        Collections.sort(list, new Music.TitleComparator());

        return list;
    }

    /**
     * Only the songs currently shown are selected, replacing any earlier selection; with a search
     * active, hidden songs stay unselected. With an empty playlist the selection is left as it
     * was. The return value is the resulting selection size.
     */
    public int selectAll() {
        if (musics.size() > 0) {
            selectedMusics.clear();
            for (Music music : filteredMusics) {
                selectedMusics.put(music.id, music);
            }
        }

        notifyDataSetChanged();

        return selectedMusics.size();
    }

    public int getSelectedCount() {
        return selectedMusics.size();
    }

    @Override
    public int getCount() {
        return filteredMusics.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // New rows start in the non-edit look. The binding below sets every visibility again,
        // because a recycled row may still show the other mode.
        if (view == null) {
            if (appContext == null) {
                appContext = parent.getContext().getApplicationContext();
            }

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_nowplaying_music_list_item, null , false);
            holder = new ViewHolder(parent.getContext());
            holder.albumArt = (UrlImageView) view.findViewById(R.id.music_list_item_aa);
            holder.albumArt.setOptions(displayOptions);
            holder.titleView = (TextView) view.findViewById(R.id.music_list_item_title);
            holder.artistView = (TextView) view.findViewById(R.id.music_list_item_artist);
            holder.eqLayout = view.findViewById(R.id.music_list_item_eq_layout);

            holder.bindEqBars(view);

            holder.eqLayout.setVisibility(View.VISIBLE);

            holder.menuView = view.findViewById(R.id.music_list_item_menu);
            holder.menuView.setVisibility(View.VISIBLE);
            holder.menuView.setOnClickListener(this.clickListener);

            holder.editCheck = view.findViewById(R.id.nowplaying_list_item_edit_check);
            holder.editCheck.setVisibility(View.GONE);
            holder.editHandle = view.findViewById(R.id.nowplaying_list_item_edit_handle);
            holder.editHandle.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Music music = getMusic(position);
        holder.menuView.setTag(music);
        // Art is reloaded only when the path last loaded into this row differs.
        if (!music.path.equals(holder.albumArt.getTag())) {
            holder.albumArt.setTag(music.path);
            holder.albumArt.setImage(music.path);
        }

        int[] eqValue = music.getEqValue();

        holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
        holder.artistView.setText(music.artist);

        // In edit mode the check mirrors the id lookup in the selection map. Outside it, EQ bars
        // appear only for songs whose getEqValue is non-null, and setLevels receives those values.
        if (editMode) {
            holder.editCheck.setVisibility(View.VISIBLE);
            holder.editHandle.setVisibility(View.VISIBLE);
            holder.eqLayout.setVisibility(View.GONE);
            holder.menuView.setVisibility(View.GONE);

            if(selectedMusics.containsKey(music.id)) {
                holder.editCheck.setSelected(true);
            } else {
                holder.editCheck.setSelected(false);
            }
        } else {
            holder.editCheck.setVisibility(View.GONE);
            holder.editHandle.setVisibility(View.GONE);
            holder.menuView.setVisibility(View.VISIBLE);

            if (eqValue != null) {
                holder.eqLayout.setVisibility(View.VISIBLE);
                holder.setLevels(eqValue);
            } else {
                holder.eqLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
