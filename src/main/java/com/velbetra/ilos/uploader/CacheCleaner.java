/*
 * Deletes stale files from three app directories when run: thumbnails and uploadcache under the
 * cache directory, and filehash under the files directory. Each directory is walked recursively.
 * Only plain files older than the limit are removed, and directories are kept.
 */
package com.velbetra.ilos.uploader;

import java.io.File;

final class CacheCleaner implements Runnable {
    private StartupActivity activity;

    CacheCleaner(StartupActivity activity) {
        this.activity = activity;
    }

    /**
     * Recurses into subdirectories and deletes only files. For example, with the 2 h limit
     * (7,200,000 ms), a file changed 3 h ago is deleted and one changed 1 h ago stays.
     */
    private void deleteOlderThan(File file, long ageMillis)
    {
        for (File f: file.listFiles())
        {
            if (f.isDirectory())
                deleteOlderThan(f, ageMillis);
            else {
                if (System.currentTimeMillis() - f.lastModified() > ageMillis) {
                    f.delete();
                }
            }
        }
    }

    @Override
    public final void run() {
        File cache = activity.getApplicationContext().getCacheDir();
        File thumbnails = new File(cache.toString() + File.separator + "thumbnails");
        File uploadCache = new File(cache.toString() + File.separator + "uploadcache");
        File fileHashes = new File(activity.getFilesDir(), "filehash" + File.separator);

        // Each walk starts only if its directory exists, because the walk lists the directory's
        // contents.
        if (thumbnails.exists())
            deleteOlderThan(thumbnails, 24 * 60 * 60 * 1000);

        if (uploadCache.exists())
            deleteOlderThan(uploadCache, 2 * 60 * 60 * 1000);

        if (fileHashes.exists())
            deleteOlderThan(fileHashes, 24 * 60 * 60 * 1000);
    }
}
