/*
 * Holds a video's display name, its size in bytes and its file path.
 */
package com.velbetra.ilos.uploader.screencap;

public final class VideoInfo {
	public String name;
	public long size;
    public String path;
}
