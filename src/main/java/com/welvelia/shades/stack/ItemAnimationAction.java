/*
 * Base action that animates an item toward or away from the item at index 1 of a view state.
 * onShow and onHide mirror each other. Both require the behavior controller to be enabled and
 * attached and the target item to exist. Each then fades the item's target in or out for the given
 * duration, delegates to show or hide with the other item, and recycles that item.
 */
package com.welvelia.shades.stack;

import app.settings.backup.ViewFadeUtils;
import behavior.BehaviorAction;
import behavior.BehaviorController;

public abstract class ItemAnimationAction extends ItemAnimator.Action {
    public final int targetIndex = 1;

    @Override
    public final boolean onShow(AnimationItem item, ItemViewState viewState, float duration) {
        // Subclasses must be BehaviorAction instances, since the controller is reached through
        // this cast.
        BehaviorController behaviorController = ((BehaviorAction) this).controller;
        boolean active = behaviorController.enabled && behaviorController.attached;
        if (!active) {
            return false;
        }
        AnimationItem item2 = viewState.getItem(this.targetIndex);
        if (item2 == null) {
            return false;
        }
        ViewFadeUtils.fadeIn(duration, item.target, true);
        item.show(item2, 17, this, duration);
        // The item from getItem is recycled right after use, so no reference to it may be kept.
        item2.recycle();
        return true;
    }

    @Override
    public final boolean onHide(AnimationItem item, ItemViewState viewState, float duration) {
        BehaviorController behaviorController = ((BehaviorAction) this).controller;
        boolean active = behaviorController.enabled && behaviorController.attached;
        if (!active) {
            return false;
        }
        AnimationItem item2 = viewState.getItem(this.targetIndex);
        if (item2 == null) {
            return false;
        }
        ViewFadeUtils.fadeOut(duration, item.target, true);
        item.hide(item2, 17, this, duration);
        item2.recycle();
        return true;
    }
}
