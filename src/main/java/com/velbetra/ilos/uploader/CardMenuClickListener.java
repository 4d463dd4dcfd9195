package com.velbetra.ilos.uploader;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import java.io.File;

/**
 * The more menu of a recording's card: its hash, or deleting it.
 */
final class CardMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    private ScreencapActivity activity;
    private File file;

    CardMenuClickListener(ScreencapActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_file_hash) {
            activity.showFileHash(file);
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            activity.confirmDelete(file);
            return true;
        }
        return false;
    }
}
