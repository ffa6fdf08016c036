package app.shades.listeners;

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
}
