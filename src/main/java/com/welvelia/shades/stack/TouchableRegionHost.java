package com.welvelia.shades.stack;

import android.view.ViewTreeObserver;

/**
 * Owner of content that must stay touchable while the rest of the window lets touches through.
 */
public interface TouchableRegionHost {
    boolean hasPinnedContent();

    boolean isAnimatingAway();

    void updateTouchableRegion(ViewTreeObserver.InternalInsetsInfo info, boolean forceTouchable);
}
