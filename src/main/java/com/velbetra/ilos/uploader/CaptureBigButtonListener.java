/*
 * Handles taps on the large capture button by sending a UX click event to analytics and then
 * asking the startup activity to start capture.
 */
package com.velbetra.ilos.uploader;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

final class CaptureBigButtonListener implements View.OnClickListener {
    private StartupActivity activity;

    CaptureBigButtonListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The analytics hit is sent before the capture handler runs, so the click is recorded even
        // if capture fails.
        activity. tracker.send( new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("capture screen big button").build());
        activity. onCaptureButtonClicked();
    }
}
