/*
 * Robolectric tests of screen capture between ScreencapActivity and ScreencapService, with
 * DeviceShadows standing in for the encoder and for FLAG_UPDATE_CURRENT. startCapture taps Start,
 * answers the system capture dialog with a fake projection from grant(), and returns the service
 * intent the activity started. A ServiceController then runs that service, and the tests drive it
 * by sending the actions of foreground notification 200. Each step idles the main looper, and
 * assertMenu reads the recorder's state back as the single visible item of Start, Pause, Resume
 * and Cancel. Other tests cover segment joining (checked by mp4parser durations), max-duration
 * rollover, release on destroy, and how preferences become the service intent's extras.
 */
package com.velbetra.ilos.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velbetra.ilos.TestServer;
import com.velbetra.ilos.uploader.screencap.ScreencapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.Recorder.class, DeviceShadows.UpdatingPendingIntent.class})
public class ScreencapActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void recordsPausesResumesAndJoinsSegmentsIntoOneMp4ThenCancels() throws Exception {
        ScreencapActivity activity = launch();
        Intent serviceIntent = startCapture(activity);
        // Once capture is granted but before recording begins, only Cancel is offered.
        assertMenu(activity, R.id.action_screencap_cancel);
        ServiceController<ScreencapService> controller =
                Robolectric.buildService(ScreencapService.class, serviceIntent).create().startCommand(0, 1);
        ScreencapService service = controller.get();
        assertEquals(200, shadowOf(service).getLastForegroundNotificationId());
        Notification ready = shadowOf(service).getLastForegroundNotification();
        // The ready notification has Start at index 0 and Cancel at index 1. Once recording, index
        // 0 is reused for Pause and then Resume.
        assertEquals("Start", ready.actions[0].title.toString());
        assertEquals("Cancel", ready.actions[1].title.toString());

        fire(ready.actions[0].actionIntent);
        assertMenu(activity, R.id.action_screencap_pause);
        // Sending the current notification's index 0 works only because UpdatingPendingIntent
        // makes the reused PendingIntent carry the newest extras.
        fire(notification().actions[0].actionIntent); // Pause
        assertMenu(activity, R.id.action_screencap_resume);
        fire(notification().actions[0].actionIntent); // Resume
        assertMenu(activity, R.id.action_screencap_pause);
        // Cleared so the check below sees only the activity that the stop starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_screencap_stop);
        assertMenu(activity, R.id.action_screencap_start);

        File[] recordings = new File(app.getFilesDir(), "screenrecordings").listFiles();
        assertEquals(1, recordings.length);
        // The pause splits the recording into two segments, and each stop writes one copy of
        // segment.mp4. The joined file should therefore last twice as long, for example 2 × 1 s =
        // 2 s, within 0.05 s.
        assertEquals(2 * videoSeconds(resource()), videoSeconds(recordings[0]), 0.05);
        // The temporary segments must be gone once they are joined.
        assertEquals(0, new File(app.getFilesDir(), "recorderTemp").listFiles().length);
        assertEquals(1, listed(activity));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), main.getComponent().getClassName());
        // Stopping returns to StartupActivity and passes along the device token given at launch.
        assertEquals("device-token-1", main.getStringExtra("deviceToken"));
        // Watch state: no Play services here, so the wearable client never connects
        assertFalse(((GoogleApiClient) ReflectionHelpers.getField(service, "wearableClient")).isConnected());

        // A second start, paused and then stopped, is saved too; the list leaves out the
        // recording being written
        recordings[0].delete();
        // withIntent plus startCommand sends a new start to the existing service instead of
        // creating another one.
        controller.withIntent(startCapture(activity)).startCommand(0, 2);
        fire(notification().actions[0].actionIntent); // Start
        fire(notification().actions[0].actionIntent); // Pause
        assertMenu(activity, R.id.action_screencap_resume);
        // While paused, the file in progress sits inside screenrecordings, yet the list below
        // still counts only the finished file.
        assertEquals(new File(app.getFilesDir(), "screenrecordings").getPath(),
                new File(DeviceInfo.getInstance().currentRecordingPath).getParent());
        shadowOf(activity).clickMenuItem(R.id.action_screencap_stop);
        assertMenu(activity, R.id.action_screencap_start);
        // Exactly one file remains, because the first recording was deleted before this run.
        assertEquals(1, new File(app.getFilesDir(), "screenrecordings").listFiles().length);
        assertNull(DeviceInfo.getInstance().currentRecordingPath);
        assertEquals(1, listed(activity));

        // A third start, dismissed with the ready notification's Cancel
        controller.withIntent(startCapture(activity)).startCommand(0, 3);
        // Index 1 of the ready notification is Cancel. It must remove notification 200 and take
        // the service out of the foreground.
        fire(notification().actions[1].actionIntent);
        assertNull(notification());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertMenu(activity, R.id.action_screencap_start);
    }

    @Test
    public void maxDurationEndsASegmentWhichIsRenamedAndAutoRestartStartsTheNext() throws Exception {
        // The max duration is stored as a string of seconds, as an EditTextPreference stores it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("max_duration", "5").putBoolean("auto_start_new_file", true).commit();
        ScreencapActivity activity = launch();
        ServiceController<ScreencapService> controller =
                Robolectric.buildService(ScreencapService.class, startCapture(activity)).create().startCommand(0, 1);
        fire(shadowOf(controller.get()).getLastForegroundNotification().actions[0].actionIntent);
        MediaRecorder first = DeviceShadows.Recorder.last;
        // "5" seconds becomes 5000 ms on the recorder.
        assertEquals(5000, shadowOf(first).getMaxDuration());
        shadowOf(app).clearNextStartedActivities();

        // Simulates the encoder reporting that the limit was reached, through the listener the
        // service registered.
        shadowOf(first).getInfoListener().onInfo(first, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();
        // One segment: renamed into the recordings folder as the recorder wrote it
        File[] recordings = new File(app.getFilesDir(), "screenrecordings").listFiles();
        assertEquals(1, recordings.length);
        // The segment is moved, not re-encoded: its bytes equal what the Recorder shadow wrote.
        assertArrayEquals(Files.readAllBytes(resource().toPath()), Files.readAllBytes(recordings[0].toPath()));
        assertEquals(1, listed(activity));
        // ...and the next segment records, without a return to the main screen
        assertNotSame(first, DeviceShadows.Recorder.last);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(DeviceShadows.Recorder.last).getState());
        assertMenu(activity, R.id.action_screencap_pause);
        assertNotNull(notification());
        // Auto restart must not send the user back to StartupActivity.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.action_screencap_stop);
        assertMenu(activity, R.id.action_screencap_start);
        assertEquals(0, new File(app.getFilesDir(), "recorderTemp").listFiles().length);
    }

    @Test
    public void closingTheScreenOrTheServiceLetsGoOfTheRecording() throws Exception {
        ActivityController<ScreencapActivity> screen = Robolectric.buildActivity(ScreencapActivity.class,
                new Intent().putExtra("notSignedIn", true)).setup();
        screen.destroy();
        // A broadcast to a destroyed screen. screencapId staying 0 shows that its receiver was
        // unregistered on destroy.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCAST")
                .putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", 5));
        idle();
        assertEquals("a closed screen no longer follows the recorder", 0, screen.get().screencapId);

        ScreencapActivity activity = launch();
        ServiceController<ScreencapService> controller =
                Robolectric.buildService(ScreencapService.class, startCapture(activity)).create().startCommand(0, 1);
        fire(shadowOf(controller.get()).getLastForegroundNotification().actions[0].actionIntent);
        MediaRecorder recorder = DeviceShadows.Recorder.last;
        controller.destroy();
        // Destroying the service must release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        try {
            ((Timer) ReflectionHelpers.getField(controller.get(), "progressTimer")).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1000);
            fail("the progress timer still runs");
        } catch (IllegalStateException expected) {
            // cancelled
        }
    }

    @Test
    public void optionsOpenTheSettingsWhoseValuesReachTheNextRecording() {
        ScreencapActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_options);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScreencapSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Builds the real settings screen. Its preferences write to the default SharedPreferences,
        // which the next start reads.
        ScreencapSettingsActivity screen = Robolectric.buildActivity(ScreencapSettingsActivity.class, settings).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        ((EditTextPreference) fragment.findPreference("max_duration")).setText("7");
        ((CheckBoxPreference) fragment.findPreference("auto_start_new_file")).setChecked(true);
        ((ListPreference) fragment.findPreference("record_quality")).setValue("2");
        ((ListPreference) fragment.findPreference("video_orientation")).setValue("1");
        ((CheckBoxPreference) fragment.findPreference("record_microphone")).setChecked(false);

        Bundle extras = startCapture(activity).getExtras();
        // The text "7" must arrive as the int 7.
        assertEquals(7, extras.getInt("maxDuration"));
        assertTrue(extras.getBoolean("autoRestart"));
        assertFalse(extras.getBoolean("audio.enabled"));
        // Quality 2 with orientation 1 gives 1080x1920 at 30 fps and 4 Mbps. With orientation 0
        // (below), width and height swap.
        assertVideo(extras, 1080, 1920, 30, 4000000);
    }

    @Test
    public void qualityOrientationAndMaxDurationChooseTheVideo() {
        ScreencapActivity activity = launch();
        // With no preferences set: 1280x720, 10 fps, 1 Mbps, no limit, no auto restart, microphone
        // on.
        Bundle extras = startCapture(activity).getExtras(); // nothing set
        assertVideo(extras, 1280, 720, 10, 1000000);
        assertEquals(0, extras.getInt("maxDuration"));
        assertFalse(extras.getBoolean("autoRestart"));
        assertTrue(extras.getBoolean("audio.enabled"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("record_quality", "1").putString("video_orientation", "1").putString("max_duration", "").commit();
        extras = startCapture(activity).getExtras();
        assertVideo(extras, 1080, 1920, 10, 2000000);
        // The default of -1 tells an absent extra from 0. An empty max duration must still send an
        // explicit 0.
        assertEquals(0, extras.getInt("maxDuration", -1));

        prefs.edit().putString("record_quality", "2").putString("video_orientation", "0").commit();
        assertVideo(startCapture(activity).getExtras(), 1920, 1080, 30, 4000000);
    }

    private static void assertVideo(Bundle extras, int width, int height, int fps, int bitrate) {
        assertEquals(width, extras.getInt("video.frameWidth"));
        assertEquals(height, extras.getInt("video.frameHeight"));
        assertEquals(fps, extras.getInt("video.framerate"));
        assertEquals(bitrate, extras.getInt("video.bitrate"));
    }

    private ScreencapActivity launch() {
        Intent intent = new Intent(app, ScreencapActivity.class).putExtra("internalLaunch", true)
                .putExtra("userToken", "").putExtra("deviceToken", "device-token-1");
        ScreencapActivity activity = Robolectric.buildActivity(ScreencapActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Start item, then the system's capture dialog answers OK; gives the intent for the service. */
    private Intent startCapture(ScreencapActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_screencap_start);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // filterEquals compares action, data, type, component and categories, but not extras.
        Intent expected = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertTrue(expected.filterEquals(asked.intent));
        // Delivers RESULT_OK with the fake grant, as the system dialog would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, grant());
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreencapService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The capture dialog's result: the projection token a granted request carries. */
    private static Intent grant() {
        Binder token = new Binder();
        // asBinder returns the token; methods returning boolean give true, int methods give 0, and
        // the rest give null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // attachInterface makes queryLocalInterface on the token return the proxy, so an
        // in-process Stub.asInterface receives it directly.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The key under which the granted projection's binder travels.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private Notification notification() {
        // Returns null once notification 200 has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200);
    }

    private static void fire(PendingIntent action) throws PendingIntent.CanceledException {
        // The idle afterwards lets the broadcast receivers and the work they post run.
        action.send();
        idle();
    }

    /** Of Start, Pause, Resume and Cancel only this item is shown. */
    private static void assertMenu(ScreencapActivity activity, int shown) {
        // Idles first so queued menu updates have run. The menu is then read from the activity's
        // menu field.
        idle();
        Menu menu = ReflectionHelpers.getField(activity, "menu");
        int[] ids = {R.id.action_screencap_start, R.id.action_screencap_pause, R.id.action_screencap_resume,
                R.id.action_screencap_cancel};
        for (int id : ids) {
            // The item's title is the failure message, so a failure names the wrong item.
            assertEquals(menu.findItem(id).getTitle().toString(), id == shown, menu.findItem(id).isVisible());
        }
    }

    private static int listed(ScreencapActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    private static File resource() throws Exception {
        // Requires the resource to be a file on disk, because the URI is converted to a File.
        return new File(ScreencapActivityTest.class.getResource("/segment.mp4").toURI());
    }

    private static double videoSeconds(File file) throws Exception {
        Movie movie = MovieCreator.build(file.getPath());
        for (Track track : movie.getTracks()) {
            // The "vide" handler marks the video track.
            if (track.getHandler().equals("vide")) {
                // Duration is in timescale units. For example, 2000 at timescale 1000 gives 2.0 s.
                return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        throw new AssertionError("no video track in " + file);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
