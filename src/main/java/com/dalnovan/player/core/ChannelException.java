/*
 * Checked exception that keeps an integer code given at construction.
 */
package com.dalnovan.player.core;

public class ChannelException extends Exception {
    private int code;
    public ChannelException(int code) {
        this.code = code;
    }
}
