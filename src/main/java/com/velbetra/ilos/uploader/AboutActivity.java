/*
 * Shows the app's about screen: onCreate fills the version line from the installed package info
 * and attaches a click handler to the terms text. The intent's openedFromLogin flag, read once in
 * onCreate, decides where the action bar's up button goes.
 */
package com.velbetra.ilos.uploader;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.velbetra.ilos.logging.EventLogger;

public class AboutActivity extends ActionBarActivity {

    private TextView versionView, termsView;
    /**
     * Defaults to false, so an intent without the extra is treated as a normal in-app launch.
     */
    private Boolean openedFromLogin = false;

    public AboutActivity() {
        EventLogger.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        versionView = (TextView) findViewById(R.id.textViewVersion);
        termsView = (TextView) findViewById(R.id.textViewTerms);

        Intent intent = getIntent();

        openedFromLogin = intent.getBooleanExtra("openedFromLogin", false);

        termsView.setOnClickListener(new TermsClickListener(this));

        try {
            // Asks the package manager about this app's own package, so the lookup should normally
            // succeed; on NameNotFoundException the version view keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionStr = getString(R.string.about_version);
            // The text is the localized label, a space, then versionName, e.g. "Version 1.2".
            versionView.setText(versionStr + " " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When opened from the login screen, up behaves like back and returns there;
                // otherwise it goes to the declared parent activity.
                if (openedFromLogin) {
                    onBackPressed();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
