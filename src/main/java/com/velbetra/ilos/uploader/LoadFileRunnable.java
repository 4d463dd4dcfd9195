package com.velbetra.ilos.uploader;

final class LoadFileRunnable implements Runnable {
    private UploadActivity activity;
    private String filePath;

    LoadFileRunnable(UploadActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        // Passes the given path to loadFile so the load can run later as a Runnable.
        activity.loadFile(filePath);
    }
}
