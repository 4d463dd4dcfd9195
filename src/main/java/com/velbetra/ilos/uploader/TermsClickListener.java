/*
 * Builds the terms address from the configured web base and hands it to the system as a view
 * intent, from the about screen's activity.
 */
package com.velbetra.ilos.uploader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbetra.ilos.tools.ServerConfig;

/**
 * Opens the terms page of the website.
 */
final class TermsClickListener implements View.OnClickListener {
    private AboutActivity activity;

    TermsClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The system picks which app opens the address.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getWebBase(false) + "/terms")));
    }
}
