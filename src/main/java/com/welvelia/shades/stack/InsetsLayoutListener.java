/*
 * Waits until the owner's target view has shrunk to at most minHeight, then detaches itself,
 * clears the owner's pendingLayout flag, and has the owner decide again whether its insets
 * listener stays attached.
 */
package com.welvelia.shades.stack;

import android.view.View;

public final class InsetsLayoutListener implements View.OnLayoutChangeListener {
    public InsetsLayoutListener(CutoutInsetsListener owner) {
        this.owner = owner;
    }

    public final CutoutInsetsListener owner;
    @Override
    public void onLayoutChange(
            View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom
    ) {
        CutoutInsetsListener owner = this.owner;
        if (owner.targetView.getHeight() <= owner.minHeight) {
            // Removing itself first means this clean-up runs once per registration.
            owner.targetView.removeOnLayoutChangeListener(this);
            owner.pendingLayout = false;
            owner.updateListener();
        }
    }
}
