package com.velbetra.ilos.uploader;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

/**
 * Connects to the Custom Tabs service, stores the client on the startup activity and warms up the
 * browser as soon as the connection is made.
 */
final class StartupServiceConnection extends CustomTabsServiceConnection {
    private StartupActivity activity;

    StartupServiceConnection(StartupActivity activity) {
        this.activity = activity;
    }

	@Override
    public final void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        activity.customTabsClient = client;
        // warmup(0) passes no flags and pre-starts the browser process so the first tab opens
        // faster.
        activity.customTabsClient.warmup(0);
    }

    /**
     * Disconnection changes nothing, so activity.customTabsClient keeps the last client.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    }
}
