/*
 * Sorts files newest first by comparing the second file's last-modified time with the first's; the
 * loader argument goes unused.
 */
package com.velbetra.ilos.uploader.screencap;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator {
    LastModifiedComparator(VideoListLoader loader) {}

    @Override
    public final int compare(Object a, Object b) {
        File fa = (File) a;
        File fb = (File) b;
        return Long.valueOf(fb.lastModified()).compareTo(fa.lastModified());
    }
}
