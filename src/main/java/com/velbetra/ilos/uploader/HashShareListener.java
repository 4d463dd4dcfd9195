package com.velbetra.ilos.uploader;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Shares a recording's hash as text, naming the file, and closes the hash dialog.
 */
final class HashShareListener implements View.OnClickListener {
    private ScreencapActivity activity;
    private String fileName;
    private String fileHash;
    private AlertDialog dialog;

    HashShareListener(ScreencapActivity activity, String fileName, String fileHash, AlertDialog dialog) {
        this.activity = activity;
        this.fileName = fileName;
        this.fileHash = fileHash;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("share hash").build());
        Intent shareHash = new Intent(Intent.ACTION_SEND);
        shareHash.setType("text/plain");
        shareHash.putExtra(Intent.EXTRA_SUBJECT, fileName);
        shareHash.putExtra(Intent.EXTRA_TEXT, fileName + "\r\nSHA-256: " + fileHash);
        activity.startActivity(Intent.createChooser(shareHash, activity.getString(R.string.action_share) + " \"" + fileName + "\""));
        dialog.dismiss();
    }
}
