/*
 * Drives the sign-in web view's chrome and detects the end of sign-in. Page start shows the
 * progress bar and action bar and makes stop available. Page finish hides progress, updates back,
 * forward, stop and reload from the web view's state, and returns the device token to the caller
 * when the result page loads.
 */
package com.velbetra.ilos.uploader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbetra.ilos.tools.ServerConfig;

final class SignInWebViewClient extends WebViewClient{
    private SignInActivity activity;

    SignInWebViewClient(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(activity.webView, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.supportActionBar.show();
        // Any exception from the menu lookups is ignored so that the page callback still
        // completes. For example, a null menu would otherwise throw here.
        try {
            activity.updateMenuItem(activity.menu.findItem(R.id.action_stop), true, true, -1);
            activity.updateMenuItem(activity.menu.findItem(R.id.action_reload), false, false, -1);
        } catch (Exception e){}
    }

    @Override
    public final void onPageFinished(WebView view, String url) {

        super.onPageFinished(activity.webView, url);
        activity.progressBar.setVisibility(View.INVISIBLE);
        // Reaching this page on the sign-in server ends sign-in. For example,
        // ".../newDeviceTokenResult/abc?userId=7&canUpload=true" yields token "abc", userId "7"
        // and canUpload true. canUpload defaults to false.
        if (url.startsWith(ServerConfig.getWebBase(false) + "/newDeviceTokenResult/")) {
            // The token is the last path segment. userId is the raw query value and is null if
            // absent.
            Uri path = Uri.parse(url);
            String token = path.getLastPathSegment();
            String userId = path.getQueryParameter("userId");
            Boolean canUpload = path.getBooleanQueryParameter("canUpload", false);
            // The extras reach the caller of SignInActivity through RESULT_OK, and finish closes
            // the sign-in screen.
            Intent intent = new Intent();
            intent.putExtra("deviceToken", token);
            intent.putExtra("userId", userId);
            intent.putExtra("canUpload", canUpload);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        try {
            // Back and forward follow the web view's history, and stop gets false for both flags.
            // Reload's second flag is true only when a URL is loaded.
            activity.updateMenuItem(activity.menu.findItem(R.id.action_back), true, view.canGoBack(), -1);
            activity.updateMenuItem(activity.menu.findItem(R.id.action_forward), true, view.canGoForward(), -1);
            activity.updateMenuItem(activity.menu.findItem(R.id.action_stop), false, false, -1);
            activity.updateMenuItem(activity.menu.findItem(R.id.action_reload), true, view.getUrl() != null, -1);
        }
        catch (Exception e){}
        Log.w("WebView", "onPageFinished.");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // The error description is logged before delegating to the default handling.
        Log.w("WebView", "onError: " + description);
        super.onReceivedError(activity.webView, errorCode, description, failingUrl);
    }

}
