/*
 * Checked exception pairing a message with an integer code; StorageUtils throws code 0 whenever
 * external storage is not mounted.
 */
package com.dalnovan.common;

public class StorageException extends Exception{
    /***
     * 为0：storage is busy
     */
    private int errorCode;
    public StorageException(String msg,int errorCode){
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
