package com.velbetra.ilos.uploader;

import android.view.View;

/**
 * Syncs the startup screen with the activity's login state. Website and logout menu items show
 * when logged in; register and info show when logged out. The login button is visible only when
 * logged out.
 */
final class StartupViewUpdater implements Runnable {
    private StartupActivity activity;

    StartupViewUpdater(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If optionsMenu is null, the first lookup throws and none of the later updates run. The
        // catch swallows that silently.
        try {
            activity.optionsMenu.findItem(R.id.action_ilos_website).setVisible(activity.loggedIn);
            activity.optionsMenu.findItem(R.id.action_logout).setVisible(activity.loggedIn);
            activity.optionsMenu.findItem(R.id.action_register).setVisible(!activity.loggedIn);
            activity.optionsMenu.findItem(R.id.action_info).setVisible(!activity.loggedIn);
            if (activity.loggedIn)
                activity.loginButton.setVisibility(View.GONE);
            else
                activity.loginButton.setVisibility(View.VISIBLE);
            // Upload requires both login and the device's canUpload flag. For example, logged in
            // with canUpload false hides it.
            if (activity.loggedIn && DeviceInfo.getInstance().canUpload)
                activity.uploadButton.setVisibility(View.VISIBLE);
            else
                activity.uploadButton.setVisibility(View.GONE);

        }catch(Exception e){}
    }
}
