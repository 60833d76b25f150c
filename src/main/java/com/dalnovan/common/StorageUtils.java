/*
 * Finds directories on Android external storage and returns their paths. Every public method
 * except getStoragePaths first checks that primary storage reports MEDIA_MOUNTED, and fails with
 * StorageException code 0 if it does not. listStorageDirs builds its result in three passes over
 * one list. It first adds roots taken from the app's per-volume music folders on KitKat and later,
 * or from getStoragePaths on older releases. It then adds SECONDARY_STORAGE entries and the
 * hard-coded candidates below, but only those that exist, are readable and do not already match a
 * listed path. getPlanktoneDir makes sure a PlankTone folder exists under primary storage.
 */
package com.dalnovan.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dalnovan.common.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StorageUtils {

    /**
     * Fallback mount points, probed last by listStorageDirs; each is kept only if it exists and is
     * readable.
     */
    public static final String[] extraStoragePaths = new String[]{
            "/storage/sdcard1"
            , "/storage/extSdCard"
            , "/storage/sdcard0/external_sdcard"
            , "/mnt/extsdcard"
            , "/mnt/sdcard/external_sd"
            , "/mnt/external_sd"
            , "/mnt/media_rw/sdcard1"
            , "/removable/microsd"
            , "/mnt/emmc"
            , "/storage/external_SD"
            , "/storage/ext_sd"
            , "/storage/removable/sdcard1"
            , "/data/sdext"
            , "/data/sdext2"
            , "/data/sdext3"
            , "/data/sdext4"
            ,"/data/sdext4"
            ,"/storage/usbdisk"
            ,"/storage/UsbDriveA"
            ,"/storage/UsbDriveB"
            ,"/storage/UsbDriveC"
            ,"/storage/UsbDriveD"
            ,"/storage/UsbDriveE"};

    /**
     * Any state other than MEDIA_MOUNTED throws, including MEDIA_MOUNTED_READ_ONLY, so a read-only
     * card counts as busy.
     */
    public static File getExternalStorageDir() throws StorageException{
        String status = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(status)){
            return Environment.getExternalStorageDirectory();
        }else{
            throw new StorageException("storage is busy",0);
        }
    }

    public static File[] listStorageDirs(Context context) throws StorageException{
        String status = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(status)){
            throw new StorageException("storage is busy",0);
        }
        ArrayList<File> list = new ArrayList<File>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Returns one entry per storage volume, and an entry can be null when that volume is
            // unavailable, so null entries are skipped below.
            File[] fs = ContextCompat.getExternalFilesDirs(context,Environment.DIRECTORY_MUSIC);
            int index = 0;
            for (File f : fs){
                if(f != null){
                    Logger.log("a path : "+f.getAbsolutePath());
                    // Strip the app-specific part to get the storage root
                    fs[index] = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().indexOf("Android" +
                            "/data/com.dalnovan.planktone/files/Music")));

                    // For example,
                    // /storage/emulated/0/Android/data/com.dalnovan.planktone/files/Music becomes
                    // /storage/emulated/0, because File drops the trailing slash.
                    list.add(fs[index]);
                    index ++;
                }
            }
        }else{
            // Before KitKat, candidates come from environment variables, and only existing,
            // readable directories are kept.
            String[] paths = getStoragePaths();
            if(paths != null){
                for(String path : paths){
                    File f = new File(path);
                    Logger.log("f : "+f.getAbsolutePath());
                    if(f.exists() && f.isDirectory() && f.canRead()){
                        Logger.log("f exist : "+f.getAbsolutePath());
                        list.add(f);
                    }
                }
            }
        }

        // Added even when the pre-KitKat branch already read this variable, because the duplicate
        // check below filters out repeats.
        String paths = System.getenv("SECONDARY_STORAGE");
        if(paths != null){
            String[] ps = paths.split(File.pathSeparator);
            for(String secondPath : ps){
                boolean exist = false;
                for(File existFile : list){
                    // Exact string comparison, so "/storage/sdcard1/" with a trailing slash would
                    // not match an existing "/storage/sdcard1" and could be listed twice.
                    if(secondPath.equals(existFile.getAbsolutePath())){
                        exist = true;
                        break;
                    }
                }
                if(!exist){
                    File f = new File(secondPath);
                    // Unlike the pre-KitKat filter, this does not require a directory.
                    if(f.exists() && f.canRead()){
                        list.add(f);
                    }
                }
            }
        }

        // Same existence, readability and duplicate rules as the SECONDARY_STORAGE pass.
        for(String extraPath : extraStoragePaths){
            boolean exist = false;
            for(File existFile : list){
                if(existFile.getAbsolutePath().equals(extraPath)){
                    exist = true;
                    break;
                }
            }
            if(!exist){
                File f = new File(extraPath);
                if(f.exists() && f.canRead()){
                    list.add(f);
                }
            }
        }

        File[] result = new File[list.size()];
        result = list.toArray(result);


        return result;
    }

    /**
     * Throws before touching the file system if storage is not mounted; a plain file already named
     * PlankTone is deleted and replaced by a directory.
     */
    public static String getPlanktoneDir() throws StorageException{
        String path = StorageUtils.getExternalStorageDir().getAbsolutePath() +
                "/PlankTone";
        File planktoneDir = new File(path);
        if(!planktoneDir.exists()){
            planktoneDir.mkdir();
        }else{
            if(!planktoneDir.isDirectory()){
                planktoneDir.delete();
                planktoneDir.mkdir();
            }
        }
        return planktoneDir.getAbsolutePath();
    }

    /**
     * A HashSet removes repeated paths, so the order of the result is unspecified; the array may
     * be empty of extra entries but always holds one primary path.
     */
    public static String[] getStoragePaths() {
        String[] paths = null;
        Set<String> storages = new HashSet<String>();
        String externalStorage = System.getenv("EXTERNAL_STORAGE");
        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        String emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        // Primary path choice: the emulated target if set, otherwise EXTERNAL_STORAGE, otherwise
        // "/storage/sdcard0".
        if (TextUtils.isEmpty(emulatedStorageTarget)) {
            if (TextUtils.isEmpty(externalStorage)) {
                storages.add("/storage/sdcard0");
            } else {
                storages.add(externalStorage);
            }
        } else {
            // android4.2以上把不同的用户放在不同的文件夹下，加上最后的userId


            String userId = "";
            // get user id
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userId ="";
            } else {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                String[] folders = path.split("/");
                // Guards a path such as "/", whose split gives an empty array.
                String lastFolder = folders.length > 0 ? folders[folders.length - 1] : "";
                boolean isDigit = false;
                try {
                    // For "/storage/emulated/0" the last segment "0" parses, so with a target of
                    // "/storage/emulated" the stored path is "/storage/emulated/0"; a segment like
                    // "sdcard0" throws and leaves the target bare.
                    Integer.valueOf(lastFolder);
                    isDigit = true;


                } catch (NumberFormatException ignored) {
                }
                userId = isDigit ? lastFolder : "";
            }
            if (TextUtils.isEmpty(userId)) {
                storages.add(emulatedStorageTarget);
            } else {
                storages.add(emulatedStorageTarget + File.separator + userId);
            }
        }

        if (!TextUtils.isEmpty(secondaryStorages)) {
            // File.pathSeparator is ":" on Android, so "/a:/b" yields two paths.
            String[] storage = secondaryStorages.split(File.pathSeparator);
            Collections.addAll(storages, storage);
        }

        paths = new String[storages.size()];
        paths = storages.toArray(paths);

        return paths;
    }
}
