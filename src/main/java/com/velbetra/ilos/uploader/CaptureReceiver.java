package com.velbetra.ilos.uploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the recorder's status broadcasts: the menu shows what can be done next, and the list of
 * recordings is reloaded when the recorder asks for it.
 */
final class CaptureReceiver extends BroadcastReceiver {
    private ScreencapActivity activity;

    CaptureReceiver(ScreencapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A screen opened again while recording takes over the running recording's id, so its
        // Stop and Cancel reach it.
        activity.screencapId = intent.getIntExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", activity.screencapId);
        String status = intent.getStringExtra("screencapRecorderStatus");
        // While the recorder is busy its final file is being written, so the list leaves it out.
        String finalPath = intent.getStringExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_FILEPATH_FINAL");
        if ("screencapRecorderRecording".equals(status)) {
            activity.setMenuState(1);
            DeviceInfo.getInstance().currentRecordingPath = finalPath;
        } else if ("screencapRecorderPaused".equals(status)) {
            activity.setMenuState(2);
            DeviceInfo.getInstance().currentRecordingPath = finalPath;
        } else if ("screencapRecorderStopping".equals(status) || "screencapRecorderPausing".equals(status)
                || "screencapRecorderConcatenating".equals(status)) {
            activity.setMenuState(3);
            DeviceInfo.getInstance().currentRecordingPath = finalPath;
        } else if (status != null) {
            // Done, failed or canceled
            activity.setMenuState(0);
            DeviceInfo.getInstance().currentRecordingPath = null;
        }
        if (intent.getBooleanExtra("screencapRequestRecordingsRefresh", false)) {
            activity.refreshList();
        }
    }
}
