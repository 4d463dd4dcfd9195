/*
 * Starts the upload activity's upload from any dialog button this listener is attached to,
 * ignoring which.
 */
package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

final class UploadDialogClickListener implements DialogInterface.OnClickListener {
    private UploadActivity activity;

    UploadDialogClickListener(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startUpload();
    }
}
