/*
 * Drives the uploader screen and UploadService end to end under Robolectric, against the
 * IlosServer that TestServer.start() returns. Videos are random files in a temporary folder.
 * Content and document URIs are served through VideoProvider, which gives name, size and path, and
 * through streams registered on the shadow content resolver; serve can hold a reader at a chosen
 * byte offset. Work on other threads is polled with await, which idles the main looper between
 * checks until its condition holds or 20 seconds pass. setUp runs before each test: it starts the
 * server, sets user id "7", registers the provider and makes Wi-Fi the active network.
 */
package com.velbetra.ilos.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.velbetra.ilos.TestServer;
import com.velbetra.ilos.logging.UploadEvent;
import com.velbetra.ilos.stub.IlosServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/** Choose a video, upload it, cancel an upload, view the upload; against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Authority that VideoProvider is registered under; every content URI built here uses it, so
     * resolver queries reach that provider.
     */
    private static final String AUTHORITY = "test.videos";
    /**
     * Prefix of the status extras in the service's broadcasts; cancel() appends ISCANCELING to
     * read the cancelling flag.
     */
    private static final String STATUS = "com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_";

    /**
     * Gives each test a new folder for its video files, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in setUp; it issues device tokens and reports reservations and uploaded bytes by
     * randtag.
     */
    private IlosServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        DeviceInfo.getInstance().userId = "7";
        Robolectric.setupContentProvider(VideoProvider.class, AUTHORITY);
        // With Wi-Fi active, the upload item starts the service at once, without the mobile-data
        // confirmation that uploadItem_checksTheNetwork exercises.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void chooseVideo_fileContentAndDocumentUris_keptOnRotation() throws Exception {
        ActivityController<UploadActivity> controller =
                Robolectric.buildActivity(UploadActivity.class, launchIntent(server.issueToken("alice"))).setup();
        UploadActivity activity = controller.get();
        // 1536 bytes shows as "Size: 1.5 KiB" (1536 / 1024 = 1.5).
        File file = video("clip1.mp4", 1536);
        String path = file.getPath();
        // A frame below the thumbnail's size, which needs no scaling (Robolectric does not scale)
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1,000,000 µs, i.e. 1 s, which is half of the 2000 ms duration
        // above.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        pick(activity, Uri.fromFile(file));
        assertEquals("Size: 1.5 KiB", text(activity, R.id.textViewFileSize));
        assertNotNull("thumbnail shown", ((BitmapDrawable) activity.selectedImageView.getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewThumbnail).getVisibility());
        // A chosen file alone leaves the upload item disabled; it becomes enabled only once a
        // title is entered.
        assertFalse("no title yet", uploadItemEnabled(activity));
        activity.titleEdittext.setText("My clip");
        assertTrue(uploadItemEnabled(activity));
        Intent start = clickUpload(activity);
        assertEquals(path, start.getStringExtra("filePath"));
        assertEquals("clip1.mp4", start.getStringExtra("fileName"));

        Uri content = Uri.parse("content://" + AUTHORITY + "/video/2");
        // A gateAt of Integer.MAX_VALUE is never reached by a 2048-byte stream, so the null gate
        // is never called.
        serve(content, video("clip two.mp4", 2048), Integer.MAX_VALUE, null);
        pick(activity, content);
        assertEquals("Size: 2.0 KiB", text(activity, R.id.textViewFileSize));
        assertEquals("No preview available", text(activity, R.id.textViewThumbnail));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewThumbnail).getVisibility());
        start = clickUpload(activity);
        // For a content URI the service intent carries the URI itself as sourceUri, and the name
        // comes from the provider's DISPLAY_NAME column.
        assertEquals(content, start.getParcelableExtra("sourceUri"));
        assertEquals("clip two.mp4", start.getStringExtra("fileName"));

        File doc = video("clip3.mp4", 3072);
        Uri document = Uri.parse("content://" + AUTHORITY + "/document/3");
        final UploadActivity copying = activity;
        // A gate at offset 0 holds the copy until progressDialog is set, so the dialog surely
        // exists before the copy ends and the checks below can see it shown and then dismissed.
        serve(document, doc, 0, () -> copying.progressDialog != null); // a slow provider: reads wait for the dialog
        pick(activity, document);
        // The document is copied off the main thread, so the test polls until selectedFile is set.
        await("document copied", () -> copying.selectedFile != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File cached = new File(activity.uploadCacheDir, "clip3.mp4");
        assertEquals(cached, activity.selectedFile);
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(cached.toPath()));
        assertEquals("Size: 3.0 KiB", text(activity, R.id.textViewFileSize));
        start = clickUpload(activity);
        assertEquals(cached.getPath(), start.getStringExtra("filePath"));
        // Of the three intents, only this one is checked for fileShouldBeDeleted.
        assertTrue("the cached copy goes after its upload", start.getBooleanExtra("fileShouldBeDeleted", false));

        // recreate() acts as a rotation: the selected file, size text, title and enabled upload
        // item must come back from saved state, and idle lets any posted restore work run.
        activity = controller.recreate().get();
        idle();
        assertEquals(cached, activity.selectedFile);
        assertEquals("Size: 3.0 KiB", text(activity, R.id.textViewFileSize));
        assertEquals("My clip", activity.titleEdittext.getText().toString());
        assertTrue(uploadItemEnabled(activity));
        assertEquals(cached.getPath(), clickUpload(activity).getStringExtra("filePath"));

        // Built without launchIntent, so it has no internalLaunch extra; the upload item must stay
        // disabled even with a file and a title.
        UploadActivity external = Robolectric.buildActivity(UploadActivity.class).setup().get();
        pick(external, Uri.fromFile(file));
        external.titleEdittext.setText("My clip");
        assertFalse("only an internal launch may upload", uploadItemEnabled(external));
    }

    @Test
    public void unreadableDocuments_sayTheFileIsUnavailable_aLocatedFileLoadsQuietly() throws Exception {
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, launchIntent("t")).setup().get();
        // document/4 has neither a provider entry nor a registered stream, while document/5 has a
        // provider row but a stream that throws on its first read.
        Uri unopenable = Uri.parse("content://" + AUTHORITY + "/document/4");
        Uri unreadable = Uri.parse("content://" + AUTHORITY + "/document/5");
        VideoProvider.files.put("5", video("broken.mp4", 1024));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(unreadable,
                () -> new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("read error");
                    }
                });
        for (Uri document : new Uri[] {unopenable, unreadable}) {
            // The toast is cleared on each pass so that the previous document's toast cannot
            // satisfy this pass's wait.
            ShadowToast.reset();
            pick(activity, document);
            // The failure is reported asynchronously, so the toast text is polled instead of read
            // once.
            await("toast for " + document, () -> activity.getString(R.string.safFileUnavailable).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(activity.selectedFile);
        }

        // A launch naming a content URI of a local file loads that file, with no message
        ShadowToast.reset();
        File located = video("located.mp4", 1024);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/video/9");
        // The provider row for this URI carries the file's path in its DATA column, and the
        // assertion below expects the activity to use that file directly, with no cached copy.
        serve(uri, located, Integer.MAX_VALUE, null);
        UploadActivity launched = Robolectric.buildActivity(UploadActivity.class,
                launchIntent("t").putExtra("fileLocationUri", uri)).setup().get();
        assertEquals(located, launched.selectedFile);
        // Runs pending main-looper work first, so a toast posted late would still be seen.
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void upload_serverHoldsTheFile_screenAndNotificationShowCompletion() throws Exception {
        File file = video("holiday.mp4", 700000);
        UploadActivity activity = chosen(launchIntent(server.issueToken("alice")), Uri.fromFile(file), "Holiday");
        // Runs the service with the intent the upload click started, as start id 1.
        ServiceController<UploadService> service = startUploadService(activity);
        awaitStatus(activity, "Upload complete");
        // The server's stored bytes for the reservation's randtag must equal the file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.upload(randtag(activity)));

        // The next upload, of a content URI, through the same service sends that video
        final String first = randtag(activity);
        Uri content = Uri.parse("content://" + AUTHORITY + "/video/6");
        File second = video("second.mp4", 5000);
        serve(content, second, Integer.MAX_VALUE, null);
        pick(activity, content);
        // Delivers a second command, start id 2, to the same running service instead of building a
        // new one.
        service.withIntent(clickUpload(activity)).startCommand(0, 2);
        await("second upload", () -> !first.equals(randtag(activity)) && "Upload complete".equals(text(activity, R.id.textViewStatus)));
        assertArrayEquals(Files.readAllBytes(second.toPath()), server.upload(randtag(activity)));
        // The completion notification is looked up by tag (the upload id as text) and id 160.
        Notification done = notifications().getNotification(String.valueOf(activity.uploadId), 160);
        assertEquals("Upload complete: Holiday", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull("the progress notification is gone", notifications().getNotification(150));

        // Tapping it opens the uploaded video, through the main screen
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        done.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tapped intent is handed to a new StartupActivity, which must then start ACTION_VIEW
        // on the video address.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, tapped).setup().get();
        Intent opened = shadowOf(startup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(activity.videoUrl), opened.getData());
    }

    @Test
    public void aRestartWithNoIntentStopsTheService() {
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // A null intent, as on a restart by the system, must make the service stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusedUploads_failWithTheServersReason() throws Exception {
        File file = video("refused.mp4", 1000);
        // Each case pairs a device token with the reason the server gives: a token the server
        // never issued, and an issued token for which the server refuses uploads.
        String[][] cases = {{"not-a-token", "invalid device token"}, {server.issueToken("bob"), "upload not allowed"}};
        for (String[] c : cases) {
            UploadActivity activity = chosen(launchIntent(c[0]), Uri.fromFile(file), "Refused");
            startUploadService(activity);
            awaitStatus(activity, "Upload failed: " + c[1]);
            // The failure notification is looked up without a tag at id 160, and its text must be
            // the server's reason.
            Notification failed = notifications().getNotification(160);
            assertEquals("Upload failed: Refused", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(c[1], failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void uploadItem_checksTheNetwork() throws Exception {
        // A negative type makes setNetwork leave no active network.
        setNetwork(-1);
        UploadActivity activity = chosen(launchIntent("t"), Uri.fromFile(video("net.mp4", 2048)), "Net");
        // The click is handled, but it only shows the "No connection" dialog and starts no
        // service.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_upload));
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The shadow's active network stays unset, so the "Mobile data" dialog below can only come
        // from the network info in this broadcast.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_upload));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mobile data", shadowOf(confirm).getTitle().toString());
        // The confirmation names the upload size: 2048 bytes shown as 2.0 KiB.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("2.0 KiB"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The service starts only after the positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void cancel_serverDropsTheReservation_screenShowsCanceled() throws Exception {
        // An unreachable server keeps the reservation, and the cancel still ends
        for (boolean reachable : new boolean[] {true, false}) {
            // Runs the reachable case first, then the unreachable one; each run serves the same
            // URI again and builds a new activity and service.
            cancel(reachable);
        }
    }

    private void cancel(boolean reachable) throws Exception {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/video/7");
        // 2 << 20 is 2,097,152 bytes and 512 << 10 is 524,288, a quarter of that; with a gate that
        // is always false, the reader waits there for up to 1000 × 20 ms.
        serve(uri, video("long.mp4", 2 << 20), 512 << 10, () -> false); // stalls at 25% until interrupted
        final UploadActivity activity = chosen(launchIntent(server.issueToken("alice")), uri, "Too long");
        UploadService service = startUploadService(activity).get();
        // The listener is called from the upload's thread while the test reads the list, hence the
        // synchronized wrapper.
        final List<UploadEvent> events = Collections.synchronizedList(new ArrayList<UploadEvent>());
        service.uploadTask.addListener(events::add);
        // Once progress shows 25%, the reservation exists on the server, and the read is held at
        // the gate.
        awaitStatus(activity, "Uploading: 25%");
        String randtag = randtag(activity);
        assertTrue(server.reserved(randtag));
        assertTrue(activity.optionsMenu.findItem(R.id.action_cancel).isVisible());
        if (!reachable) {
            // Sets the task's private authority field so that the cancel's call cannot reach the
            // server.
            ReflectionHelpers.setField(service.uploadTask, "authority", "127.0.0.1:9");
        }
        final List<Intent> reports = Collections.synchronizedList(new ArrayList<Intent>());
        // Registered after the upload has started, so the list collects the cancel's reports and
        // any later progress reports.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("com.velbetra.ilos.uploader.UploadService.BROADCAST"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_cancel));
        // The cancel's last report: cancelled and no longer cancelling
        await("cancel ends", () -> "Upload canceled".equals(text(activity, R.id.textViewStatus)) && !activity.cancelRequested);
        // The cancel counts as under way if any single report had ISCANCELING set, even though the
        // last one must not.
        boolean cancelling = false;
        for (Intent report : reports) {
            cancelling |= report.getBooleanExtra(STATUS + "ISCANCELING", false);
        }
        assertTrue("the cancel was reported under way", cancelling);
        // A reachable server drops the reservation; an unreachable one still holds it.
        assertEquals(!reachable, server.reserved(randtag));
        if (reachable) {
            // The task's last event must report the slot as no longer reserved; this is checked
            // only when the server could be reached.
            assertFalse("the slot is free", events.get(events.size() - 1).slotReserved);
        }
        // Nothing may be stored, and neither the tagged nor the untagged notification at id 160
        // may remain.
        assertNull(server.upload(randtag));
        assertNull(notifications().getNotification(String.valueOf(activity.uploadId), 160));
        assertNull(notifications().getNotification(160));
    }

    @Test
    public void viewItem_returnsTheAddress_startupOpensIt() throws Exception {
        // The saved token, user id and canUpload flag make the startup screen's upload button open
        // the uploader for a result; commit() writes them before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("ilosUploadPrefs", Context.MODE_PRIVATE).edit()
                .putString("savedToken", server.issueToken("alice")).putString("userId", "7")
                .putBoolean("canUpload", true).commit();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.uploadButton.performClick();
        ShadowActivity.IntentForResult forUpload = shadowOf(startup).getNextStartedActivityForResult();
        // The intent that StartupActivity started for a result is itself used as the uploader's
        // launch intent.
        UploadActivity activity = chosen(forUpload.intent, Uri.fromFile(video("view.mp4", 4096)), "Watch me");
        startUploadService(activity);
        awaitStatus(activity, "Upload complete");
        assertTrue(activity.optionsMenu.findItem(R.id.action_view).isEnabled());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_view));
        // The view item finishes the uploader with RESULT_OK and a videoURL extra: the server's
        // base URL, then /video/manage/, then the randtag.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String url = result.getStringExtra("videoURL");
        assertEquals(server.baseUrl() + "/video/manage/" + randtag(activity), url);
        assertNotNull(server.upload(randtag(activity)));

        // Sends the result back under the same request intent; StartupActivity must then open the
        // address with ACTION_VIEW.
        shadowOf(startup).receiveResult(forUpload.intent, Activity.RESULT_OK, result);
        Intent opened = shadowOf(startup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());
    }

    /**
     * Builds an internal launch with an empty userToken; the server checks deviceToken only when
     * an upload runs, so tests that never upload pass any string.
     */
    private static Intent launchIntent(String deviceToken) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class);
        intent.putExtra("internalLaunch", true);
        intent.putExtra("userToken", "");
        intent.putExtra("deviceToken", deviceToken);
        return intent;
    }

    /**
     * Builds the uploader, picks uri and enters title; it asserts that the upload item ends up
     * enabled, which callers rely on.
     */
    private static UploadActivity chosen(Intent launch, Uri uri, String title) {
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, launch).setup().get();
        pick(activity, uri);
        activity.titleEdittext.setText(title);
        assertTrue(uploadItemEnabled(activity));
        return activity;
    }

    /** Taps the thumbnail and answers the video chooser it opens with uri. */
    private static void pick(UploadActivity activity, Uri uri) {
        activity.selectedImageView.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent inner = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT + " video/*", inner.getAction() + " " + inner.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs work that handling the result posted to the main looper, so the caller's assertions
        // see the loaded file.
        idle();
    }

    private static boolean uploadItemEnabled(UploadActivity activity) {
        // Menu state can change through work posted to the main looper, so that work runs before
        // the item is read.
        idle();
        return activity.optionsMenu.findItem(R.id.action_upload).isEnabled();
    }

    /**
     * Asserts the click was handled and takes the next started service from the application's
     * queue, so each call consumes one intent.
     */
    private static Intent clickUpload(UploadActivity activity) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_upload));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** Taps upload and runs the service with the intent it started, as Android would. */
    private static ServiceController<UploadService> startUploadService(UploadActivity activity) {
        // Creates the service and delivers the intent with flags 0 and start id 1.
        return Robolectric.buildService(UploadService.class, clickUpload(activity)).create().startCommand(0, 1);
    }

    private static void awaitStatus(final UploadActivity activity, final String status) throws Exception {
        await("status " + status, () -> status.equals(text(activity, R.id.textViewStatus)));
    }

    /** The reservation's randtag: the last segment of the video address the screen got. */
    private static String randtag(UploadActivity activity) {
        return Uri.parse(activity.videoUrl).getLastPathSegment();
    }

    private static String text(Activity activity, int id) {
        // The view under id must be a TextView; any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * A negative type clears the active network; any other value makes a connected network of that
     * type active.
     */
    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI updates take effect before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked before the deadline, so one that already holds returns at once.
     * Otherwise it polls every 20 ms, idling in between, and fails once 20,000 ms have passed.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }

    private File video(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding with size makes the contents repeatable: files of equal size get the same bytes,
        // and files of different sizes differ.
        new Random(size).nextBytes(bytes);
        // Files sit at the folder root by name, so a second call with the same name overwrites the
        // first.
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Serves the file at uri; a reader waits once at byte gateAt until gate is true or it is interrupted. */
    private static void serve(Uri uri, File file, final int gateAt, final Callable<Boolean> gate) throws IOException {
        // The bytes are read once; each stream the supplier creates starts at offset 0 over them
        // and has its own passed flag.
        final byte[] bytes = Files.readAllBytes(file.toPath());
        // Stored under the last path segment so that VideoProvider's query can return this file's
        // name, size and path.
        VideoProvider.files.put(uri.getLastPathSegment(), file);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(bytes) {
                    private boolean passed;

                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        // pos is ByteArrayInputStream's read position; each stream waits at the
                        // gate only once, on the first read that starts at or past gateAt.
                        if (pos >= gateAt && !passed) {
                            passed = true;
                            try {
                                // Waits in 20 ms steps for at most 1000 steps, about 20 s, and
                                // stops early when gate returns true.
                                for (int i = 0; i < 1000 && !gate.call(); i++) {
                                    Thread.sleep(20);
                                }
                            } catch (InterruptedException e) {
                                // Sets the interrupt flag again and goes on to read, so the
                                // interrupted reader still gets data and can see the interrupt.
                                Thread.currentThread().interrupt();
                            } catch (Exception e) {
                                // This read signature declares no checked exceptions, so any other
                                // failure of gate is rethrown as an unchecked one.
                                throw new IllegalStateException(e);
                            }
                        }
                        // A read that starts before gateAt is cut to end exactly there, so the
                        // wait happens at that offset: with gateAt 524,288, pos 524,000 and len
                        // 8192, it reads 288 bytes.
                        return super.read(b, off, pos < gateAt ? Math.min(len, gateAt - pos) : len);
                    }
                });
    }

    /** A provider's name and size for the served files (their bytes are registered streams). */
    public static final class VideoProvider extends ContentProvider {
        /**
         * Static and shared by all tests, keyed by a URI's last path segment; entries are added by
         * serve and by the tests themselves.
         */
        static final Map<String, File> files = new HashMap<String, File>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection and selection and returns one row built from the file registered
            // under the URI's last segment.
            File file = files.get(uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {file.getName(), file.length(), file.getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Reports the same type for every URI.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
