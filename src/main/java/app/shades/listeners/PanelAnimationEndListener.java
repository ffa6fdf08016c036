/*
 * Animator listener that clears a panel's animation state when its animator ends and then runs an
 * optional follow-up action.
 */
package app.shades.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welvelia.shades.panel.PanelView;

public final class PanelAnimationEndListener extends AnimatorListenerAdapter {
    public final PanelView panel;
    public final Runnable endAction;

    public PanelAnimationEndListener(PanelView panel, Runnable endAction) {
        this.panel = panel;
        this.endAction = endAction;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // State is reset before endAction runs, so the action sees no running animator and can
        // start a new one.
        panel.panelState.animationFinished = true;
        panel.runningAnimator = null;
        if (endAction != null) endAction.run();
    }
}
