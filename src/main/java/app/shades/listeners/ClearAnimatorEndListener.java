/*
 * When the animation it listens to ends, sets the panel's qsExpansionAnimator field back to null,
 * so the panel no longer refers to the finished animator.
 */
package app.shades.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welvelia.shades.panel.NotificationPanel;

public final class ClearAnimatorEndListener extends AnimatorListenerAdapter {

    public final NotificationPanel panel;

    public ClearAnimatorEndListener(NotificationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        panel.qsExpansionAnimator = null;
    }
}
