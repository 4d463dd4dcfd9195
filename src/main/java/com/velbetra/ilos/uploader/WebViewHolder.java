package com.velbetra.ilos.uploader;

import android.webkit.WebView;

// Holds the web view of the sign-in screen
final class WebViewHolder {
    /**
     * Public and set from outside. Nothing in this class assigns it.
     */
    public WebView webView;

    WebViewHolder(SignInActivity activity) {}
}
