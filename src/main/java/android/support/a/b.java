package android.support.a;

import android.support.customtabs.CustomTabsClient;

/**
 * The connected custom tabs client.
 */
public class b {
    private final CustomTabsClient client;

    public b(CustomTabsClient client) {
        this.client = client;
    }

    /** Asks the browser to warm up; returns whether it accepted. */
    public boolean a(long flags) {
        return client.warmup(flags);
    }
}
