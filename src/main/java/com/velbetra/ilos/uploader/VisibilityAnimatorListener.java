/*
 * Shows the activity's loginStatus view when an animation ends if visible is true, and removes it
 * (GONE) otherwise.
 */
package com.velbetra.ilos.uploader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    private StartupActivity activity;
    private boolean visible;

    VisibilityAnimatorListener(StartupActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        activity.loginStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
