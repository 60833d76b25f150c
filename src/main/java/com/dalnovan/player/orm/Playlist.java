/*
 * Data holder for one playlist, extending DAO: its name, a long playlistId and a songCnt, each
 * public and exposed through plain getters and setters that do no checking.
 */
package com.dalnovan.player.orm;

import asia.sonix.android.orm.DAO;

public class Playlist extends DAO {

    public String playlist;
    public long playlistId;
    public int songCnt;

    public String getPlaylist() {
        return playlist;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public int getSongCnt() {
        return songCnt;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setSongCnt(int songCnt) {
        this.songCnt = songCnt;
    }
}
