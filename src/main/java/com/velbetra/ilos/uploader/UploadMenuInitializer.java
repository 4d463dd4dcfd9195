package com.velbetra.ilos.uploader;

/**
 * When run, waits for the upload screen's menu and then sets its initial state. Upload is hidden
 * and disabled with the disabled icon, and cancel is shown and enabled; the views are then
 * refreshed.
 */
final class UploadMenuInitializer implements Runnable {
    private UploadActivity activity;

    UploadMenuInitializer(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Polls every 10 ms and blocks its thread until menuCreated is true. An interrupt is
        // printed and polling continues.
        while (!activity.menuCreated) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        activity.updateMenuItem(activity.optionsMenu.findItem(R.id.action_upload), false, false, R.drawable.ic_action_upload_disabled);
        activity.updateMenuItem(activity.optionsMenu.findItem(R.id.action_cancel), true, true, R.drawable.ic_action_cancel);
        activity.refreshViews();
    }
}
