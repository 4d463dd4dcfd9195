package com.velbetra.ilos.uploader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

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
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(android.support.a.a_2.f(false) + "/terms")));
    }
}
