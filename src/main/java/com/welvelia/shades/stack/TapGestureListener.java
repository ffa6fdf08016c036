/*
 * On a single tap inside the remote container, marks the heads-up manager as touched and restarts
 * its hide timer. The timer is 4700 ms when the current key is in extendedDelayKeys, otherwise 300
 * ms. Returning false leaves the tap unconsumed for the gesture detector.
 */
package com.welvelia.shades.stack;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welvelia.shades.MAccessibilityService;

public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final RemoteNotificationContainer container;

    public TapGestureListener(RemoteNotificationContainer remoteInputView) {
        this.container = remoteInputView;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent ev) {
        HeadsUpManager panelManager = ((MAccessibilityService) RemoteNotificationContainer.getServiceContext(this.container)).panelWindowManager.statusBarView.getHeadsUpManager();
        panelManager.touched = true;
        Handler handler = panelManager.handler;
        Runnable hideRunnable = panelManager.hideRunnable;
        // The pending hide is removed before reposting, so only the new delay stays queued.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, panelManager.extendedDelayKeys.contains(panelManager.currentKey) ? 4700L : 300L);
        return false;
    }
}
