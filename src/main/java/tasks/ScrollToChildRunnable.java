package tasks;

import android.view.View;

import com.welvelia.shades.media.MediaPageController;

/**
 * Scrolls the carousel so that the given player is the page shown.
 */
public final class ScrollToChildRunnable implements Runnable {
    public final MediaPageController controller;
    public final View child;

    public ScrollToChildRunnable(MediaPageController controller, View child) {
        this.controller = controller;
        this.child = child;
    }

    @Override
    public void run() {
        if (child == null) {
            return;
        }
        controller.mediaScrollView.smoothScrollTo(child.getLeft(), controller.mediaScrollView.getScrollY());
    }
}
