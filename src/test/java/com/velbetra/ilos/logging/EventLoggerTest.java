package com.velbetra.ilos.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetra.ilos.TestServer;
import com.velbetra.ilos.stub.IlosServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Job 12: records reach the log intake stamped with date, session and user id.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void errorRecordReachesTheIntakeStamped() throws Exception {
        IlosServer server = TestServer.start();
        EventLogger logger = EventLogger.getInstance();
        logger.setUserId("7");
        logger.logError(new IOException("disk gone"), "copyFile", "UploadActivity");

        JSONObject record = null;
        long end = System.currentTimeMillis() + 20000;
        while (record == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            for (String text : server.logRecords()) {
                if (text.contains("disk gone")) {
                    record = new JSONObject(text);
                }
            }
        }
        assertEquals("Error", record.getString("severity"));
        assertEquals("IOException", record.getString("exception.class"));
        assertEquals("copyFile", record.getString("calledFrom"));
        assertEquals("7", record.getString("userId"));
        assertEquals(logger.sessionUuid.toString(), record.getString("session.UUID"));
        assertTrue(record.getString("date").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
