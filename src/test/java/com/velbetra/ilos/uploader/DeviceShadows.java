/*
 * Robolectric shadows for the screen-recorder tests, which ScreencapActivityTest installs through
 * @Config. Recorder remembers the last started MediaRecorder and, on stop, writes the bundled
 * segment.mp4 to the recorder's output path, so code after a stop finds a playable file.
 * UpdatingPendingIntent makes getBroadcast with FLAG_UPDATE_CURRENT overwrite the extras of the
 * intent the PendingIntent delivers.
 */
package com.velbetra.ilos.uploader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The phone's parts that Robolectric does not play for the screen recorder. */
public final class DeviceShadows {
    private DeviceShadows() {
    }

    /** The encoder: a stopped recorder leaves a real MP4 (segment.mp4: 1 s, H.264 64x48, AAC). */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /** The recorder started last. */
        static MediaRecorder last;

        @RealObject
        private MediaRecorder recorder;

        @Override
        @Implementation
        protected void start() {
            super.start();
            // Static, so it survives across recorders and tests; it is set only after
            // super.start() returns, so a start that throws leaves the previous recorder here.
            last = recorder;
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            // The output path must already be set on the recorder. The copy is byte for byte, so
            // tests can compare the written segment with the resource.
            try (InputStream in = DeviceShadows.class.getResourceAsStream("/segment.mp4");
                 OutputStream out = new FileOutputStream(getOutputPath())) {
                byte[] buffer = new byte[8192];
                // Reads 8 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // stop() cannot declare IOException, so a failed copy surfaces as an unchecked
                // exception in the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** FLAG_UPDATE_CURRENT replaces the extras, as the system does (Robolectric adds them). */
    @Implements(PendingIntent.class)
    public static class UpdatingPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            // The saved intent of the returned PendingIntent, not the argument, is what send()
            // later delivers, so only it needs the new extras.
            PendingIntent pending = ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags);
            if ((flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
                ((ShadowPendingIntent) Shadow.extract(pending)).getSavedIntent().replaceExtras(intent);
            }
            return pending;
        }
    }
}
