/*
 * Runnable that sets or clears FLAG_NOT_FOCUSABLE on the service's panel window. It does nothing
 * when there are no layout params or the notification panel is expanded, and it pushes the layout
 * to the window only when the flags change.
 */
package app.settings;

import android.view.WindowManager;

import com.welvelia.shades.MAccessibilityService;

import app.shades.listeners.PanelWindowManager;

    public final class OverlayFlagUpdater implements Runnable {
    public final MAccessibilityService service;
    /**
     * True sets the flag and false clears it.
     */
    public final boolean touchable;
    public OverlayFlagUpdater(MAccessibilityService service, boolean z) {
        this.service = service;
        this.touchable = z;
    }

    @Override
    public final void run() {
        MAccessibilityService accessibilityService = this.service;
        PanelWindowManager windowManager = accessibilityService.panelWindowManager;
        boolean touchable = this.touchable;
        if (windowManager.layoutParams != null && !windowManager.notificationPanel.isExpanded()) {
            WindowManager.LayoutParams params = windowManager.layoutParams;
            int oldFlags = params.flags;
            // 8 is WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            if (touchable) {
                params.flags |= 8;
            } else {
                params.flags &= ~8;
            }

            // Example: flags 0 with touchable true become 8, which differs, so updateLayout runs;
            // a second call with true leaves 8 unchanged and skips it.
            if (oldFlags != windowManager.layoutParams.flags) {
                windowManager.updateLayout();
            }

        }
    }
}
