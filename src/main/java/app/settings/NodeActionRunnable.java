/*
 * Runnable that clicks an accessibility node, recycles it, notifies the service through
 * onNodeClicked and then collapses the panel through the service's PanelWindowManager.
 */
package app.settings;

import android.view.accessibility.AccessibilityNodeInfo;

import com.welvelia.shades.MAccessibilityService;

public final class NodeActionRunnable implements Runnable {
    public final MAccessibilityService service;
    public final AccessibilityNodeInfo info;

    public NodeActionRunnable(MAccessibilityService nLService, AccessibilityNodeInfo accessibilityNodeInfo) {
        this.service = nLService;
        this.info = accessibilityNodeInfo;
    }

    @Override
    public final void run() {
        AccessibilityNodeInfo accessibilityNodeInfo = this.info;
        accessibilityNodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        // The node is recycled straight after the click, so neither this runnable nor its creator
        // may use it again.
        accessibilityNodeInfo.recycle();
        MAccessibilityService nLService = this.service;
        nLService.onNodeClicked();
        nLService.panelWindowManager.collapsePanel();
    }
}
