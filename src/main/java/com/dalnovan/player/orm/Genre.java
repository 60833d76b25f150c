/*
 * Data holder for one genre name and its songCnt, extending DAO; the accessors only read and write
 * the public fields.
 */
package com.dalnovan.player.orm;

import asia.sonix.android.orm.DAO;

public class Genre extends DAO {

    public String genre;
    public int songCnt;

    public String getGenre() {
        return genre;
    }

    public int getSongCnt() {
        return songCnt;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSongCnt(int songCnt) {
        this.songCnt = songCnt;
    }

}
