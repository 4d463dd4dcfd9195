/*
 * Decides in the background whether a first-start notice is needed, then shows it once on the UI
 * thread. doInBackground builds the message, which for now is only the pre-Android 5.0 warning
 * plus the "shown once" text, and returns whether any message exists. onPostExecute shows the
 * dialog unless the stored confirmation is already at least 6. Both dismiss listeners write that
 * value. Each path clears activity.firstStartTask.
 */
package com.velbetra.ilos.uploader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public final class FirstStartTask extends AsyncTask<Object, Object, Object> {
    final StartupActivity activity;
    private String message = "";
    private Context context;

    public FirstStartTask(StartupActivity callingActivity, Context ctx) {
        activity = callingActivity;
        context = ctx;
    }

    /**
     * For example, on a device running release "4.4", the message becomes part 1 + " 4.4" + part 2
     * + the only-shown-once text. On API 21 and above, the message stays empty and the result is
     * false.
     */
    protected final Object doInBackground(Object[] params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (message.length() > 0) message += "\r\n\r\n";
            message += activity.getString(R.string.first_start_needs_android_50_1) + " " + Build.VERSION.RELEASE +
                    activity.getString(R.string.first_start_needs_android_50_2);
        }
        if (message.length() > 0) message += activity.getString(R.string.first_start_only_shown_once);
        return message.length() > 0;
    }

    @Override
    protected final void onCancelled() {
        activity.firstStartTask = null;
    }

    protected final void onPostExecute(Object result) {
       // A missing preference reads as 0, so the dialog shows until a dismiss listener stores 6.
       if (! ((boolean) result) || 6 <= activity.prefs.getInt("lastStartupMessageConfirmed", 0)) {
            activity.firstStartTask = null;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.first_start_title);
            builder.setMessage(message);
            builder.setNegativeButton(R.string.dismissCaps, new DismissClickListener(this));
            builder.setOnKeyListener(new DismissKeyListener(this));
            if(message.length()>0)
                builder.show();
            activity.firstStartTask = null;
        }
    }
}
