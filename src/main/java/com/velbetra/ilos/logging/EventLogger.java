package com.velbetra.ilos.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import a.b.a_2;
import a.b.c;

import com.velbetra.ilos.tools.RecordFactory;

import java.util.UUID;

/**
 * Process-wide singleton. Records go to pending, and one LogSender thread at a time sends them in
 * the background.
 */
public class EventLogger {

    Thread logThread;
    a_2 pending = new a_2();
    String userId = "";
    private Context context;
    private String appVersion = "?";
    private LogSender sender = new LogSender(this);
    String tag = "IlosLogger";
    UUID sessionUuid = UUID.randomUUID();
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static final EventLogger instance = new EventLogger();

    private EventLogger() {
    }

    public static EventLogger getInstance() { return instance; }

    public final void logError(Exception e, String calledFrom, String className) {
        logException(e, calledFrom, className);
    }

    public final void initialize(Context context) {
        // Runs once: after the first call stores a context, later calls do nothing, so the device
        // record is enqueued at most once.
        if (this.context == null) {
            EventLogger logger = EventLogger.getInstance();
            logger.context = context;
            instance.context = context;
            String versionCode = "";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // If the package lookup fails, appVersion stays "?" and appBuild is sent as an
                // empty string.
                instance.appVersion = pInfo.versionName;
                versionCode = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            RecordFactory factory = new RecordFactory();
            c jsonObject = factory.create();
            jsonObject.a("class", "IlosLogger");
            jsonObject.a("calledFrom", "initialize");
            jsonObject.a("appVersion",logger.appVersion);
            jsonObject.a("appBuild",versionCode);
            jsonObject.a("deviceID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonObject.a("Build.MANUFACTURER", android.os.Build.MANUFACTURER);
            jsonObject.a("Build.MODEL", android.os.Build.MODEL);
            jsonObject.a("Build.BRAND", android.os.Build.BRAND);
            jsonObject.a("Build.BOARD", Build.BOARD);
            jsonObject.a("Build.BOOTLOADER", Build.BOOTLOADER);
            jsonObject.a("Build.DEVICE", Build.DEVICE);
            jsonObject.a("Build.DISPLAY", Build.DISPLAY);
            jsonObject.a("Build.VERSION.CODENAME", Build.VERSION.CODENAME);
            jsonObject.a("Build.VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);
            jsonObject.a("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
            jsonObject.a("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
            logger.enqueue(jsonObject);
        }

    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only cause, class and message are recorded here. Date, session and user id are added by
     * LogSender when it sends.
     */
    public final synchronized void logException(Exception e, String calledFrom, String className) {
        c record = new c();
        record.a("calledFrom",calledFrom);
        record.a("severity","Error");
        record.a("class",className);
        record.a("exception.cause",e.getCause());
        record.a("exception.class",e.getClass().getSimpleName());
        record.a("exception.message",e.getMessage());
        pending.a(record);

        // The sender thread exits once pending is empty, so the first record after an idle spell
        // starts a new thread.
        if (logThread==null || !logThread.isAlive()) {
            logThread = new Thread(sender, "IlosLogger");
            logThread.start();
        }

    }

    public final synchronized void enqueue(c jsonObject) {
        pending.a(jsonObject);
        if (logThread==null || !logThread.isAlive()) {
            logThread = new Thread(sender,"IlosLogger");
            logThread.start();
        }
    }
}
