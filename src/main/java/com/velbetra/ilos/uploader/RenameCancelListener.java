package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

/**
 * Leaves the recording's name as it was.
 */
final class RenameCancelListener implements DialogInterface.OnClickListener {
    RenameCancelListener(ScreencapActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
