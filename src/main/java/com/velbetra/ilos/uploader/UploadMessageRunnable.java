package com.velbetra.ilos.uploader;

final class UploadMessageRunnable implements Runnable {
    private UploadActivity activity;
    private String message;

    UploadMessageRunnable(UploadActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // Passes the given string to loadFile so the load can run later as a Runnable.
        activity.loadFile(message);
    }
}
