/*
 * Robolectric tests that run VideoUploader against a small HTTP server of their own, which answers
 * the pre-upload and upload requests with whatever reply the test has set. Each run collects the
 * uploader's events, waits for the upload thread to end and checks the last event, while the
 * server records the raw query of every /api/ request. The shared server still starts first,
 * because its address is what ilos.server is restored to.
 */
package com.velbetra.ilos.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velbetra.ilos.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How VideoUploader reads the server's replies: each bad reply ends as a failed upload with its reason. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploaderTest {
    /**
     * A pre-upload reply that reserves a slot, letting a run go on to the upload request.
     */
    private static final String RESERVED = "{\"worked\":true,\"randtag\":\"r1\",\"manageVideoURL\":\"/video/manage/r1\"}";

    private HttpServer http;
    /**
     * Volatile because the server's handler thread reads these while the test thread sets them.
     */
    private volatile String preUploadReply;
    private volatile String uploadReply;
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        TestServer.start();
        // Port 0 takes a free loopback port, and the one handler serves every path.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    @Test
    public void badReplies_endAsFailedUploadsWithTheRightReason() throws Exception {
        // Each row holds a pre-upload reply, an upload reply and the expected failReason; rows
        // with a null upload reply must fail at the pre-upload step, before that reply is asked
        // for.
        String[][] cases = {
            {"{\"worked\":false,\"failReason\":\"quota exceeded\"}", null, "quota exceeded"},
            {"<html>Service unavailable</html>", null, "Server response invalid (reserving slot)"},
            {"{\"randtag\":\"r1\"}", null, "Server response was invalid"},
            {RESERVED, "<html>Internal error</html>", "Server response invalid (upload response)"},
            {RESERVED, "{\"manageVideoURL\":\"/video/manage/r1\"}", "Video upload failed"},
            {RESERVED, "{\"worked\":false,\"failReason\":\"disk full\"}", "disk full"},
        };
        for (String[] c : cases) {
            preUploadReply = c[0];
            uploadReply = c[1];
            UploadEvent last = run(uploader("Title"));
            assertFalse(c[0], last.busy);
            assertTrue(c[0], last.failed);
            assertFalse(c[0], last.worked);
            // Non-JSON text, JSON without worked, and worked false each give a reason of their own
            // at each of the two steps.
            assertEquals(c[0] + " / " + c[1], c[2], last.failReason);
        }
    }

    @Test
    public void valuesNeedingEscapesReachTheServerAsWritten_andARetryAfterAFailureWorks() throws Exception {
        // The ampersand, slash, percent, question mark, spaces and accented letter all need
        // escaping in a query.
        String title = "Café & co/100% ?";
        VideoUploader uploader = uploader(title);
        preUploadReply = "{\"worked\":false,\"failReason\":\"quota exceeded\"}";
        assertTrue(run(uploader).failed);

        preUploadReply = RESERVED;
        uploadReply = "{\"worked\":true}";
        UploadEvent last = run(uploader);
        assertTrue(last.worked);
        assertFalse("the retry worked", last.failed);
        assertNull(last.failReason);
        // The 3 is the failed try's pre-upload plus the retry's pre-upload and upload.
        assertEquals(3, queries.size());
        for (String query : queries) {
            // Decoding the raw query must give back the title exactly, as its last parameter.
            assertTrue(query, URLDecoder.decode(query, "UTF-8").endsWith("&videoTitle=" + title));
        }
    }

    /** An uploader of a small file with the given title, against the test server here. */
    private VideoUploader uploader(String title) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        OutputStream out = new FileOutputStream(file);
        out.write(new byte[4096]);
        out.close();
        String server = System.getProperty("ilos.server");
        // The address is swapped only while the uploader is built, so the test relies on it being
        // read then; restoring needs the value TestServer.start set in setUp, because setProperty
        // refuses null.
        System.setProperty("ilos.server", "http://127.0.0.1:" + http.getAddress().getPort());
        VideoUploader uploader;
        try {
            uploader = new VideoUploader("token", "device", "7", file, title, false, RuntimeEnvironment.getApplication());
        } finally {
            System.setProperty("ilos.server", server);
        }
        return uploader;
    }

    /** Runs one upload; the last event it reported. */
    private UploadEvent run(VideoUploader uploader) throws Exception {
        final List<UploadEvent> events = Collections.synchronizedList(new ArrayList<UploadEvent>());
        // Events arrive on the upload thread, hence the synchronized list; a fresh list per run
        // keeps runs apart.
        uploader.addListener(events::add);
        uploader.startUpload();
        uploader.uploadThread.join(20000);
        assertFalse("upload thread ended", uploader.uploadThread.isAlive());
        // Throws if the run reported no event at all.
        return events.get(events.size() - 1);
    }

    private void answer(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        while (in.read(new byte[8192]) != -1) {
            // the whole request is read before the reply
        }
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/")) {
            // The raw query stays percent-encoded, as it was sent.
            queries.add(ex.getRequestURI().getRawQuery());
        }
        String reply = path.endsWith("/apiPreUpload") ? preUploadReply
                : path.endsWith("/apiUpload") ? uploadReply : "{\"response\":\"ok\"}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
