package android.support.a;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

/**
 * A connection to the browser's custom tabs service; a(b) receives the client once bound.
 */
public abstract class f extends CustomTabsServiceConnection {

    public abstract void a(b client);

    @Override
    public final void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        a(new b(client));
    }
}
