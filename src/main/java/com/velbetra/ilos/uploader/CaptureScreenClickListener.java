/*
 * Handles the guest capture tap by logging an analytics event and then starting screen capture on
 * Android 5.0 or later. On older devices it shows a long toast instead.
 */
package com.velbetra.ilos.uploader;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

final class CaptureScreenClickListener implements View.OnClickListener {
    private StartupActivity activity;

    CaptureScreenClickListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.tracker.send( new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("capture screen guest").build());

        // Screen capture is started only on API level 21 (LOLLIPOP) and above. Below that, only
        // the screencap_for_50 message is shown.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            activity. startScreenCapture();
        else{
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.screencap_for_50),Toast.LENGTH_LONG).show();
        }
    }
}
