package com.velbetra.ilos.uploader;

/**
 * The only hook is a(), which at most asks the activity to prompt logout before resetting the app.
 */
final class LoginErrorHandler extends android.support.a.a_2 {
    private StartupActivity activity;

    private LoginErrorHandler(StartupActivity activity) {
        this.activity = activity;
    }

    LoginErrorHandler(StartupActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void a() {
        // The checked string is empty, so this never matches
        if(("").contains("login/error/deviceToken"))
            activity.promptLogoutBeforeResetApp();
    }
}
