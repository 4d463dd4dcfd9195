/*
 * Confirms a dialog by logging out through the startup activity, ignoring which dialog it was and
 * the button id.
 */
package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    private StartupActivity activity;

    DialogOkListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.logout();
    }
}
