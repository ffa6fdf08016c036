/*
 * Lays out the heads-up panel window for the current orientation when posted as a Runnable, doing
 * nothing until the panel manager reports it is initialized. Mode 2 widens the window to the
 * display height and shifts it sideways, while any other mode restores full width and zero offset.
 * Each path writes the rotation and width offset into the heads-up manager state, copies the panel
 * height there, and sizes the window height only while the notification panel is collapsed, then
 * asks the manager to apply the layout.
 */
package app.shades.listeners;

import android.view.Surface;
import android.view.WindowManager;

import com.welvelia.shades.stack.HeadsUpManagerState;

public final class HeadsUpLayoutRunnable implements Runnable {
    public final PanelWindowManager panel;
    public final int mode;

    public HeadsUpLayoutRunnable(PanelWindowManager panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public final void run() {
        PanelWindowManager pans = this.panel;
        if (pans.initialized) {
            if (mode == 2) {
                // Offset the window horizontally by half the width difference, towards the rotation side
                int diff = pans.displayHeight - pans.statusBarView.getWidth();
                // A non-positive difference leaves x, width, expandedHeight and the heads-up state
                // as they were; only the panelHeight copy and collapsed height below still run.
                // Example: displayHeight 2400 and view width 1080 give diff 1320, so x becomes 660
                // at ROTATION_90 and -660 at any other rotation.
                if (diff > 0) {
                    int rotation = pans.statusBarView.getDisplay().getRotation();
                    if (rotation == Surface.ROTATION_90) {
                        pans.layoutParams.x = diff / 2;
                    } else {
                        pans.layoutParams.x = -diff / 2;
                    }

                    pans.layoutParams.width = pans.displayHeight;
                    // -1 is later used as the window height when the panel is collapsed.
                    pans.expandedHeight = -1;
                    HeadsUpManagerState hum = pans.statusBarView.getHeadsUpManager();
                    hum.rotation = rotation;
                    hum.widthOffset = diff;
                }
            } else {
                WindowManager.LayoutParams params = pans.layoutParams;
                params.x = 0;
                // The window spans the full width again.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                pans.expandedHeight = panel.displayHeight;
                HeadsUpManagerState hum = pans.statusBarView.getHeadsUpManager();
                hum.rotation = Surface.ROTATION_0;
                // The width offset comes from the manager's pendingState, not from a computed
                // difference.
                hum.widthOffset = pans.pendingState;
            }

            pans.statusBarView.getHeadsUpManager().panelHeight = pans.panelHeight;

            // An expanded panel keeps its current window height, so only a collapsed panel takes
            // expandedHeight.
            if (!pans.notificationPanel.isExpanded()) {
                pans.layoutParams.height = pans.expandedHeight;
            }

            this.panel.updateLayout();
        }
    }
}
