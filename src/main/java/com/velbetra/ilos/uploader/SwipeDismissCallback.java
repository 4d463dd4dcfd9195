package com.velbetra.ilos.uploader;

import android.support.v7.widget.RecyclerView;

import com.velbetra.ilos.tools.RecyclerItemTouchListener;

/**
 * Any card may be swiped away; the activity then asks whether to delete its recording.
 */
final class SwipeDismissCallback implements RecyclerItemTouchListener.Callback {
    private ScreencapActivity activity;

    SwipeDismissCallback(ScreencapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean canDismiss(int position) {
        return true;
    }

    @Override
    public final void onDismiss(RecyclerView view, int[] positions) {
        activity.onVideosDismissed(view, positions);
    }
}
