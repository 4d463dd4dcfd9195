package com.velbetra.ilos.uploader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velbetra.ilos.logging.EventLogger;
import com.velbetra.ilos.logging.VideoUploader;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Runs one video upload as a started and bound service. onStartCommand copies tokens, source,
 * title and flags from the intent into fields. It chooses the device token over the user token and
 * a file path over a content URI, then builds a VideoUploader, attaches the progress listener and
 * starts it. Progress appears in the ongoing notification with id 150, whose tap reopens
 * StartupActivity with the same upload extras. A local cancel receiver lives from onCreate to
 * onDestroy, and removing the task cancels an unfinished upload.
 */
public class UploadService extends Service {
    private final IBinder binder = new UploadServiceBinder(this);

    /**
     * These fields hold the current command's values and are copied into the notification intent
     * so that StartupActivity can see which upload is running.
     */
    String userToken = "";
    String deviceToken = "";
    String uploadToken = "";
    String tokenType = "";
    String videoTitle = "";
    Boolean devServer;
    File file;
    Uri sourceUri;
    String fileName;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    VideoUploader uploadTask;
    /**
     * Set true by showUploadNotification and reset only by cancelNotification(150).
     */
    Boolean uploadInProgress = false;
    private UploadProgressListener progressListener = new UploadProgressListener(this);
    /**
     * Read from the uploadID extra, defaulting to 0.
     */
    int uploadId = 0;
    boolean shouldDeleteFile = false;
    /**
     * Listens on the local BROADCASTTO action between onCreate and onDestroy.
     */
    private CancelUploadReceiver receiver;
    private IntentFilter filter;

    private EventLogger errorReporter = EventLogger.getInstance();

    // 150 is the id of the upload notification
    final void cancelNotification(int id) {
        // Only the upload notification clears the in-progress flag; other ids are just cancelled.
        if (id == 150) {
            uploadInProgress = false;
        }
        // notificationManager is set in onStartCommand, so this call needs a prior start command.
        notificationManager.cancel(id);
    }

    /**
     * Each call builds a fresh notification and replaces the one with id 150. progress is out of
     * 100, so 42 draws a bar at 42 %. Ongoing means the user cannot swipe it away.
     */
    void showUploadNotification(String title, String text, int progress, Bundle extras) {
        uploadInProgress = true;
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.logo);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setOngoing(true);

        Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
        intent.putExtra("uploadNotificationType", "uploadNotificationInProgress");
        intent.putExtra("userToken", userToken);
        intent.putExtra("deviceToken", deviceToken);
        intent.putExtra("uploadToken", uploadToken);
        intent.putExtra("tokenType", tokenType);
        // The file path wins over the URI, matching the choice in onStartCommand.
        if (file != null) {
            intent.putExtra("filePath", file.getPath());
        } else if (sourceUri != null) {
            intent.putExtra("sourceUri", sourceUri);
        }
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("devServer", devServer);
        intent.putExtra("uploadID", uploadId);
        // Extras are added last, so any key they share with the fields above overrides that field.
        if (extras != null) {
            intent.putExtras(extras);
        }

        // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent and updates it with
        // the newest extras on every update.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(150, notificationBuilder.build());
    }

    /**
     * Removes the ongoing upload notification; the in-progress flag is left to cancelNotification.
     */
    void hideUploadNotification(Bundle extras) {
        // The extras argument is ignored.
        notificationManager.cancel(150);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
        // the receiver.
        receiver = new CancelUploadReceiver(this);
        filter = new IntentFilter("com.velbetra.ilos.uploader.UploadService.BROADCASTTO");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UploadService", "Received start id " + startId + ": " + intent);
        // A restart after the system killed the service brings no intent, and so no upload.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Fetched per command and needed by the notification methods.
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        userToken = intent.getStringExtra("userToken");
        deviceToken = intent.getStringExtra("deviceToken");

        // For example, deviceToken "abc" gives uploadToken "abc" and type "device". A null or
        // empty deviceToken uses userToken with type "api".
        if (deviceToken != null && !deviceToken.isEmpty()) {
            uploadToken = deviceToken;
            tokenType = "device";
        } else {
            uploadToken = userToken;
            tokenType = "api";
        }

        // Each command names its own source; none is kept from an earlier one.
        file = null;
        sourceUri = null;
        if (intent.hasExtra("filePath")) {
            // The source comes from filePath if present, else from sourceUri.
            file = new File(intent.getStringExtra("filePath"));
        } else if (intent.hasExtra("sourceUri")) {
            sourceUri = intent.getParcelableExtra("sourceUri");
        }

        fileName = intent.getStringExtra("fileName");

        videoTitle = intent.getStringExtra("videoTitle");

        // A missing devServer extra means false, and uploadID defaults to 0.
        devServer = intent.getBooleanExtra("devServer", false);

        uploadId = intent.getIntExtra("uploadID", 0);

        shouldDeleteFile = intent.getBooleanExtra("fileShouldBeDeleted", false);

        // A file source takes the constructor with a File. A URI source also passes fileName.
        if (file != null)
            uploadTask = new VideoUploader(uploadToken, tokenType, DeviceInfo.getInstance().userId, file, videoTitle, devServer, this);
        else if (sourceUri != null)
            uploadTask=new VideoUploader (uploadToken, tokenType, DeviceInfo.getInstance().userId, sourceUri, fileName, videoTitle, devServer, this);

        uploadTask.addListener(progressListener);
        // The anonymous classes below only serve to look up the name of this method for the error report
        try {
            // The three checked failures are each printed and reported. The service keeps running.
            uploadTask.startUpload();
        } catch (IOException e) {
            e.printStackTrace();
			try{errorReporter.logError(e, new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName()); }catch (Exception ex){}
        } catch (URISyntaxException e) {
            e.printStackTrace();
			try{errorReporter.logError(e, new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName()); }catch (Exception ex){}
        } catch (InterruptedException e) {
            e.printStackTrace();
			try{errorReporter.logError(e, new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName()); }catch (Exception ex){}
        }

        // START_STICKY lets the system restart the service after it is killed. The restart arrives
        // with a null intent, which the check at the top stops at once.
        return START_STICKY;
    }

    @Override
    public void  onTaskRemoved (Intent rootIntent) {
        // When the user removes the app's task, an upload that is not yet ready is cancelled. The
        // notification is then removed, which also clears uploadInProgress.
        if (!uploadTask.isReady())
            uploadTask.cancelUpload();
        if (uploadInProgress) {
            cancelNotification(150); 
        }
    }
}
