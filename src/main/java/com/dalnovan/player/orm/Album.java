/*
 * Plain data holder for one album: its name, artist, a path and two counts, songCnt and artistCnt.
 * It extends DAO and every field is public, so callers can use the fields directly or the matching
 * getters and setters, none of which checks or changes a value.
 */
package com.dalnovan.player.orm;

import asia.sonix.android.orm.DAO;

public class Album extends DAO {

    public String album;
    public int songCnt;
    public int artistCnt;
    public String path;
    public String artist;


    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public int getArtistCnt() {
        return artistCnt;
    }

    public String getPath() {
        return path;
    }

    public int getSongCnt() {
        return songCnt;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistCnt(int artistCnt) {
        this.artistCnt = artistCnt;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSongCnt(int songCnt) {
        this.songCnt = songCnt;
    }

}
