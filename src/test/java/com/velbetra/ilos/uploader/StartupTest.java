/*
 * Robolectric tests of StartupActivity against the IlosServer stub that TestServer starts:
 * logged-out and saved-token screens, cache cleanup, the pre-Lollipop first-start notice, sign-in
 * through the server's page, logout success and failure, and menu links. Credentials are written
 * straight into the ilosUploadPrefs preferences before a launch. Tokens and log records are then
 * checked on the stub. Background work runs off the main thread, so waitFor polls a condition for
 * up to 20 s and idles the main looper between polls so that posted results are delivered.
 */
package com.velbetra.ilos.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velbetra.ilos.TestServer;
import com.velbetra.ilos.stub.IlosServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * From the launcher: start, sign in, log out, and the web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private IlosServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @Test
    public void startsLoggedOutOrWithTheSavedToken() throws Exception {
        // Starts with no saved credentials, so the logged-out layout and menu are expected.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_guest_button).getVisibility());
        assertEquals(View.GONE, activity.uploadButton.getVisibility());
        assertTrue(activity.optionsMenu.findItem(R.id.action_register).isVisible());
        assertTrue(activity.optionsMenu.findItem(R.id.action_info).isVisible());
        assertFalse(activity.optionsMenu.findItem(R.id.action_logout).isVisible());
        // The event logger sends its device record to the log intake
        waitFor(() -> findRecord("initialize") != null);
        // The "initialize" record must carry this device's model and SDK level.
        assertEquals(Build.MODEL, findRecord("initialize").getString("Build.MODEL"));
        assertEquals(Build.VERSION.SDK_INT, findRecord("initialize").getInt("Build.VERSION.SDK_INT"));

        // A token the stub accepts, user id "7" and upload rights; a new launch must read them at
        // startup.
        saveCredentials(server.issueToken("alice"), "7", true);
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.GONE, activity.loginButton.getVisibility());
        assertEquals(View.VISIBLE, activity.uploadButton.getVisibility());
        assertTrue(activity.optionsMenu.findItem(R.id.action_ilos_website).isVisible());
        assertTrue(activity.optionsMenu.findItem(R.id.action_logout).isVisible());
        assertEquals("7", DeviceInfo.getInstance().userId);
    }

    @Test
    public void cleansOnlyStaleCacheFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stale thumbnails are 25 h old and fresh ones 23 h; stale uploads are 3 h old and fresh
        // ones 1 h. The cutoffs must fall between these ages.
        File staleThumbnail = cacheFile(context.getCacheDir(), "thumbnails/old.png", 25);
        File freshThumbnail = cacheFile(context.getCacheDir(), "thumbnails/new.png", 23);
        File staleUpload = cacheFile(context.getCacheDir(), "uploadcache/sub/old.mp4", 3);
        File freshUpload = cacheFile(context.getCacheDir(), "uploadcache/new.mp4", 1);
        Robolectric.buildActivity(StartupActivity.class).setup();
        // Cleanup runs in the background, so this polls until both stale files are gone.
        waitFor(() -> !staleThumbnail.exists() && !staleUpload.exists());
        assertTrue(freshThumbnail.exists());
        assertTrue(freshUpload.exists());
        // Only files are removed; the emptied sub folder stays.
        assertTrue(staleUpload.getParentFile().isDirectory());
    }

    @Test
    public void firstStartNoticeOnlyBelowLollipopAndOnce() throws Exception {
        Robolectric.buildActivity(StartupActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // On the real SDK level no notice appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field read by every later test, so finally restores it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            Robolectric.buildActivity(StartupActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            // The notice names the device's Android release.
            assertTrue(shadowOf(notice).getMessage().toString().contains(Build.VERSION.RELEASE));
            notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Resetting means the null check below can only see a dialog from the next launch.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(StartupActivity.class).setup();
            // There is nothing to poll for when expecting no dialog, so a fixed 300 ms gives the
            // background check time to run.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void signsInThroughTheServerPage() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.loginButton.performClick();
        Intent signInIntent = shadowOf(startup).getNextStartedActivityForResult().intent;
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        WebView webView = (WebView) signIn.findViewById(R.id.webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The sign-in web view must open the stub's device-token page.
        assertEquals(server.baseUrl() + "/newDeviceToken", page);

        // The web view's part: submit the form, follow to the result page and report it loaded
        HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        OutputStream body = form.getOutputStream();
        body.write("username=alice&password=alice-pass".getBytes("UTF-8"));
        body.close();
        assertEquals(302, form.getResponseCode());
        // Location is a path on the stub, so the base URL is prefixed.
        String resultPage = server.baseUrl() + form.getHeaderField("Location");
        // A result page on another host is not the server's answer
        shadowOf(webView).getWebViewClient().onPageFinished(webView,
                "https://other.test/newDeviceTokenResult/forged?userId=1&canUpload=true");
        // A forged result page from another host must not end sign-in.
        assertFalse(signIn.isFinishing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, resultPage);

        assertTrue(signIn.isFinishing());
        // Hands the sign-in screen's result back to the startup screen, as the system would.
        shadowOf(startup).receiveResult(signInIntent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        String token = startup.prefs.getString("savedToken", "");
        // The saved token must be one the stub accepts.
        assertTrue(server.tokenValid(token));
        assertEquals(View.VISIBLE, startup.uploadButton.getVisibility());
        assertEquals(View.GONE, startup.loginButton.getVisibility());
        StartupActivity restarted = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // A new launch must come up logged in from the saved token alone.
        assertTrue(restarted.loggedIn);
        assertTrue(restarted.optionsMenu.findItem(R.id.action_logout).isVisible());
    }

    @Test
    public void logsOutThroughTheServer() throws Exception {
        String token = server.issueToken("alice");
        saveCredentials(token, "7", true);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // logoutTask returns to null when the logout has finished.
        waitFor(() -> activity.logoutTask == null);
        // The stub must have revoked the token.
        assertFalse(server.tokenValid(token));
        assertFalse(activity.prefs.contains("savedToken"));
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
        assertEquals(View.GONE, activity.uploadButton.getVisibility());
        assertNotNull(findRecord("logOut"));
    }

    @Test
    public void logoutFailureKeepsTheLoginAndAnUnknownTokenCountsAsLoggedOut() throws Exception {
        saveCredentials(server.issueToken("alice"), "7", true);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Points the server address at a local port where the logout request is expected to fail.
        // finally restores it so later requests reach the stub.
        System.setProperty("ilos.server", "http://127.0.0.1:9");
        try {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
            waitFor(() -> activity.logoutTask == null);
        } finally {
            System.setProperty("ilos.server", server.baseUrl());
        }
        assertEquals(activity.getString(R.string.error_logout), ShadowToast.getTextOfLatestToast());
        // A failed logout keeps the user logged in.
        assertTrue(activity.loggedIn);

        // A token the stub does not know.
        saveCredentials("no-such-token", "7", true);
        StartupActivity other = Robolectric.buildActivity(StartupActivity.class).setup().get();
        other.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // The failure's error record names logOut. It waited for the intake (the same unreachable
        // server) and goes with the next record, this logout's, stamped when it reaches the intake
        // (the main looper stays still, so this logout has not ended yet)
        long end = System.currentTimeMillis() + 20000;
        // Polls without idling the main looper, unlike waitFor, so this logout cannot finish while
        // its error record is awaited.
        while (findError("logOut") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        JSONObject error = findError("logOut");
        assertEquals("LogoutClient", error.getString("class"));
        assertEquals("7", error.getString("userId"));
        assertTrue(error.has("date") && error.has("session.UUID"));
        // waitFor idles, letting the logout finish; the unknown token must count as logged out.
        waitFor(() -> other.logoutTask == null);
        assertFalse(other.loggedIn);
        assertFalse(other.prefs.contains("savedToken"));
    }

    @Test
    public void menuOpensWebsiteRegisterAndAbout() throws Exception {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_register));
        assertOpens(shadowOf(activity).getNextStartedActivity(), server.baseUrl() + "/register");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_ilos_website));
        assertOpens(shadowOf(activity).getNextStartedActivity(), server.baseUrl());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        Intent aboutIntent = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // The version text comes from the app's version name.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
        about.findViewById(R.id.textViewTerms).performClick();
        assertOpens(shadowOf(about).getNextStartedActivity(), server.baseUrl() + "/terms");
    }

    private static void assertOpens(Intent intent, String address) throws IOException {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
        // Besides the intent, the address must really answer 200 on the stub.
        assertEquals(200, ((HttpURLConnection) new URL(address).openConnection()).getResponseCode());
    }

    private static void saveCredentials(String token, String userId, boolean canUpload) {
        // Same preferences file and keys the activity reads; commit writes synchronously, so the
        // next launch sees the values.
        RuntimeEnvironment.getApplication().getSharedPreferences("ilosUploadPrefs", Context.MODE_PRIVATE).edit()
                .putString("savedToken", token).putString("userId", userId).putBoolean("canUpload", canUpload).commit();
    }

    private static File cacheFile(File cacheDir, String path, int hoursOld) throws IOException {
        File file = new File(cacheDir, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The long literal keeps the product in long arithmetic; in int it would overflow beyond
        // about 596 hours.
        file.setLastModified(System.currentTimeMillis() - hoursOld * 3600000L);
        return file;
    }

    /**
     * Returns the first log record whose calledFrom matches, or null if none has arrived yet.
     */
    private JSONObject findRecord(String calledFrom) throws Exception {
        for (String record : server.logRecords()) {
            JSONObject json = new JSONObject(record);
            if (calledFrom.equals(json.optString("calledFrom"))) {
                return json;
            }
        }
        return null;
    }

    private JSONObject findError(String calledFrom) throws Exception {
        for (String record : server.logRecords()) {
            JSONObject json = new JSONObject(record);
            // Only records that carry exception.class count as errors.
            if (calledFrom.equals(json.optString("calledFrom")) && json.has("exception.class")) {
                return json;
            }
        }
        return null;
    }

    /**
     * Package-visible so other tests can use it. The condition is checked before any idle, so a
     * condition already true returns at once; after 20 s the test fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
