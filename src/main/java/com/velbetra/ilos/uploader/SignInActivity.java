package com.velbetra.ilos.uploader;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velbetra.ilos.tools.ServerConfig;

/**
 * The server's sign-in page in a web view. SignInWebViewClient returns the new device token to
 * the caller when the result page is reached.
 */
public class SignInActivity extends ActionBarActivity {
    WebView webView;
    ProgressBar progressBar;
    ActionBar supportActionBar;
    Menu menu;
    private WebViewHolder webViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setLogo(R.drawable.logo);

        webView.setWebViewClient(new SignInWebViewClient(this));

        // After a configuration change the page shown before is opened again
        WebViewHolder retained = (WebViewHolder) getLastCustomNonConfigurationInstance();
        webViewHolder = new WebViewHolder(this);
        webViewHolder.webView = webView;
        if (retained != null && retained.webView.getUrl() != null) {
            webView.loadUrl(retained.webView.getUrl());
        } else {
            webView.loadUrl(ServerConfig.getWebBase(false) + "/newDeviceToken");
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return webViewHolder;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.sign_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_back:
                webView.goBack();
                return true;
            case R.id.action_forward:
                webView.goForward();
                return true;
            case R.id.action_stop:
                webView.stopLoading();
                return true;
            case R.id.action_reload:
                webView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posted to the UI thread, so the web view client may call it while a page loads.
     */
    final void updateMenuItem(MenuItem item, boolean visible, boolean enabled, int iconRes) {
        runOnUiThread(new MenuItemUpdater(this, item, visible, enabled, iconRes));
    }
}
