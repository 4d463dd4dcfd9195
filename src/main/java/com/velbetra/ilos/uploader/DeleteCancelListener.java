package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

/**
 * Keeps the recording; the list is reloaded so a card swiped away comes back.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    private ScreencapActivity activity;

    DeleteCancelListener(ScreencapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.refreshList();
    }
}
