package com.welvelia.shades.panel;

import com.welvelia.shades.stack.NotificationEntry;

/**
 * Listener of the heads-up manager: pinned mode (a heads-up shows while the panel is collapsed)
 * and each entry's heads-up state.
 */
public interface PanelCallbacks {
    default void onPanelExpandChanged(boolean pinned) {
    }

    default void onHeadsUpStateChanged(NotificationEntry entry, boolean isHeadsUp) {
    }
}
