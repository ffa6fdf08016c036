/*
 * Stores a row together with the settings of its removal animation. When the animator it is
 * attached to ends, it passes every stored value unchanged to
 * ExpandableNotificationRow.continueRemoveAnimation. That next step therefore starts only after
 * the current animation has finished.
 */
package com.welvelia.shades.stack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class RowAnimationEndListener extends AnimatorListenerAdapter {
    public final ExpandableNotificationRow row;
    public final long delay;
    public final long duration;
    public final float endAlpha;
    public final boolean visible;
    public final Runnable endAction;
    public final AnimatorListenerAdapter endListener;
    
    public RowAnimationEndListener(ExpandableNotificationRow row, long delay, long duration, float endAlpha,
                            boolean visible, Runnable endAction, AnimatorListenerAdapter endListener) {
        
        this.row = row;
        this.delay = delay;
        this.duration = duration;
        this.endAlpha = endAlpha;
        this.visible = visible;
        this.endAction = endAction;
        this.endListener = endListener;
    }
    
    @Override
    public final void onAnimationEnd(Animator animator) {
        float endAlpha = this.endAlpha;
        boolean visible = this.visible;
        ExpandableNotificationRow.continueRemoveAnimation(row, delay, duration, endAlpha, visible,
                this.endAction, this.endListener);
    }
}
