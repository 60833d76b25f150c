/*
 * Data holder for one artist name and its songCnt, extending DAO; the accessors only read and
 * write the public fields.
 */
package com.dalnovan.player.orm;

import asia.sonix.android.orm.DAO;

public class Artist extends DAO {

    public String artist;
    public int songCnt;

    public String getArtist() {
        return artist;
    }

    public int getSongCnt() {
        return songCnt;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setSongCnt(int songCnt) {
        this.songCnt = songCnt;
    }
}
