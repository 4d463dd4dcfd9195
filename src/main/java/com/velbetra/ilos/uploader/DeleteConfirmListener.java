package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes the recording once the user confirms, then reloads the list.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private ScreencapActivity activity;
    private File file;

    DeleteConfirmListener(ScreencapActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        file.delete();
        activity.refreshList();
    }
}
