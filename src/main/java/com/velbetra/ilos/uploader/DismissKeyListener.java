/*
 * Lets Back close the first-start dialog and records that close the same way as the dismiss
 * button: it stores 6, dismisses the dialog and logs a distinct analytics label.
 */
package com.velbetra.ilos.uploader;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;

final class DismissKeyListener implements DialogInterface.OnKeyListener {
    private FirstStartTask task;

    DismissKeyListener(FirstStartTask task) {
        this.task = task;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back, once released, counts as dismissing the dialog. Other keys go on to the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            task.activity.prefsEditor.putInt("lastStartupMessageConfirmed", 6);
            task.activity.prefsEditor.commit();
            dialog.dismiss();
            task.activity.tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("startup dismiss back button").build());
        }
        // Both the press and the release of Back return true, so the dialog's own Back handling
        // never runs. Only the release branch above closes the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
