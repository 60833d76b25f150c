/*
 * Shows a searchable list of albums. setAlbums copies the given albums, builds a lowercase,
 * character-stripped search tag on each from its album and artist names, and makes every album
 * visible. filterAlbums then rebuilds the visible subset from those tags and notifies the list.
 * The full and visible lists hold the same Album objects. getAlbum, getItem and getView all index
 * the visible list, so a position refers to a different album once the filter changes. Row views
 * are recycled through an AlbumItemHolder stored as the view's tag.
 */
package com.dalnovan.planktone.explorer.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovan.common.adapter.WeakViewAdapter;
import com.dalnovan.common.utils.ImageLoaderConfigs;
import com.dalnovan.common.views.UrlImageView;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.explorer.holders.AlbumItemHolder;
import com.dalnovan.player.orm.Album;
import com.dalnovan.player.orm.Music;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class AlbumListAdapter extends WeakViewAdapter {
    private List<Album> albums = new ArrayList<>();
    /**
     * Visible subset of albums, kept in the same order. filterAlbums rebuilds it and setAlbums
     * resets it to the full list.
     */
    private List<Album> filteredAlbums = new ArrayList<>();
    /**
     * Built once per adapter and shared by every row's artwork view. An empty or failing image
     * path falls back to the small default artwork.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cloneFrom(ImageLoaderConfigs.buildDisplayOptions())
            .showImageForEmptyUri(R.drawable.default_aa_small)
            .showImageOnFail(R.drawable.default_aa_small)
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

    public Album getAlbum(int position) {
        return filteredAlbums.get(position);
    }

    public List<Music> getMusicList() {
        return null;
    }

    public void filterAlbums(String query) {
        // A null query throws here. The query is cleaned like the tags are: lowercase, then only
        // digits, ASCII letters, spaces and the listed character ranges kept. A query that cleans
        // down to nothing shows every album.
        query = query.toLowerCase(Locale.getDefault());
        query = query.trim().replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

        filteredAlbums.clear();

        if (query.length() == 0) {
            filteredAlbums.addAll(albums);
        } else {
            for (Album album : albums) {
                // A query containing a space is matched as a substring anywhere in the tag. A
                // single word must start one of the tag's words. With tag "abbey road the
                // beatles", "ro" matches through "road", "oad" does not, and "oad th" does.
                if (query.indexOf(" ") >= 0) {
                    if (album.tagForList.contains(query)) {
                        filteredAlbums.add(album);
                    }
                } else {
                    String[] tags = album.tagForList.split(" ");

                    for (String tag : tags) {
                        if (tag.startsWith(query)) {
                            filteredAlbums.add(album);
                            break;
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setAlbums(List<Album> albumList)
    {
        albums.clear();
        filteredAlbums.clear();

        albums.addAll(albumList);

        for (Album album : albums) {
            // The tag is written onto the caller's Album objects, not onto copies. A null album or
            // artist name becomes the word "null" in the tag.
            album.tagForList = album.album + " " + album.artist;
            album.tagForList = album.tagForList.toLowerCase(Locale.getDefault());
            album.tagForList = album.tagForList.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        }

        filteredAlbums.addAll(albums);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredAlbums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so the same album gets a different id after
        // filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItemHolder holder;

        // A recycled view with no holder tag is ignored, and a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            holder = (AlbumItemHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_explorer_album_item, null, false);

            holder = new AlbumItemHolder();

            holder.artwork = (UrlImageView) convertView.findViewById(R.id.explorer_album_list_item_aa);
            holder.artwork.setOptions(imageOptions);
            holder.album = (TextView) convertView.findViewById(R.id.explorer_album_list_item_title);
            holder.artist = (TextView) convertView.findViewById(R.id.explorer_album_list_item_artist);
            holder.songCount = (TextView) convertView.findViewById(R.id.explorer_album_list_item_songcnt);
            convertView.setTag(holder);
        }

        Album album = getAlbum(position);
        // The artwork's tag remembers the path it last loaded, so a recycled row already showing
        // this album makes no new image request. album.path must be non-null.
        if(!album.path.equals(holder.artwork.getTag())) {
            holder.artwork.setTag(album.path);
            holder.artwork.setImage(album.path);
        }
        holder.album.setText(album.album);
        // An album with more than one artist shows the shared "various artists" string instead of
        // a single artist name.
        if(album.artistCnt > 1) {
            holder.artist.setText(parent.getContext().getString(R.string.various_artists));
        } else {
            holder.artist.setText(album.artist);
        }
        holder.songCount.setText(String.valueOf(album.songCnt));


        return convertView;
    }
}
