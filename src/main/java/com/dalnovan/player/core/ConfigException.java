/*
 * Checked exception holding an integer code, read back through getCode; decoder and mixer setup
 * throw it.
 */
package com.dalnovan.player.core;

public class ConfigException extends Exception {
    private int code;
    public ConfigException(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
}
