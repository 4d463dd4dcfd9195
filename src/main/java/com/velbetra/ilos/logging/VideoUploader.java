/*
 * Uploads one video, from a File or from an Android content Uri, to a server in two HTTP POSTs
 * made on a background thread. The first POST reserves a slot and returns a randtag. The second
 * streams the bytes as a multipart body tagged with that randtag. Each state change goes through a
 * setter that calls notifyListeners, which hands a full UploadEvent snapshot to every registered
 * UploadListener on the calling thread. Progress is also mirrored as JSON events queued to
 * EventLogger. startUpload resets state and starts run() on a new thread; cancelUpload marks the
 * upload cancelled and passes this object to an UploadCanceller on another thread.
 */
package com.velbetra.ilos.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velbetra.ilos.tools.ServerConfig;
import com.velbetra.ilos.tools.UriUtils;
import com.velbetra.ilos.uploader.ListenerRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.json.JsonMap;

/**
 * One instance drives one upload attempt at a time. Several fields, including connection,
 * uploadThread and cancelled, have package access, so code in this package can reach the live
 * connection and thread.
 */
public class VideoUploader implements Runnable {

    /**
     * Listeners are stored by class; notifyListeners fetches only the UploadListener.class
     * entries.
     */
    private ListenerRegistry listeners       = new ListenerRegistry();

    private String status;
    private String manageUrl                 = null;
    String randtag;
    private String randtagResponse           = null;
    private String uploadResponse            = null;
    String lastError                         = null;
    /**
     * Volatile because run() writes it on the upload thread while cancelUpload reads it on the
     * caller's thread.
     */
    private volatile boolean running;
    private boolean slotReserved;
    private boolean uploadSucceeded;
    boolean complete;
    boolean ready;
    private int progress;
    private boolean failed                   = false;
    private String failReason                = null;
    String userAgent  = "";
    /**
     * Volatile because cancelUpload sets it and isCanceled reads it, possibly from different
     * threads.
     */
    volatile boolean cancelled               = false;
    private boolean cancelling               = false;
    Thread uploadThread;
    String uploadToken                       = null;
    String tokenType                         = null;
    String deviceId                          = null;
    private File   file                      = null;
    private Uri    uri                       = null;
    private String fileName                  = null;
    private String videoTitle                = null;
    String scheme;
    String authority;
    String basePath;
    private String webBase;
    HttpURLConnection connection;
    /**
     * Starts at -1 so that the first setProgress call, even with 0, counts as a change and
     * notifies listeners.
     */
    private int lastProgress                 = -1;
    EventLogger eventLogger                  = EventLogger.getInstance();
    /**
     * A new random id for each instance, put into every event this class queues, so one upload's
     * log entries can be grouped.
     */
    UUID uploadUuid                          = UUID.randomUUID();
    private Context context;

    /**
     * Queues a creation event, stores the credentials and source, picks scheme, host and paths
     * from ServerConfig by testEnv, and builds the User-Agent. file.getName() is called before any
     * field is set, so a null file throws here.
     */
    public VideoUploader(String token, String tokenType, String deviceId, File file, String videoTitle, boolean testEnv, Context context) {
        JsonMap jm = new JsonMap();
        jm.put("class", "IlosUpload");
        jm.put("calledFrom", "IlosUpload (File)");
        jm.put("severity", "Informational");
        jm.put("uploadUUID", uploadUuid.toString());
        jm.put("uploadToken", token);
        jm.put("videoTitle", videoTitle);
        jm.put("fileName", file.getName());

        eventLogger.enqueue(jm);


        uploadToken        = token;
        this.tokenType     = tokenType;
        this.deviceId      = deviceId;
        this.file          = file;
        this.videoTitle    = videoTitle;
        this.context       = context;

        scheme             = ServerConfig.getScheme(testEnv);
        authority          = ServerConfig.getAuthority(testEnv);
        basePath           = ServerConfig.getApiBasePath(testEnv);
        webBase            = ServerConfig.getWebBase(testEnv);
        userAgent          = "ILOS_APP_Android V";

        // If the package lookup fails, the agent stays as the bare prefix with no version
        // appended.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent += pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


  /**
   * Same setup as the File constructor, but the caller supplies fileName because only the Uri is
   * known; file stays null, so run() reads through the ContentResolver and sends this name
   * URL-encoded.
   */
  public VideoUploader(String token, String tokenType, String deviceId, Uri theUri, String fileName , String videoTitle, boolean testEnv, Context context) {

        JsonMap jm = new JsonMap();
        jm.put("class", "IlosUpload");
        jm.put("calledFrom", "IlosUpload (Uri)");
        jm.put("severity", "Informational");
        jm.put("uploadUUID", uploadUuid.toString());
        jm.put("uploadToken", token);
        jm.put("videoTitle", videoTitle);
        jm.put("fileName", fileName);

        eventLogger.enqueue(jm);

        uploadToken        = token;
        this.tokenType     = tokenType;
        this.deviceId      = deviceId;
        uri                = theUri;
        this.fileName      = fileName;
        this.videoTitle    = videoTitle;
        this.context       = context;

        scheme             = ServerConfig.getScheme(testEnv);
        authority          = ServerConfig.getAuthority(testEnv);
        basePath           = ServerConfig.getApiBasePath(testEnv);
        webBase            = ServerConfig.getWebBase(testEnv);
        userAgent          = "ILOS_APP_Android V";

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent += pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies only when the whole percentage changes. With 262144-byte reads, a 10485760-byte
     * file gains 2.5 percent per read, so every read notifies. A 104857600-byte file gains 0.25
     * percent, so roughly every fourth read does.
     */
    private void setProgress(int progress) {
        this.progress = progress;
        if (lastProgress != progress) {
            notifyListeners();
            System.out.printf("%d\r", progress);
            lastProgress = progress;
        }
    }


    /**
     * Notifies on every call, even when the text is unchanged.
     */
    void setStatus(String status) {
        this.status = status;
        notifyListeners();
    }


    void setRunning(boolean running) {
        this.running = running;
        notifyListeners();
    }

    // Always marks the upload as failed; the flag argument is not used
    private void setFailed(boolean failed, String failReason) {
        this.failed = true;
        this.failReason = failReason;
        notifyListeners();
    }


    void setCancelling(boolean cancelling) {
        this.cancelling = cancelling;
        notifyListeners();
    }


    /**
     * The upload thread did not end within the wait after its interrupt. It is logged, and the
     * cancel goes on without it.
     */
    void onUploadThreadStuck(Thread thread) {
        // Logs at Error severity and changes only the status text; running, failed and cancelled
        // keep their values.
        JsonMap jm = new JsonMap();
        jm.put("class", "IlosUpload");
        jm.put("calledFrom", "onUploadThreadStuck");
        jm.put("severity", "Error");
        jm.put("uploadUUID", uploadUuid.toString());
        jm.put("uploadToken", uploadToken);
        eventLogger.enqueue(jm);
        setStatus("Upload thread did not stop");
    }


    void setSlotReserved(boolean slotReserved) {
        this.slotReserved = slotReserved;
        notifyListeners();
    }


    /**
     * Sets running directly rather than through setRunning, so a single event carries both the
     * result and running=false.
     */
    void finishUpload(boolean success) {
        this.uploadSucceeded = success;
        this.running = false;
        notifyListeners();
    }


    /**
     * Builds a fresh snapshot of all flags and texts on each call and calls the listeners one by
     * one on the current thread. A listener that throws skips the listeners after it, and the
     * exception reaches the setter's caller, which may be run().
     */
    final void notifyListeners() {
        UploadEvent ev = new UploadEvent(this, running, status, manageUrl, randtag, progress, slotReserved, uploadSucceeded, failed, cancelled, complete, cancelling, randtagResponse, uploadResponse, lastError, failReason);
        UploadListener[] ml = listeners.get(UploadListener.class);
        for (UploadListener listener : ml) {
            listener.onEvent(ev);
        }
    }


    /**
     * Returns true only when the server's JSON has worked=true and a non-empty randtag. Otherwise
     * it sets failed, clears randtag and manageUrl, and returns false.
     */
    private boolean requestRandtag() throws IOException, URISyntaxException {
        JsonMap jm = new JsonMap();
        jm.put("class", "IlosUpload");
        jm.put("calledFrom", "requestVideoRandtag");
        jm.put("severity", "Informational");
        jm.put("uploadUUID", uploadUuid.toString());
        jm.put("uploadToken", uploadToken);

        eventLogger.enqueue(jm);

        setStatus("Requesting randtag for video");
        // Cleared first so that a reply without a randtag fails the non-empty check further down.
        randtag = "";
        // Every query value is URL-encoded as UTF-8. URLEncoder.encode throws NullPointerException
        // on a null argument, so token, tokenType, deviceId and videoTitle must all be set.
        URL url = new URI(scheme + "://" +
                          authority +
                          basePath + "apiPreUpload?" +
                          "token=" + URLEncoder.encode(uploadToken, "UTF-8") + "&tokenType=" + URLEncoder.encode(tokenType, "UTF-8") + "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&videoTitle=" + URLEncoder.encode(videoTitle, "UTF-8")).toURL();
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data");
        connection.setRequestProperty("User-Agent", userAgent);

        // 10-second limits on connecting and on each read. A timeout lands in the
        // SocketTimeoutException branch, which must come before the IOException branch because it
        // is a subclass.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);

        setStatus("Waiting for randtag response from server");
        String fr = null;
        BufferedReader in = null;
        try {
            connection.connect();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Lines are joined without separators. An empty body makes the first readLine null,
            // and string concatenation then stores the text "null".
            String inputLine = in.readLine();
            randtagResponse = "";
            randtagResponse += inputLine;
            while (inputLine != null) {
                inputLine = in.readLine();
                if(inputLine != null) {
                    randtagResponse += inputLine;
                }
            }
            in.close();

        } catch (SocketTimeoutException ste) {
            eventLogger.logError(ste, "requestVideoRandtag", "IlosUpload");
            setStatus("Timeout requesting randtag: " + ste.getMessage());
            fr = "Timeout requesting randtag: " + ste.getMessage();
        } catch (IOException ioe) {
            eventLogger.logError(ioe, "requestVideoRandtag", "IlosUpload");
            setStatus("IOException requesting randtag: " + ioe.getClass().getSimpleName() + ": " + ioe.getMessage());
            fr = "IOException requesting randtag: " + ioe.getClass().getSimpleName() + ": " + ioe.getMessage();
        } finally {
            // Closed on every path, also when reading the reply failed partway.
            if (in != null) try { in.close(); } catch (IOException e) {}
        }

        JsonMap jsonEvent = new JsonMap();
        boolean worked = false;
        // worked stays false unless the reply has a readable "worked" field, so a missing field
        // counts as failure.
        try {
            JsonMap responseJson = new JsonMap(randtagResponse);
            worked = false;
            if ( responseJson.has("failReason")) {
                // A failReason from the server replaces any network error text already held in fr.
                fr = responseJson.getString("failReason");
            }
            if (responseJson.has("worked")) {
                worked = responseJson.getBoolean("worked");
            }
            if(responseJson.has("randtag")) {
                randtag = responseJson.getString("randtag");
                jsonEvent.put("upload.randTag", randtag);
            }
            if (responseJson.has("manageVideoURL")) {
                // The server sends a path that is appended to the configured web base to form the
                // management link.
                manageUrl = webBase + responseJson.getString("manageVideoURL");
            }
        } catch(Exception e) {
            // A network error's reason set above is kept.
            fr = fr != null ? fr : "Server response invalid (reserving slot)";
        }

        jsonEvent.put("class","IlosUpload");
        jsonEvent.put("calledFrom","requestVideoRandtag");
        jsonEvent.put("uploadUUID", uploadUuid.toString());
        jsonEvent.put("uploadToken", uploadToken);
        jsonEvent.put("preUploadWorked",worked);
        // Both checks are needed. For example, worked=true with no randtag leaves randtag as "",
        // so the else branch runs; with no failReason it reports "Server response was invalid".
        if(worked && (!"".equals(randtag))) {
            setSlotReserved(true);
            setStatus("Server responded with randtag");
            jsonEvent.put("severity","Informational");
        } else {
            jsonEvent.put("severity","Error");
            setSlotReserved(false);
            randtag = "";
            manageUrl = "";
            // fr holds either the server's reason or the network error text. When neither was set,
            // the queued event says "Unknown", while the listeners see the invalid-response
            // message.
            if(fr != null) {
                jsonEvent.put("failReason",fr);
                setFailed(true, fr);
                setStatus("Video slot reservation failed: " + fr);
            } else {
                jsonEvent.put("failReason","Unknown");
                setFailed(true, "Server response was invalid");
                setStatus("Server response was invalid");
            }
        }
        eventLogger.enqueue(jsonEvent);

        // slotReserved was set by one of the two branches just above, so this mirrors that
        // outcome.
        return slotReserved;
    }

    public final void addListener(UploadListener ml) {
        listeners.add(UploadListener.class, ml);
    }


    public final boolean isReady() {
        return ready;
    }


    public final boolean isCanceled() {
        return cancelled;
    }


    /**
     * Marks the upload running and clears the results of any earlier attempt before the thread
     * starts. The first status events are sent before these resets, so they may still carry the
     * previous attempt's flags.
     */
    public final void startUpload() throws IOException, URISyntaxException, InterruptedException {
        setRunning(true);
        setStatus("Upload Started");
        uploadSucceeded = false;
        failed = false;
        failReason = null;
        randtagResponse = "";
        uploadResponse = "";
        lastError = "";
        this.cancelled = false;

        setStatus("Starting upload thread");
        // The thread is kept in a field so run() can poll its interrupt flag between writes.
        uploadThread = new Thread(this, "UploadThread");
        uploadThread .start();
    }





    /**
     * Acts only while an upload is running and not already cancelled. cancelled is set before the
     * canceller thread starts, so a second call returns at the guard.
     */
    public final void cancelUpload() {

        if(running && !cancelled) {

            JsonMap jm = new JsonMap();
            jm.put("class", "IlosUpload");
            jm.put("calledFrom", "cancelUpload");
            jm.put("severity", "Informational");
            jm.put("uploadUUID", uploadUuid.toString());
            jm.put("uploadToken", uploadToken);

            eventLogger.enqueue(jm);

            setStatus("Canceling upload");
            cancelled = true;
            setCancelling(true);
            new Thread( new UploadCanceller(this) ).start();
        }
    }

    @Override
    public void run() {
        // This local failReason shadows the field; the field changes only through setFailed.
        boolean uploadWorked = false;
        String failReason = null;
        try {
            // When the reservation fails, requestRandtag has already set failed and the status, so
            // the else branch only clears running.
            if(requestRandtag()) {

                JsonMap jm = new JsonMap();
                jm.put("class", "IlosUpload");
                jm.put("calledFrom", "run");
                jm.put("severity", "Informational");
                jm.put("uploadUUID", uploadUuid.toString());
                jm.put("uploadToken", uploadToken);

                eventLogger.enqueue(jm);

                // Hex text of the current millisecond clock, used as the multipart boundary.
                String boundary = Long.toHexString(System.currentTimeMillis());
                // Same query as the pre-upload request, plus the randtag received from it.
                URL url = new URI(scheme + "://" +
                                  authority +
                                              basePath + "apiUpload?" +
                                  "token=" + URLEncoder.encode(uploadToken, "UTF-8") + "&tokenType=" + URLEncoder.encode(tokenType, "UTF-8") + "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&randtag=" + URLEncoder.encode(randtag, "UTF-8") + "&videoTitle=" + URLEncoder.encode(videoTitle, "UTF-8")).toURL();
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("User-Agent", userAgent);
                // Chunked streaming in 1048576-byte pieces lets HttpURLConnection send the body
                // without knowing its length and without buffering the whole video in memory.
                connection.setRequestProperty("Transfer-Encoding", "chunked");
                connection.setChunkedStreamingMode(1048576);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);



                setStatus("Sending video file headers to server");
                InputStream inputStream =  null;
                try {
                    OutputStream stream = connection.getOutputStream();
                    if (file != null) {
                        inputStream = new FileInputStream(file);
                    }
                    else if (uri != null) {

                        inputStream = context.getContentResolver().openInputStream(uri);
                    }
                    InputStream input = new BufferedInputStream(inputStream);

                    byte[] buffer = new byte[262144];
                    long total = 0;
                    // size is the divisor for the percentage and is replaced by the real length
                    // below. It starts at 1 so it is never 0 when neither source is set.
                    long size = 1;
                    int read;
                    // The multipart body is written as an opening boundary line, the disposition
                    // and content-type headers, a blank line, the raw bytes, and finally a closing
                    // boundary preceded by CRLF and followed by "--".
                    stream.write(("--" + boundary + "\r\n").getBytes());
                    if (file != null) {
                        stream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n").getBytes());

                    }
                    else if (uri != null) {
                        // The Uri's name is URL-encoded here, while a File's name is sent as it
                        // is.
                        stream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" +  URLEncoder.encode(this.fileName, "UTF-8") + "\"\r\n").getBytes());
                    }

                    stream.write("Content-Type: application/octet-stream\r\n\r\n".getBytes());
                    setStatus("Sending file data to server");
                    if (file != null) {
                     size = file.length();
                    }
                    else if (uri != null) {
                        size = UriUtils.getSize(uri, context);
                    }

                    // The interrupt flag is checked before each write, so at most one buffer
                    // already read is dropped. isInterrupted does not clear the flag, so the check
                    // after the loop still sees it.
                    while ((read = input.read(buffer)) != -1) {
                        if(uploadThread.isInterrupted()) {
                            break;
                        }
                        stream.write(buffer, 0, read);
                        total += read;
                        // total*100 is computed in long to avoid int overflow. For example,
                        // 5242880 of 10485760 bytes gives 524288000/10485760 = 50.
                        setProgress((int) (total * 100 / size));
                    }
                    // After an interrupt, the closing boundary and the response read are skipped.
                    // The finally blocks still run, and the outer one skips the failure report
                    // because the thread is interrupted. This path leaves running as it was.
                    if(uploadThread.isInterrupted()) {
                        setStatus("Video upload thread interrupted");
                        stream.flush();
                        return;
                    }

                    stream.write(("\r\n--" + boundary + "--\r\n").getBytes());
                    stream.flush();
                    input.close();
                    inputStream.close();
                } catch (SocketTimeoutException ste) {
                    eventLogger.logError(ste, "run", "IlosUpload");
                    setStatus("Timeout uploading file: " + ste.getMessage());
                    failReason = "Timeout uploading file: " + ste.getMessage();
                    setFailed(true, failReason);
                    return;
                } catch (IOException ioe) {
                    eventLogger.logError(ioe, "run", "IlosUpload");
                    setStatus("IOException uploading file: " + ioe.getClass().getSimpleName() + ": " + ioe.getMessage());
                    failReason = "IOException uploading file: " + ioe.getClass().getSimpleName() + ": " + ioe.getMessage();
                    setFailed(true, failReason);
                    return;
                } finally {
                    // The video's stream is closed on every return, the interrupted one too.
                    if (inputStream != null) try { inputStream.close(); } catch (IOException e) {}
                }

                setStatus("Waiting for video response from server");

                try {
                    // Reading the reply is what completes the chunked request; the server's reply
                    // is joined the same way as the randtag reply.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine = in.readLine();
                    uploadResponse = "";
                    uploadResponse += inputLine;
                    while (inputLine != null) {
                        inputLine = in.readLine();
                        if(inputLine != null ) {
                            uploadResponse += inputLine;
                        }
                    }
                    in.close();
                } catch (SocketTimeoutException ste) {
                    eventLogger.logError(ste, "run", "IlosUpload");
                    setStatus("Timeout waiting for file upload response: " + ste.getMessage());
                    failReason = "Timeout waiting for file upload response: " + ste.getMessage();
                    setFailed(true, failReason);
                    return;
                } catch (IOException ioe) {
                    eventLogger.logError(ioe, "run", "IlosUpload");
                    setStatus("IOException file upload response: " + ioe.getClass().getSimpleName() + ": " + ioe.getMessage());
                    failReason = "IOException file upload response: " + ioe.getClass().getSimpleName() + ": " + ioe.getMessage();
                    setFailed(true, failReason);
                    return;
                }
                // Parsing and reading "worked" are in separate try blocks. A failed parse leaves
                // responseJson null, so uploadWorked stays false and the invalid-response reason
                // is kept.
                JsonMap responseJson = null;
                try {
                    responseJson= new JsonMap(uploadResponse);
                    if ( responseJson.has("failReason")) {
                        failReason = responseJson.getString("failReason");
                    }
                } catch(Exception e) {
                    failReason = "Server response invalid (upload response)";
                    responseJson = null;
                }

                try {

                    uploadWorked = false;
                    if(responseJson != null) {
                        if (responseJson.has("worked")) {
                            uploadWorked = responseJson.getBoolean("worked");
                        }
                    }
                } catch(Exception e) {
                     failReason = "Server response invalid (upload response)";
                }

                JsonMap jsonEvent = new JsonMap();
                jsonEvent.put("class","IlosUpload");
                jsonEvent.put("calledFrom","run");
                jsonEvent.put("uploadUUID", uploadUuid.toString());
                jsonEvent.put("uploadToken", uploadToken);
                jsonEvent.put("uploadWorked", uploadWorked);
                if (uploadWorked) {
                    // finishUpload clears running before this status event, so listeners see
                    // success and running=false together.
                    finishUpload(true);
                    setStatus("Video successfuly uploaded to server");
                    jsonEvent.put("severity","Informational");
                } else {
                    jsonEvent.put("severity","Error");
                    if(failReason != null) {
                        jsonEvent.put("failReason",failReason);
                        setFailed(true, failReason);
                        setStatus("Video upload failed: " + failReason);
                    } else {
                        jsonEvent.put("failReason","Unknown");
                        setFailed(true, "Video upload failed");
                        setStatus("Video upload failed");
                    }
                }
                eventLogger.enqueue(jsonEvent);
                // Sends a final event with running=false after the failure result.
                setRunning(false);
            } else {
                setRunning(false);
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(VideoUploader.class.getName()).log(Level.SEVERE, null, ex);
            failReason = null;
        } catch (IOException ex) {
            Logger.getLogger(VideoUploader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(VideoUploader.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Report a failure if the upload stopped while still marked as running
            if(uploadThread!= null && !uploadThread.isInterrupted() && running && uploadWorked == false) {
                JsonMap jsonEvent = new JsonMap();
                jsonEvent.put("class", "IlosUpload");
                jsonEvent.put("calledFrom", "run");
                jsonEvent.put("uploadUUID", uploadUuid.toString());
                jsonEvent.put("uploadToken", uploadToken);
                jsonEvent.put("uploadWorked", "false");
                jsonEvent.put("severity", "Error");
                jsonEvent.put("failReason", failReason == null ? "Unknown Failure" : failReason);
                eventLogger.enqueue(jsonEvent);
                setFailed(true, failReason == null ? "Unknown Failure" : failReason);
                setStatus("Video upload failed");
                setRunning(false);
            }
        }
    }
}
