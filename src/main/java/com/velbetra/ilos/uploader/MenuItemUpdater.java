package com.velbetra.ilos.uploader;

import android.view.MenuItem;

/**
 * Applies stored visibility, enabled state and an optional icon to one menu item when run.
 */
final class MenuItemUpdater implements Runnable {
    private MenuItem item;
    private boolean visible;
    private int iconRes;
    private boolean enabled;

    MenuItemUpdater(SignInActivity activity, MenuItem item, boolean visible, boolean enabled, int iconRes) {
        this.item = item;
        this.visible = visible;
        this.enabled = enabled;
        this.iconRes = iconRes;
    }

    @Override
    public final void run() {
        item.setVisible(visible);
        item.setEnabled(enabled);
        // A negative iconRes keeps the item's current icon. SignInWebViewClient passes -1 for
        // this.
        if (iconRes >= 0)
            item.setIcon(iconRes);
    }
}
