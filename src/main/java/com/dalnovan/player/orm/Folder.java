/*
 * Data holder for a folder entry, extending DAO: four string fields (folder, folderName,
 * folderPath, path), an isUse flag and a songCnt. Every accessor simply reads or writes its public
 * field with no checks or conversion.
 */
package com.dalnovan.player.orm;

import asia.sonix.android.orm.DAO;

public class Folder extends DAO {

    public String folder;
    public String folderName;
    public String folderPath;
    public String path;
    /**
     * Held as a String rather than a boolean, so setIsUse accepts any text, including null.
     */
    public String isUse;

    public int songCnt;

    public String getFolder() {
        return folder;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getIsUse() {
        return isUse;
    }

    public String getPath() {
        return path;
    }

    public int getSongCnt() {
        return songCnt;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSongCnt(int songCnt) {
        this.songCnt = songCnt;
    }

}
