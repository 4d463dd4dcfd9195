package com.velbetra.ilos.uploader;

import android.content.Context;
import android.provider.Settings;

/**
 * What the app knows of this device and its signed-in user, shared process-wide.
 */
public final class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public String deviceId = "";
    public String userId = "";
    public boolean canUpload = false;
    // The recording being written, left out of the recordings list; null when there is none.
    public String currentRecordingPath;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * The shared instance with the device id read from the system; it stays "" where the system
     * has none.
     */
    public static DeviceInfo of(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            instance.deviceId = androidId;
        }
        return instance;
    }
}
