/*
 * Plain holder of startup state: running tasks, preferences, the input manager, server choice,
 * pending request and result codes, token and URL, and a ready flag.
 */
package com.velbetra.ilos.uploader;

import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;

final class StartupFields {
    public LogoutTask logoutTask;
    public FirstStartTask firstStartTask;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public InputMethodManager inputMethodManager;
    public Boolean devServer;
    public int requestCode;
    public int resultCode;
    public String pendingToken;
    public String pendingUrl;
    public boolean ready;

    /**
     * The activity argument is not stored, and all fields start at Java defaults.
     */
    StartupFields(StartupActivity activity) {}
}
