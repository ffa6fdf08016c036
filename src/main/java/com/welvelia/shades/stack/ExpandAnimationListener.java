/*
 * Ends a user-driven expand or collapse animation of one view. On a normal end, a row's
 * user-expanded state is set to the target, and the helper's scaler drops its view unless another
 * expansion is under way. On cancel, the helper's callback is told instead.
 */
package com.welvelia.shades.stack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ExpandAnimationListener extends AnimatorListenerAdapter {
    public boolean cancelled;
    public final boolean expand;
    public final ExpandHelper expandHelper;
    public final View view;

    public ExpandAnimationListener(ExpandHelper expandHelper, ExpandableView expandableView, boolean expand) {
        this.expandHelper = expandHelper;
        this.view = expandableView;
        this.expand = expand;
    }

    public final void onAnimationCancel(Animator animator) {
        // Android calls onAnimationEnd after onAnimationCancel, so this flag chooses the path
        // taken there.
        this.cancelled = true;
    }

    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            View view2 = this.view;
            if (view2 instanceof ExpandableNotificationRow) {
                ((ExpandableNotificationRow) view2).setUserExpanded(this.expand, true);
            }
            if (!this.expandHelper.expanding) {
                this.expandHelper.scaler.view = null;
            }
        } else {
            this.expandHelper.callback.setExpansionCancelled(this.view);
        }
        ((DismissibleStackView) this.expandHelper.callback).setUserLockedChild(this.view, false);
        this.expandHelper.scaleAnimation.removeListener(this);
    }
}
