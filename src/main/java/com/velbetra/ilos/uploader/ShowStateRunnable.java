/*
 * Runnable that shows the web base address for the activity's devServer setting through
 * showMessage.
 */
package com.velbetra.ilos.uploader;

import com.velbetra.ilos.tools.ServerConfig;

final class ShowStateRunnable implements Runnable {
    private StartupActivity activity;

    ShowStateRunnable(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showMessage(ServerConfig.getWebBase(activity.devServer));
    }
}
