/*
 * Robolectric tests that send log records through the logger singleton and read them back from the
 * shared local server's intake. Each test makes the logger send, then polls the server until a
 * record with text unique to that test arrives, parses it as JSON and checks the stamped fields.
 * One test points the server property at an unserved address for a while to stop the sending
 * thread, then restores it.
 */
package com.velbetra.ilos.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.velbetra.ilos.TestServer;
import com.velbetra.ilos.stub.IlosServer;
import com.velbetra.ilos.uploader.ScreencapActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

/**
 * Records reach the log intake stamped with date, session and user id.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void errorRecordReachesTheIntakeStamped() throws Exception {
        IlosServer server = TestServer.start();
        EventLogger logger = EventLogger.getInstance();
        // The id is set before logging, so the record checked below carries "7".
        logger.setUserId("7");
        logger.logError(new IOException("disk gone"), "copyFile", "UploadActivity");

        JSONObject record = awaitRecord(server, "disk gone");
        assertEquals("Error", record.getString("severity"));
        assertEquals("IOException", record.getString("exception.class"));
        assertEquals("copyFile", record.getString("calledFrom"));
        assertEquals("7", record.getString("userId"));
        assertEquals(logger.sessionUuid.toString(), record.getString("session.UUID"));
        // The date must read as yyyy/MM/dd HH:mm:ss, digits only, with no zone.
        assertTrue(record.getString("date").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void anUnreachableIntakeEndsTheSender_theRecordGoesWithTheNextOne() throws Exception {
        IlosServer server = TestServer.start();
        EventLogger logger = EventLogger.getInstance();
        // Nothing in the test serves this address, so sending fails and the sender thread is
        // expected to end.
        System.setProperty("ilos.server", "http://127.0.0.1:9");
        try {
            logger.logError(new IOException("intake away"), "copyFile", "UploadActivity");
            // Waits at most 20 seconds; the assert then tells a thread that ended from one still
            // waiting.
            logger.logThread.join(20000);
            assertFalse("the sender ended", logger.logThread.isAlive());
        } finally {
            // Restored in finally so a failed assert does not leave later tests logging to the
            // wrong address.
            System.setProperty("ilos.server", server.baseUrl());
        }
        // This record needs a new sender, and both texts must then arrive, the first one held
        // since its failed send.
        logger.logError(new IOException("intake back"), "copyFile", "UploadActivity");
        awaitRecord(server, "intake away");
        awaitRecord(server, "intake back");
    }

    @Test
    public void playWithNoPlayerLeavesAnErrorRecordNamingItsMethod() throws Exception {
        IlosServer server = TestServer.start();
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "screenrecordings/none.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        // The file provider keeps the roots it read, and each test has a files folder of its own
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ScreencapActivity activity = Robolectric.buildActivity(ScreencapActivity.class,
                new Intent().putExtra("notSignedIn", true)).setup().get();
        // With activity checking on, starting an activity no app handles throws
        // ActivityNotFoundException, which playVideo is expected to log.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no player installed
        activity.playVideo(clip);

        // The key and value are matched as the record's JSON text holds them, with no space after
        // the colon.
        JSONObject record = awaitRecord(server, "\"calledFrom\":\"playVideo\"");
        assertEquals("ActivityNotFoundException", record.getString("exception.class"));
        assertEquals("ScreencapActivity", record.getString("class"));
        assertTrue(record.has("date") && record.has("session.UUID") && record.has("userId"));
    }

    /** The first record at the intake whose text contains the given part. */
    static JSONObject awaitRecord(IlosServer server, String part) throws Exception {
        // Polls every 20 ms for up to 20 seconds, since records reach the server from another
        // thread.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (String text : server.logRecords()) {
                if (text.contains(part)) {
                    return new JSONObject(text);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no record with " + part);
    }
}
