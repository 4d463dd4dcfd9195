/*
 * Acts as a timer task that adds half a second to the service's recording duration on each run. It
 * then refreshes the recording notification with that duration, formatted, and broadcasts the
 * service status.
 */
package com.velbetra.ilos.uploader.screencap;

import com.velbetra.ilos.tools.FormatUtils;
import com.velbetra.ilos.uploader.R;

import java.util.TimerTask;

final class RecordingTimer extends TimerTask {

    private ScreencapService service;

    RecordingTimer(ScreencapService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        // The duration grows by a fixed 500 ms on each run, so it matches real time only if the
        // task runs every 500 ms.
        service.recordingDuration += 500L;
        String formatted = FormatUtils.formatDuration(this.service.recordingDuration);
        this.service.showRecordingNotification(this.service.getString(R.string.notification_recording_screen),
                this.service.getString(R.string.notification_recording_duration) + " " + formatted);
        this.service.broadcastStatus(false);
    }
}
