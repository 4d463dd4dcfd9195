package com.velbetra.ilos.uploader;

final class ShowStateRunnable implements Runnable {
    private StartupActivity activity;

    ShowStateRunnable(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Shows the message for the current devServer value.
        activity.showMessage(android.support.a.a_2.f(activity.devServer));
    }
}
