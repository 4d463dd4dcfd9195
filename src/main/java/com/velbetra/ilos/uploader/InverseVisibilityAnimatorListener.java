/*
 * Hides the login form when an animation ends if progressShown is true, and shows it otherwise.
 */
package com.velbetra.ilos.uploader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Inverse of VisibilityAnimatorListener for loginForm: progressShown=true hides the form once the
 * animation ends.
 */
final class InverseVisibilityAnimatorListener extends AnimatorListenerAdapter {
    private StartupActivity activity;
    /**
     * Fixed at construction, so one listener applies the same outcome at the end of every
     * animation it is attached to.
     */
    private boolean progressShown;

    InverseVisibilityAnimatorListener(StartupActivity activity, boolean progressShown) {
        this.activity = activity;
        this.progressShown = progressShown;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.loginForm.setVisibility(progressShown ? View.GONE : View.VISIBLE);
    }
}
