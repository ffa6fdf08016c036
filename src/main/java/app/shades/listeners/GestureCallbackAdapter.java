package app.shades.listeners;

import com.welvelia.shades.MAccessibilityService;

import app.settings.backup.TouchTracker;

/**
 * Bridges {@link TouchTracker.Listener} gesture events to the
 * panel window.
 */
public final class GestureCallbackAdapter implements TouchTracker.Listener {

    public final PanelWindowManager panelWindow;

    public GestureCallbackAdapter(PanelWindowManager panelWindow) {
        this.panelWindow = panelWindow;
    }

    /**
     * A flick down on the strip opens the panel.
     */
    @Override
    public void onFlick() {
        panelWindow.expandPanel();
    }

    /**
     * A tap on the strip is passed to the window beneath by the accessibility service.
     */
    @Override
    public void onTap(float x, float y) {
        ((MAccessibilityService) panelWindow.context).dispatchTap(x, y);
    }
}
