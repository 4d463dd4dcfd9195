package com.velbetra.ilos.logging;

import android.os.Debug;
import android.util.Log;

import org.json.JSONException;

import util.json.JsonMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Works through EventLogger.pending one entry at a time, stamping and posting each. Returns when
 * the queue is empty, an entry cannot be sent or a debugger is attached.
 */
final class LogSender implements Runnable{

    private EventLogger logger;
    private HttpURLConnection connection;
    private String userAgent;

    public LogSender(EventLogger loggerService) {
        logger = loggerService;
        userAgent = "ILOS_APP_Android V";
    }

    @Override
    public final void run() {
        boolean keepGoing = true;
        while (keepGoing) {
            // Read again on every pass, because other threads keep adding records while this loop
            // runs.
            int queueLength = logger.pending.length();
            try {
                if (queueLength>0) {
                    Object entry = logger.pending.opt(0);
                    if (entry == null) {
                        throw new JSONException("JSONArray[0] not found.");
                    }
                    JsonMap jsonObject = (JsonMap) entry;
                    // Stamped at send time, so a setUserId made after enqueueing still reaches the
                    // record. The date is local time, for example yyyy/MM/dd HH:mm:ss.
                    jsonObject.put("date",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                    jsonObject.put("session.UUID",logger.sessionUuid.toString());
                    jsonObject.put("userId",logger.userId);
                    String jsonString = jsonObject.toString();

                    if (!Debug.isDebuggerConnected()) { // shunt log when debugging
                        // The system property ilos.server points the intake at another server, as
                        // it does the app's endpoints.
                        URI intake = URI.create(System.getProperty("ilos.server", "https://logs-01.loggly.com"));
                        final URL url = new URI(intake.getScheme(), intake.getRawAuthority(), "/inputs/YOUR_LOGGLY_TOKEN/tag/Android_App/", "", "").toURL();
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setInstanceFollowRedirects(false);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "multipart/form-data");
                        connection.setRequestProperty("User-Agent", userAgent);
                        // 5 s connect and read limits keep one unreachable endpoint from holding
                        // up the queue for long.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);

                        try {
                            OutputStream output = connection.getOutputStream();
                            byte[] bytes = jsonString.getBytes();
                            output.write(bytes);
                            // The break leaves the loop before the removal below, so this entry
                            // stays in pending.
                            if (logger.logThread.isInterrupted()) {
                                output.flush();
                                keepGoing = false;
                                break;
                            }
                            output.flush();
                        } catch (SocketTimeoutException e) {
                        }

                        // A write timeout above is ignored, and the response is still read.
                        String serverLine;
                        try {
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(connection.getInputStream()));
                            serverLine = in.readLine();
                            String allServerLines = ""+serverLine;
                            while (serverLine != null) {
                                // The reply is only printed; allServerLines is built but never
                                // examined.
                                System.out.println(serverLine);
                                serverLine = in.readLine();
                                if (serverLine!=null) {
                                    allServerLines += serverLine;
                                }
                            }
                            in.close();
                        } catch (SocketTimeoutException e) {
                        }

                    } else {
                        // Nothing is sent and the loop stops, but entry 0 is still dropped below.
                        Log.d(logger.tag, "Debugger connected, not sending log!");
                        keepGoing = false;
                    }
                    // the entry is dropped whether or not it was sent
                    // (under the logger's lock, which enqueue holds while it adds to the array)
                    synchronized (logger) {
                        logger.pending.remove(0);
                    }

                } else {
                    // queue is empty so don't loop again. Looked at again under the logger's lock,
                    // which enqueue holds: a record added before it is sent by this loop, and one
                    // added after it finds no sender and starts one.
                    synchronized (logger) {
                        keepGoing = logger.pending.length() > 0;
                        if (!keepGoing) {
                            logger.logThread = null;
                        }
                    }
                }

                if (keepGoing) {
                    Thread.sleep(100);
                }

            } catch (IOException e) {
                // An entry that could not be sent stays in pending and the loop ends; the next
                // record starts a sender that tries it again.
                Logger.getLogger(EventLogger.class.getName()).log(Level.SEVERE, null, e);
                keepGoing = false;
            } catch (URISyntaxException e) {
                Logger.getLogger(EventLogger.class.getName()).log(Level.SEVERE, null, e);
            } catch (InterruptedException e) {
                Logger.getLogger(EventLogger.class.getName()).log(Level.SEVERE, null, e);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Also closes the request and reply streams when sending failed.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
