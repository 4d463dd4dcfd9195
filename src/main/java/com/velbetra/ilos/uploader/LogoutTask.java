/*
 * Logs the device out on a background thread and then restores the startup screen. doInBackground
 * calls the logout client with the saved token. onPostExecute clears stored credentials on success
 * or shows an error toast on failure. It then shows the login form, hides progress, drops the task
 * reference and releases the orientation lock.
 */
package com.velbetra.ilos.uploader;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.velbetra.ilos.logging.LogoutClient;

public final class LogoutTask extends AsyncTask<Object, Object, Object> {
    private StartupActivity activity;
    private Context context;
    private LogoutClient logoutClient;

    public LogoutTask(StartupActivity callingActivity, Context ctx) {
        activity = callingActivity;
        context = ctx;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        logoutClient = new LogoutClient(activity.prefs.getString("savedToken", ""), false, context);
        // The server rejecting the token as an invalid device token also counts as success, so
        // local credentials are cleared when the server no longer knows the device. A missing
        // saved token is sent as "".
        return logoutClient.logOut() || logoutClient.getLastError().equals("invalid device token");
    }

    protected final void onPostExecute(Object result) {
        if ((Boolean) result) {
            activity.clearSavedCredentials();
        } else {
            Toast.makeText(context, R.string.error_logout, Toast.LENGTH_LONG).show();
        }
        activity.loginForm.setVisibility(View.VISIBLE);
        activity.showProgress(false);
        activity.logoutTask = null;
        // SCREEN_ORIENTATION_UNSPECIFIED hands orientation back to the system after the logout
        // finishes.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected final void onCancelled() {
        activity.logoutTask = null;
        activity.showProgress(false);
    }
}
