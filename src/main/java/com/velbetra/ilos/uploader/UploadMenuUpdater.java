package com.velbetra.ilos.uploader;

/**
 * Recomputes the upload screen's upload and view menu items from the activity's state.
 */
final class UploadMenuUpdater implements Runnable {
    private UploadActivity activity;

    UploadMenuUpdater(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Upload is enabled only when all three hold: a non-empty title, a loaded file and an
            // internal launch. For example, a title with no file leaves it disabled with the
            // greyed icon.
            if (activity.titleEdittext.getText().length() > 0 && activity.fileLoaded && activity.internalLaunch) {
                activity.optionsMenu.findItem(R.id.action_upload).setEnabled(true);
                activity.optionsMenu.findItem(R.id.action_upload).setIcon(R.drawable.ic_action_upload);
            } else {
                activity.optionsMenu.findItem(R.id.action_upload).setEnabled(false);
                activity.optionsMenu.findItem(R.id.action_upload).setIcon(R.drawable.ic_action_upload_disabled);
            }
        } catch (Exception e) {
        }
        // This block has its own try, so a failure updating the upload item cannot stop the view
        // item from updating.
        try {
            // The view item's enabled state and icon follow videoUrl.
            if (activity.videoUrl != "") {
                activity.optionsMenu.findItem(R.id.action_view).setEnabled(true);
                activity.optionsMenu.findItem(R.id.action_view).setIcon(R.drawable.ic_action_web_site);
            } else {
                activity.optionsMenu.findItem(R.id.action_view).setEnabled(false);
                activity.optionsMenu.findItem(R.id.action_view).setIcon(R.drawable.ic_action_web_site_disabled);
            }
        } catch (Exception e) {
        }
    }
}
