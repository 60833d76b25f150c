/*
 * Lists songs for a picker screen and narrows them as the user types a search. setMusics copies
 * the given songs, writes a lowercase, stripped "title artist" search tag onto each Music object
 * and shows all of them. filter then rebuilds the shown list from the full one using those tags,
 * so setMusics must come first. Rows are recycled through a ViewHolder kept in the view's tag, and
 * each row's check mark mirrors whether the owning activity reports that song as selected.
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
import java.util.List;
import java.util.Locale;

public class MusicPickAdapter extends WeakViewAdapter {

    private Context context;
    /**
     * Asked on every bind whether a song is picked, so the check state comes from the activity
     * rather than from this adapter.
     */
    private PTExplorerAddActivity activity;

    /**
     * Full song list as last given to setMusics; filter always starts from this one.
     */
    private List<Music> musics = new ArrayList<Music>();
    /**
     * Songs currently shown; positions passed to getMusic, getItem and getView index into this
     * list, not into musics.
     */
    private List<Music> filteredMusics = new ArrayList<Music>();

    private DisplayImageOptions displayOptions;


    public MusicPickAdapter(PTExplorerAddActivity activity) {
        this.activity = activity;

        // Album art falls back to a small default drawable when the path is empty or loading
        // fails, is cached in memory and on disk, and is decoded as RGB_565 with power-of-two
        // downsampling to keep bitmaps small.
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


    public Music getMusic(int position) {
        return filteredMusics.get(position);
    }

    public List<Music> getFilteredMusics() {
        return filteredMusics;
    }

    public void filter(String query) {

        // The query is trimmed before characters are stripped, so "a !" becomes "a " and still
        // counts as containing a space; a null query throws here.
        String newQuery = query.toLowerCase(Locale.getDefault()).trim();
        // keep only digits, Hangul, Latin letters and spaces
        newQuery = newQuery.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        filteredMusics.clear();

        // A query that strips down to nothing, such as "!!", shows every song.
        if (newQuery.length() == 0) {
            filteredMusics.addAll(this.musics);
        } else {

            for (Music music : musics) {

                // With a space in the query, the whole tag must contain it as one substring, so
                // "the bea" matches the tag "yesterday the beatles". Without a space, some word of
                // the tag must start with it, so "bea" matches but "eat" does not.
                if (newQuery.indexOf(" ") >= 0) {

                    if (music.tagForList.contains(newQuery)) {
                        filteredMusics.add(music);
                    }

                } else {

                    String[] names = music.tagForList.split(" ");
                    for (String name : names) {
                        if (name.startsWith(newQuery)) {
                            filteredMusics.add(music);
                            // Stop at the first matching word so a song is added only once.
                            break;
                        }
                    }

                }
            }

        }

        notifyDataSetChanged();

    }

    /**
     * Tags are written onto the passed Music objects themselves, so anything else holding those
     * objects sees the new tagForList.
     */
    public void setMusics(List<Music> musics) {
        this.musics.clear();
        this.filteredMusics.clear();

        this.musics.addAll(musics);

        for (Music music : this.musics) {
            // Title and artist share one tag, so a query can hit either; both this and filter
            // lowercase with the default locale, keeping tag and query comparable.
            music.tagForList = music.title + " " + music.artist;
            music.tagForList = music.tagForList.toLowerCase(Locale.getDefault())
                .replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        }

        // Any earlier filter is dropped and every song is shown again.
        this.filteredMusics.addAll(this.musics);

        notifyDataSetChanged();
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
        // The id is the row position, so after filter changes the list the same id refers to a
        // different song.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A row is built and given its holder only when none is recycled. The menu, EQ bars and
        // drag handle are hidden and the check shown once here, and nothing below changes them.
        if (view == null) {
            if (this.context == null) {
                this.context = parent.getContext().getApplicationContext();
            }

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_nowplaying_music_list_item, null , false);
            holder = new ViewHolder(parent.getContext());
            holder.albumArt = (UrlImageView) view.findViewById(R.id.music_list_item_aa);
            holder.albumArt.setOptions(this.displayOptions);
            holder.titleView = (TextView) view.findViewById(R.id.music_list_item_title);
            holder.artistView = (TextView) view.findViewById(R.id.music_list_item_artist);
            holder.eqLayout = view.findViewById(R.id.music_list_item_eq_layout);
            holder.eqLayout.setVisibility(View.GONE);
            holder.menuView = view.findViewById(R.id.music_list_item_menu);
            holder.menuView.setVisibility(View.GONE);
            holder.editCheck = view.findViewById(R.id.nowplaying_list_item_edit_check);
            holder.editCheck.setVisibility(View.VISIBLE);
            holder.editHandle = view.findViewById(R.id.nowplaying_list_item_edit_handle);
            holder.editHandle.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Music music = getMusic(position);
        holder.menuView.setTag(music);
        // Art is reloaded only when the path last loaded into this row differs, so rebinding the
        // same song does not restart the load.
        if (!music.path.equals(holder.albumArt.getTag())) {
            holder.albumArt.setTag(music.path);
            holder.albumArt.setImage(music.path);
        }

        holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
        holder.artistView.setText(music.artist);

        holder.editCheck.setSelected(this.activity.isSelected(music));

        return view;
    }
}
