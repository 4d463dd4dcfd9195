/*
 * Handles taps on the large upload button by sending a UX click event to analytics and then
 * calling the activity's upload handler.
 */
package com.velbetra.ilos.uploader;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

final class UploadBigButtonListener implements View.OnClickListener {
    private StartupActivity activity;

    UploadBigButtonListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The hit is sent before the handler so the click is recorded even if the upload step
        // fails.
        activity. tracker.send( new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("upload big button").build());
        activity. onUploadButtonClicked();
    }
}
