/*
 * Mutable bundle of a media uri, duration, label, mimeType and volume.
 */
package com.dalnovan.player.orm;

public class MediaInfo {
    public String uri;
    public long duration;
    public String label;
    public String mimeType;
    public float volume;
}
