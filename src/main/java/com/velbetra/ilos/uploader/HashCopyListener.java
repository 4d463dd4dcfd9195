package com.velbetra.ilos.uploader;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Copies a recording's hash to the clipboard and closes the hash dialog.
 */
final class HashCopyListener implements View.OnClickListener {
    private ScreencapActivity activity;
    private String fileHash;
    private AlertDialog dialog;

    HashCopyListener(ScreencapActivity activity, String fileHash, AlertDialog dialog) {
        this.activity = activity;
        this.fileHash = fileHash;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("copy hash").build());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.file_hash_dialog_title), fileHash));
        Toast.makeText(activity, R.string.hash_copied, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
