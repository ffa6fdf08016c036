/*
 * Finishes a row's cross-fade. When a fade to alpha 0 completes without cancellation, the
 * cross-fade view is hidden and the row's fade animator reference is cleared. Cancelled fades, and
 * fades to any other alpha, leave both untouched.
 */
package com.welvelia.shades.stack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class HeightAnimationEndListener extends AnimatorListenerAdapter {
    public final ExpandableNotificationRow row;
    public final float targetAlpha;
    public boolean cancelled = false;

    public HeightAnimationEndListener(ExpandableNotificationRow expandableNotificationRow, float targetAlpha) {
        this.row = expandableNotificationRow;
        this.targetAlpha = targetAlpha;
    }

    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    public final void onAnimationEnd(Animator animator) {
        // Exact comparison: only a target of exactly 0.0f hides the view.
        if (!this.cancelled && this.targetAlpha == 0.0f) {
            ExpandableNotificationRow expandableNotificationRow = this.row;
            expandableNotificationRow.crossFadeView.setHidden(true);
            expandableNotificationRow.fadeAnimator = null;
        }
    }
}
