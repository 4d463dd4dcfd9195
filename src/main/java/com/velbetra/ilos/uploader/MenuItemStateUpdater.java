package com.velbetra.ilos.uploader;

import android.view.MenuItem;

/**
 * Applies enabled state and visibility to one recorder menu item. A negative title leaves the
 * current title unchanged.
 */
final class MenuItemStateUpdater implements Runnable {
    private MenuItem item;
    private boolean enabled;
    private boolean visible;
    private int title;

    MenuItemStateUpdater(ScreencapActivity activity, MenuItem item, boolean enabled, boolean visible, int title) {
        this.item = item;
        this.enabled = enabled;
        this.visible = visible;
        this.title = title;
    }

    @Override
    public final void run() {
        item.setEnabled(enabled);
        item.setVisible(visible);
        if (title >= 0)
            item.setTitle(title);
    }
}
