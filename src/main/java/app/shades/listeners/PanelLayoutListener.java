package app.shades.listeners;

import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Fires when the probe view is laid out. Reads the probe's position on
 * screen and updates the full-screen state from it.
 */
public final class PanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final PanelWindowManager panelWindow;
    public final int[] location;

    public PanelLayoutListener(PanelWindowManager panelWindow, int[] location) {
        this.panelWindow = panelWindow;
        this.location = location;
    }

    /**
     * Runs only while the panel is collapsed or kept expanded; a probe at screen top 0 means the
     * status bar is hidden, so full screen is set.
     */
    @Override
    public final void onGlobalLayout() {
        PanelWindowManager pw = this.panelWindow;
        if (!pw.initialized) return;

        WindowManager.LayoutParams lp = pw.layoutParams;
        if (lp.height != pw.expandedHeight
                || pw.keepExpanded) {

            int[] loc = this.location;
            // The array is shared and reused, so it is zeroed before each read.
            loc[0] = 0;
            loc[1] = 0;
            pw.positionProbe.getLocationOnScreen(loc);
            pw.setFullScreen(loc[1] == 0);
        }
    }
}
