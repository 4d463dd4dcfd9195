package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

final class SafCopyCancelListener implements DialogInterface.OnCancelListener {
    private UploadActivity activity;

    SafCopyCancelListener(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Passing false stops the SAF copy without interrupting a running step. The task
        // is then dropped.
        activity.safCopyTask.cancel(false);
        activity.safCopyTask = null;
    }
}
