package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

final class UploadCancelListener implements DialogInterface.OnCancelListener {
    private UploadActivity activity;

    UploadCancelListener(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Passing false stops thumbnail generation without interrupting a running step. The task
        // is then dropped.
        activity.thumbnailTask.cancel(false);
        activity.thumbnailTask = null;
    }
}
