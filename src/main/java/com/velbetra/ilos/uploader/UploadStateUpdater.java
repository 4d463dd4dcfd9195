package com.velbetra.ilos.uploader;

/**
 * Shows an upload's state on the activity: its message, if any, and whether it still runs.
 */
final class UploadStateUpdater implements Runnable {
    private UploadActivity activity;
    private String message;
    private Boolean finished;

    UploadStateUpdater(UploadActivity activity, String message, Boolean finished) {
        this.activity = activity;
        this.message = message;
        this.finished = finished;
    }

    @Override
    public final void run() {
        if (message != null) {
            activity.setStatusText(message);
        }
        activity.uploadInProgress = !finished;
        activity.refreshViews();
    }
}
