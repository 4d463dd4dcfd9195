/*
 * Handles the dismiss button of the first-start dialog by storing 6 as lastStartupMessageConfirmed
 * and then sending an analytics event.
 */
package com.velbetra.ilos.uploader;

import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private FirstStartTask task;

    DismissClickListener(FirstStartTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // FirstStartTask skips the dialog once this value is at least 6. commit writes it
        // synchronously before the event is sent.
        task.activity.prefsEditor.putInt("lastStartupMessageConfirmed", 6);
        task.activity.prefsEditor.commit();
        task.activity.tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("startup dismiss").build());
    }
}
