/*
 * Holds one song's tag, id, folder, counter and audio-format data as a DAO subclass with public
 * fields and plain accessors. The song's equalizer is stored as text in eqValue: setEqValue(int[])
 * joins an array into that text and getEqValue parses it back through convertEqStrToIntArr, so
 * both sides must agree on the comma format. makeSqlParam narrows the values DAO builds by
 * dropping list-display fields, and TitleComparator sorts songs by title.
 */
package com.dalnovan.player.orm;

import android.content.ContentValues;
import android.text.TextUtils;

import asia.sonix.android.orm.DAO;

import com.dalnovan.common.utils.Logger;

import java.util.Comparator;

public class Music extends DAO {
    public boolean isSelected = false;
    public String id;
    public String album;
    public String artist;
    public String title;
    public String path;
    public String displayName;
    public String eqValue;     // (Equalizer values separated by comma)
    public String folderPath;
    public String folderName;
    public String year;
    public String genre;
    public String genreId;
    public String artistId;
    public String albumId;
    public String track;
    public String isNew;
    public String isFavorite;
    public String npIsNew;
    public String tone;

    public long playlistsongId;
    public long bitRate;
    public long duration;
    public long sampleRate;
    public long modDate;
    public long playedCnt;
    public long npAddDate;
    public long npPlayedCnt;
    public long npSortOrder;

    public int position;
    public float gain;

    public String getAlbum() {
        return album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public long getBitRate() {
        return bitRate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Parses eqValue on each call, so every call returns a fresh ten-slot array, or null when
     * eqValue is null or empty.
     */
    public int[] getEqValue() {
        return convertEqStrToIntArr(eqValue);
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public float getGain() {
        return gain;
    }

    public String getGenre() {
        return genre;
    }

    public String getGenreId() {
        return genreId;
    }

    public String getId() {
        return id;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public long getModDate() {
        return modDate;
    }

    public long getNpAddDate() {
        return npAddDate;
    }

    public String getNpIsNew() {
        return npIsNew;
    }

    public long getNpPlayedCnt() {
        return npPlayedCnt;
    }

    public long getNpSortOrder() {
        return npSortOrder;
    }

    public String getPath() {
        return path;
    }

    public long getPlayedCnt() {
        return playedCnt;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public String getTitle() {
        return title;
    }

    public String getTone() {
        return tone;
    }

    public String getTrack() {
        return track;
    }

    public String getYear() {
        return year;
    }

    /**
     * Returns the stored text, not a boolean; it pairs with setIsNew.
     */
    public String isNew() {
        return isNew;
    }

    /**
     * Parses comma-separated integers into a new array of ten ints, or returns null for null or
     * empty input. Slots after the last value stay 0, so "3, -2" gives {3, -2, 0, 0, 0, 0, 0, 0,
     * 0, 0}. At most ten values may be passed, because spos is never checked against the array
     * length and an eleventh would throw ArrayIndexOutOfBoundsException.
     */
    public static int[] convertEqStrToIntArr(String eqStr) {
        int[] result = null;

        if (!TextUtils.isEmpty(eqStr)) {
            result = new int[10];

            String[] intStrings = eqStr.split(",");
            int spos = 0;

            for (String s : intStrings) {
                try {
                    // trim is needed because setEqValue(int[]) writes ", " between values, so
                    // every piece after the first starts with a space that parseInt would reject.
                    result[spos] = Integer.parseInt(s.trim());
                } catch (NumberFormatException e) {
                    // A piece that is not an integer, including the empty one in "1,,2", goes to
                    // Logger.logException and becomes 0 without stopping the loop.
                    Logger.logException(e.getMessage(), e);
                    result[spos] = 0;
                }

                ++spos;
            }
        }

        return result;
    }

    /**
     * Raw Comparator that casts both arguments to Music, so it only works on Music lists. Titles
     * compare with String.compareTo, which orders by code point and is case-sensitive, so "Zebra"
     * sorts before "apple". Both titles must be non-null.
     */
    public static class TitleComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareTitles((Music) obj1, (Music) obj2);
        }

        public int compareTitles(Music p1, Music p2) {
            return p1.title.compareTo(p2.title);
        }
    }

    /**
     * Takes the ContentValues DAO builds from this object and drops four keys, so selection state,
     * list position and the playlist-song id are not in the returned values; removing a key that
     * is absent has no effect.
     */
    @Override
    public ContentValues makeSqlParam() {
        ContentValues result = super.makeSqlParam();
        result.remove("tagForList");
        result.remove("position");
        result.remove("isSelected");
        result.remove("playlistsongId");

        return result;
    }

    /**
     * After this call getEqValue returns null until a new value is set.
     */
    public void removeEqValue() {
        this.eqValue = null;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEqValue(String eqValue) {
        this.eqValue = eqValue;
    }

    /**
     * Joins the values with ", ", so {3, -2, 0} becomes "3, -2, 0", the form convertEqStrToIntArr
     * splits and trims back. A null array leaves eqValue unchanged, and removeEqValue is the way
     * to clear it. An empty array stores "", which getEqValue reads as null.
     */
    public void setEqValue(int[] equalizerValues) {
        if (equalizerValues != null) {
            StringBuilder eqSb = new StringBuilder();

            for (int i = 0; i < equalizerValues.length; i++) {
                eqSb.append(equalizerValues[i]);
                // The separator goes only between values, so there is no trailing comma.
                if (i < equalizerValues.length - 1) {
                    eqSb.append(", ");
                }
            }

            eqValue = eqSb.toString();
        }
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public void setModDate(long modDate) {
        this.modDate = modDate;
    }

    public void setNpAddDate(long npAddDate) {
        this.npAddDate = npAddDate;
    }

    public void setNpIsNew(String npIsNew) {
        this.npIsNew = npIsNew;
    }

    public void setNpPlayedCnt(long npPlayedCnt) {
        this.npPlayedCnt = npPlayedCnt;
    }

    public void setNpSortOrder(long npSortOrder) {
        this.npSortOrder = npSortOrder;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayedCnt(long playedCnt) {
        this.playedCnt = playedCnt;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Multi-line debug text of the tag, path, equalizer and format fields; counters, flags, gain
     * and tone are left out.
     */
    @Override
    public String toString() {
        return "=============MUSIC=============" + "\n"
                + "ID : " + id + "\n"
                + "ALBUM ID : " + albumId + "\n"
                + "ALBUM : " + album + "\n"
                + "ARTIST : " + artist + "\n"
                + "ARTIST ID : " + artistId + "\n"
                + "TITLE : " + title + "\n"
                + "FOLDER PATH : " + folderPath + "\n"
                + "FOLDER NAME : " + folderName + "\n"
                + "PATH : " + path + "\n"
                + "DISPLAY NAME : " + displayName + "\n"
                + "DURATION :" + duration + "\n"
                + "YEAR : " + year + "\n"
                + "TRACK : " + track + "\n"
                + "GENRE : " + genre + "\n"
                + "EQ_VALUE : " + eqValue + "\n"
                + "BIT RATE : " + bitRate + "\n"
                + "SAMPLE RATE : " + sampleRate + "\n"
                + "===============================";
    }
}
