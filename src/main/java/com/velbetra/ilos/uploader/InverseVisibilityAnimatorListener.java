package com.velbetra.ilos.uploader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Inverse of VisibilityAnimatorListener for loginForm: visible=true hides the form once the
 * animation ends.
 */
final class InverseVisibilityAnimatorListener extends AnimatorListenerAdapter {
    private StartupActivity activity;
    private boolean visible;

    InverseVisibilityAnimatorListener(StartupActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.loginForm.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
