/*
 * Collects log records in a shared JSON array and hands them to a background sender thread. One
 * eagerly created instance is reached through getInstance. initialize queues a device and app
 * record the first time it gets a context. logException and enqueue add records under the
 * instance's lock and start a thread running the shared LogSender whenever none is alive.
 * LogSender stamps date, session UUID and user id onto each entry as it sends it.
 */
package com.velbetra.ilos.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONArray;

import util.json.JsonMap;

import com.velbetra.ilos.tools.RecordFactory;

import java.util.UUID;

public class EventLogger {

    Thread logThread;
    /**
     * LogSender reads and trims this queue from its own thread. Appends here, and the sender's
     * removals and emptiness check, all lock on this instance.
     */
    JSONArray pending = new JSONArray();
    /**
     * LogSender reads this at send time, so a record queued before setUserId but sent after it
     * carries the new id.
     */
    String userId = "";
    private Context context;
    private String appVersion = "?";
    /**
     * One runnable, shared by every sender thread this class starts.
     */
    private LogSender sender = new LogSender(this);
    String tag = "IlosLogger";
    /**
     * Made once when the class loads, so every record sent in that process carries the same value.
     */
    UUID sessionUuid = UUID.randomUUID();
    private static final EventLogger instance = new EventLogger();

    private EventLogger() {
    }

    public static EventLogger getInstance() { return instance; }

    public final void logError(Exception e, String calledFrom, String className) {
        logException(e, calledFrom, className);
    }

    public final void initialize(Context context) {
        // Only the first call that finds no context stored builds the record; later calls do
        // nothing.
        if (this.context == null) {
            EventLogger logger = EventLogger.getInstance();
            // logger and instance are the same object, so these two lines set one field.
            logger.context = context;
            instance.context = context;
            String versionCode = "";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // If the package lookup fails, appVersion stays "?" and appBuild keeps its initial
                // value.
                instance.appVersion = pInfo.versionName;
                versionCode = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            RecordFactory factory = new RecordFactory();
            JsonMap jsonObject = factory.create();
            jsonObject.put("class", "IlosLogger");
            jsonObject.put("calledFrom", "initialize");
            jsonObject.put("appVersion",logger.appVersion);
            jsonObject.put("appBuild",versionCode);
            jsonObject.put("deviceID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonObject.put("Build.MANUFACTURER", android.os.Build.MANUFACTURER);
            jsonObject.put("Build.MODEL", android.os.Build.MODEL);
            jsonObject.put("Build.BRAND", android.os.Build.BRAND);
            jsonObject.put("Build.BOARD", Build.BOARD);
            jsonObject.put("Build.BOOTLOADER", Build.BOOTLOADER);
            jsonObject.put("Build.DEVICE", Build.DEVICE);
            jsonObject.put("Build.DISPLAY", Build.DISPLAY);
            jsonObject.put("Build.VERSION.CODENAME", Build.VERSION.CODENAME);
            jsonObject.put("Build.VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);
            jsonObject.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
            jsonObject.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
            logger.enqueue(jsonObject);
        }

    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final synchronized void logException(Exception e, String calledFrom, String className) {
        JsonMap record = new JsonMap();
        record.put("calledFrom",calledFrom);
        record.put("severity","Error");
        record.put("class",className);
        // The cause is put as the Throwable object itself, and it may be null.
        record.put("exception.cause",e.getCause());
        record.put("exception.class",e.getClass().getSimpleName());
        record.put("exception.message",e.getMessage());
        pending.put(record);

        // A thread that has finished, or was never made, is replaced. LogSender sets logThread to
        // null under this lock when it finds the queue empty, so a record added after a sender
        // stops gets a new one.
        if (logThread==null || !logThread.isAlive()) {
            logThread = new Thread(sender, "IlosLogger");
            logThread.start();
        }

    }

    public final synchronized void enqueue(JsonMap jsonObject) {
        pending.put(jsonObject);
        if (logThread==null || !logThread.isAlive()) {
            logThread = new Thread(sender,"IlosLogger");
            logThread.start();
        }
    }
}
