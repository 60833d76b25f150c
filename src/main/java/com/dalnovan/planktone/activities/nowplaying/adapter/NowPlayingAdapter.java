/*
 * Feeds the now-playing list one row per visible song, keeping each row's looked-up child views in
 * a ViewHolder stored as the row's tag so recycled rows skip the lookups. getView fetches the
 * Music for the position and reloads its album art only when needed. It then shows either the
 * normal controls (eq bars, menu button) or the selection controls (drag handle, check). The three
 * setters each store their flag and call notifyDataSetChanged, so every visible row is bound again
 * with the new state.
 */
package com.dalnovan.planktone.activities.nowplaying.adapter;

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
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.orm.Music;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Adapter for the now-playing list. Rows map one to one onto playlist.visibleMusic, so every
 * position is an index into that list.
 */
public class NowPlayingAdapter extends WeakViewAdapter {

    /**
     * Read here for visibleMusic and isSelected; the adapter itself never changes it.
     */
    private MusicPlaylist playlist;
    /**
     * While true, getView reloads album art on every bind, even when the row's path tag already
     * matches.
     */
    private boolean forceReload = false;
    private Context context;

    /**
     * Built once and shared by every row's album art: small default art for empty or failed loads,
     * memory and disk caching, and RGB_565 bitmaps subsampled by powers of two.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Compared by song id, so the highlight stays on the same song after the list is reordered;
     * null highlights no row.
     */
    private String selectedId;
    private boolean selectionMode;
    private View.OnClickListener clickListener;

    /**
     * The listener is attached to each row's menu button only when the row is first inflated, so
     * it is fixed for the adapter's lifetime.
     */
    public NowPlayingAdapter(MusicPlaylist playlist, View.OnClickListener clickListener) {
        this.playlist = playlist;

        imageOptions = new DisplayImageOptions.Builder().cloneFrom(ImageLoaderConfigs.buildDisplayOptions())
                .showImageForEmptyUri(R.drawable.default_aa_small)
                .showImageOnFail(R.drawable.default_aa_small)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        this.selectedId = null;
        this.selectionMode = false;

        this.clickListener = clickListener;
    }

    /**
     * Position must lie within playlist.visibleMusic; no range check is made here.
     */
    public Music getMusic(int position) {
        return playlist.visibleMusic.get(position);
    }

    public void setSelectedId(String id) {
        this.selectedId = id;
        notifyDataSetChanged();
    }

    public void setForceReload(boolean force) {
        this.forceReload = force;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist.visibleMusic.size();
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        // No row to recycle: inflate one, look up its child views once into a holder, and keep the
        // holder in the row's tag.
        if (convertView == null) {
            if (context == null) {
                context = parent.getContext().getApplicationContext();
            }
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_nowplaying_music_list_item,
                    null, false);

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
        // Rewritten on every bind because a recycled row's button may still hold the position it
        // showed before, and this tag is the only row position a click on it carries.
        holder.menuView.setTag(position);
        // The art view's tag remembers the last loaded path. For example, a row rebound to the
        // same song keeps its image, while a recycled row that moves from song B to song A gets
        // A's path and a new load. music.path must be non-null here.
        if (forceReload || !music.path.equals(holder.albumArt.getTag())) {
            holder.albumArt.setTag(music.path);
            holder.albumArt.setImage(music.path);
        }

        if (selectedId != null && music.id.equals(selectedId)) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        int[] eqValue = music.getEqValue();

        // Enlarges the title to 1.32 times its size through a span; the artist text is set plain.
        holder.titleView.setText(SpanUtils.buildSizedText(music.title, 1.32f));
        holder.artistView.setText(music.artist);

        // Selection mode swaps the eq bars and menu button for the drag handle and a check that
        // mirrors playlist.isSelected.
        if (selectionMode) {

            holder.eqLayout.setVisibility(View.GONE);

            holder.menuView.setVisibility(View.GONE);

            holder.editHandle.setVisibility(View.VISIBLE);
            holder.editCheck.setVisibility(View.VISIBLE);
            holder.editCheck.setSelected(playlist.isSelected(music.id));
        } else {

            if (music.id.equals(selectedId)) {
                convertView.setSelected(true);
            } else {
                convertView.setSelected(false);
            }
            if (eqValue != null) {
                holder.eqLayout.setVisibility(View.VISIBLE);
                holder.setLevels(eqValue);
            } else {
                holder.eqLayout.setVisibility(View.GONE);
            }
            holder.menuView.setVisibility(View.VISIBLE);

            // Reset here because a recycled row may come from selection mode with the handle and a
            // checked box still showing.
            holder.editHandle.setVisibility(View.GONE);
            holder.editCheck.setVisibility(View.GONE);
            holder.editCheck.setSelected(false);
        }

        return convertView;
    }

}
