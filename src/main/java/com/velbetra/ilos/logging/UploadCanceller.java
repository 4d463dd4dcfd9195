/*
 * Cancels a VideoUploader's upload on its own thread. First it interrupts the upload thread, waits
 * up to six seconds, and reports a thread that is still alive. Then, depending on randtag, it
 * either asks the server to cancel the slot reservation or just clears the slot-reserved flag.
 * When it asks the server, the flag is set from the server's JSON reply and the outcome is logged
 * through the uploader's event logger. Finally it stops the uploader, calls finishUpload with
 * false, and clears the cancelling flag.
 */
package com.velbetra.ilos.logging;

import util.json.JsonMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

final class UploadCanceller implements Runnable {

    /**
     * The canceller reads and writes this uploader's fields directly, including connection,
     * lastError and randtag, so the two share that state.
     */
    private VideoUploader uploader;

    UploadCanceller(VideoUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        if (uploader.uploadThread.isAlive()) {
            try {
                uploader.setStatus("Interrupting upload thread");
                uploader.uploadThread.interrupt();
                // After 6000 ms, a thread that is still alive is reported to onUploadThreadStuck
                // with null, and cancellation carries on anyway.
                uploader.uploadThread.join(6000);
                if (uploader.uploadThread.isAlive()) {
                    uploader.onUploadThreadStuck(null);
                }
            } catch (InterruptedException ex) {
            }
        }

        // we are canceling our process here
        if (uploader.randtag != "") {
            // lastError is reused below as the buffer for the server's raw reply, so it is cleared
            // first.
            uploader.lastError = "";
            try {

                uploader.setStatus("Sending cancel upload command to server");
                String postURL = uploader.basePath + "apiCancelUpload";
                // All four values are UTF-8 URL-encoded and sent in the query string, even though
                // the method is POST.
                String params = "token=" + URLEncoder.encode(uploader.uploadToken, "UTF-8")
                        + "&tokenType=" + URLEncoder.encode(uploader.tokenType, "UTF-8")
                        + "&deviceId=" + URLEncoder.encode(uploader.deviceId, "UTF-8")
                        + "&randtag=" + URLEncoder.encode(uploader.randtag, "UTF-8");
                // Built by plain concatenation as scheme, "://", authority, basePath,
                // "apiCancelUpload", "?" and params. The single-string URI constructor parses that
                // text as it is.
                final URL url = new URI(uploader.scheme + "://" + uploader.authority + postURL + "?" + params).toURL();

                // Stored in the uploader's shared connection field rather than in a local
                // variable.
                uploader.connection = (HttpURLConnection) url.openConnection();

                uploader.connection.setDoOutput(true);
                uploader.connection.setInstanceFollowRedirects(false);
                uploader.connection.setRequestMethod("POST");
                uploader.connection.setRequestProperty("Content-Type", "multipart/form-data");
                uploader.connection.setRequestProperty("User-Agent", uploader.userAgent);
                uploader.connection.setConnectTimeout(10000);
                uploader.connection.setReadTimeout(10000);

                uploader.setStatus("Waiting for upload cancel response from server");
                String serverLine;
                try {
                    // Nothing is written to the request body; the query string carries everything
                    // the server gets.
                    uploader.connection.connect();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(uploader.connection.getInputStream()));

                    uploader.lastError = "";
                    serverLine = in.readLine();


                    // Lines are joined with no separator into lastError, which the parse below
                    // reads.
                    uploader.lastError += serverLine;
                    while (serverLine != null) {
                        serverLine = in.readLine();
                        if (serverLine != null) {
                            uploader.lastError += serverLine;
                        }
                    }
                    in.close();
                } catch (SocketTimeoutException e) {
                    // Both network failures go on: the missing reply reads as a failed cancel, so
                    // the slot stays reserved, and the final steps below run.
                    uploader.eventLogger.logError(e, "cancelUpload", "IlosUpload");
                    uploader.setStatus("Timeout removing video slot reservation");
                    uploader.setSlotReserved(false);
                } catch (IOException e) {
                    uploader.eventLogger.logError(e, "cancelUpload", "IlosUpload");
                    uploader.setStatus("IOException removing video slot reservation: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    uploader.setSlotReserved(false);
                } finally {
                    // Also closes the reply's stream, and so the reader, when reading it failed.
                    uploader.connection.disconnect();
                }

                String failReason = null;
                // Both keep these defaults when the reply lacks the keys, so a reply without
                // worked counts as a failed cancel.
                Boolean worked = false;
                JsonMap jsonObject;
                String badResponseReason = "Server response invalid (canceling)";
                try {
                    jsonObject = new JsonMap(uploader.lastError);
                    if (jsonObject.has("failReason")) {
                        failReason = jsonObject.optString("failReason");
                    }

                    if (jsonObject.has("worked")) {
                        worked = jsonObject.optBoolean("worked");
                    }
                } catch (Exception e) {
                    // the server response could not be parsed
                    failReason = badResponseReason;
                }

                JsonMap logObj = new JsonMap();
                logObj.put("class", "IlosUpload");
                logObj.put("calledFrom", "cancelUpload");
                logObj.put("uploadUUID", uploader.uploadUuid.toString());
                logObj.put("uploadToken", uploader.uploadToken);
                logObj.put("uploadCanceledWorked", worked);
                // On success, randtag becomes the empty literal, so a later run skips the server
                // call and only clears the slot flag.
                if (worked) {
                    uploader.setSlotReserved(false);
                    uploader.setStatus("Video slot reservation successfully canceled");
                    uploader.randtag = "";
                    logObj.put("severity", "Informational");
                } else {
                    logObj.put("severity", "Error");
                    // Any unconfirmed cancel, including an unparseable reply, marks the slot
                    // reserved. This overrides the false set by the network handlers above.
                    uploader.setSlotReserved(true);
                    if (failReason != null) {
                        logObj.put("failReason", failReason);
                        uploader.setStatus("Video upload cancellation failed: " + failReason);
                    } else {
                        logObj.put("failReason", "unknown");
                        uploader.setStatus("Video upload cancellation failed");
                    }
                }
                uploader.eventLogger.enqueue(logObj);

            } catch (Exception e) {
                // Other failures, such as an encoding or URI error, clear the slot flag without
                // any server confirmation, unlike the failed-reply path.
                uploader.eventLogger.logError(e, "cancelUpload", "IlosUpload");
                uploader.setSlotReserved(false);
                uploader.setStatus("Error removing video slot reservation");
            }
        } else {
            // No server call is made; the slot is simply marked free.
            uploader.setSlotReserved(false);
        }

        // These run on every path.
        uploader.setStatus("Upload Canceled");
        uploader.setRunning(false);
        uploader.finishUpload(false);

        // Cleared only after the uploader has been stopped and finished, so it reads as true until
        // then.
        uploader.setCancelling(false);
    }
}
