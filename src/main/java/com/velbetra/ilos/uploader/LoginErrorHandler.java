package com.velbetra.ilos.uploader;

import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;

/**
 * The only hook is onNavigationEvent, which at most asks the activity to prompt logout before
 * resetting the app.
 */
final class LoginErrorHandler extends CustomTabsCallback {
    private StartupActivity activity;

    LoginErrorHandler(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNavigationEvent(int navigationEvent, Bundle extras) {
        // The checked string is empty, so this never matches
        if(("").contains("login/error/deviceToken"))
            activity.promptLogoutBeforeResetApp();
    }
}
