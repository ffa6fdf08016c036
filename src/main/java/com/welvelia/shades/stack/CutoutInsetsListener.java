/*
 * Attaches itself as an internal-insets listener on the target view's tree only while the host has
 * pinned content, is animating away, a layout is pending, the window has a display cutout, or
 * touch is forced. While it is attached, the host fills in the touchable region. The constructor
 * evaluates this once. Callers that change pendingLayout or forceTouchable must call
 * updateListener again, as InsetsLayoutListener does after clearing pendingLayout.
 */
package com.welvelia.shades.stack;

import android.view.View;
import android.view.ViewTreeObserver;

public final class CutoutInsetsListener implements ViewTreeObserver.OnComputeInternalInsetsListener {
    public CutoutInsetsListener(TouchableRegionHost host, View targetView, int minHeight) {
        this.host = host;
        this.targetView = targetView;
        this.minHeight = minHeight;
        updateListener();
    }

    public final TouchableRegionHost host;
    public final View targetView;
    public final int minHeight;
    public boolean forceTouchable = false;

    public boolean attached = false;
    public boolean pendingLayout = false;

    // Attaches the insets listener only while some state needs a custom touchable region
    public final void updateListener() {
        boolean hasCutout = targetView != null
                && targetView.getRootWindowInsets() != null
                && targetView.getRootWindowInsets().getDisplayCutout() != null;
        boolean newState = host.hasPinnedContent() || host.isAnimatingAway() || pendingLayout || hasCutout || forceTouchable;
        // Returning when nothing changed keeps the listener from being added or removed twice.
        if (newState == attached) return;
        if (newState) {
            targetView.getViewTreeObserver().addOnComputeInternalInsetsListener(this);
            // Requests a layout so the insets are computed again with this listener in place.
            targetView.requestLayout();
        } else {
            targetView.getViewTreeObserver().removeOnComputeInternalInsetsListener(this);
        }
        attached = newState;
    }

    @Override
    public void onComputeInternalInsets(ViewTreeObserver.InternalInsetsInfo inoutInfo) {
        host.updateTouchableRegion(inoutInfo, forceTouchable);
    }
}
