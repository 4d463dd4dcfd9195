/*
 * Sends clicks on a video row to the hosting ScreencapActivity, choosing upload, share, card menu,
 * playback or rename by the clicked view's id.
 */
package com.velbetra.ilos.uploader.screencap;

import android.view.View;

import com.velbetra.ilos.uploader.R;
import com.velbetra.ilos.uploader.ScreencapActivity;

import java.io.File;

final class VideoClickListener implements View.OnClickListener {

    private VideoAdapter adapter;
    private File file;

    public VideoClickListener(VideoAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View buttonView) {
        // The adapter's context must be a ScreencapActivity or the cast fails; an id matching no
        // branch is ignored.
        if (buttonView.getId() == R.id.uploadButton) {
            ((ScreencapActivity) adapter.context).uploadFile(file);
        } else if (buttonView.getId() == R.id.shareButton) {
            ((ScreencapActivity) adapter.context).shareFile(file);
        } else if (buttonView.getId() == R.id.moreButton) {
            ((ScreencapActivity) adapter.context).showCardMenu(buttonView, file);
        } else if (buttonView.getId() == R.id.video_thumbnail) {
            ((ScreencapActivity) adapter.context).playVideo(file);
        } else if (buttonView.getId() == R.id.video_name_container) {
            ((ScreencapActivity) adapter.context).renameFile(file);
        }
    }
}
