/*
 * Builds the list of finished screen recordings as VideoInfo records, newest first, through one
 * lazily created shared instance. loadVideos lists the app-private screenrecordings folder, sorts
 * the files by modification time and leaves out the file DeviceInfo reports as being recorded now.
 */
package com.velbetra.ilos.uploader.screencap;

import android.content.Context;
import android.os.Environment;

import com.velbetra.ilos.tools.UriUtils;
import com.velbetra.ilos.uploader.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class VideoListLoader {

    private static VideoListLoader instance;
    private List cachedVideos;

    public static VideoListLoader getInstance() {
        // The instance is created on first use without locking, so first calls are expected to
        // come from one thread.
        if (instance == null) {
            instance = new VideoListLoader();
        }
        return instance;
    }

    public final List loadVideos(Context context) {
        // Clearing the field forces a rescan on every call, so the null check below always passes
        // and each call returns a new list.
        cachedVideos = null;
        if (cachedVideos == null) {
            cachedVideos = new ArrayList();
            File externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ilos");
            File internalDir = new File(context.getFilesDir(), "screenrecordings" + File.separator);
            File[] recordingFiles = internalDir.listFiles();
            externalDir.listFiles();
            List flist = new LinkedList();
            flist.addAll(Arrays.asList(recordingFiles));
            // Newest recordings first
            Collections.sort(flist, new LastModifiedComparator(this));
            // Arrays.asList is fixed-size, so the files are copied into a LinkedList for sorting
            // and then back to an array for iteration.
            File[] files = (File[]) flist.toArray(new File[flist.size()]);

            for (File file : files) {
                // Comparing the full path keeps the recording still being written out of the list.
                if (!file.getPath().equals(DeviceInfo.getInstance().currentRecordingPath)) {
                    VideoInfo video = new VideoInfo();
                    video.name = UriUtils.getDisplayName(file);
                    video.size = file.length();
                    video.path = file.getPath();
                    cachedVideos.add(video);
                }
            }
        }
        return cachedVideos;
    }
}
