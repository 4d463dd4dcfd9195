/*
 * Runnable that passes a fixed message to the startup activity's showMessage when it runs.
 */
package com.velbetra.ilos.uploader;

final class ShowMessageRunnable implements Runnable {
    private StartupActivity activity;
    private String message;

    ShowMessageRunnable(StartupActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        activity.showMessage(message);
    }
}
