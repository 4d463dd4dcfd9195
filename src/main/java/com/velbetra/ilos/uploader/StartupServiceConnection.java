package com.velbetra.ilos.uploader;

import android.content.ComponentName;

final class StartupServiceConnection extends android.support.a.f {
    private StartupActivity activity;

    StartupServiceConnection(StartupActivity activity) {
        this.activity = activity;
    }

	@Override
    public final void a(android.support.a.b client) {
        activity.customTabsClient = client;
        activity.customTabsClient.a(0);
    }

    /**
     * Disconnection is ignored. The stored client is not cleared.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    }
}
