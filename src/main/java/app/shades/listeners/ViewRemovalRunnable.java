/*
 * Runnable that removes a blur container from the panel manager's window manager using
 * removeViewImmediate, which finishes removing the view before returning.
 */
package app.shades.listeners;

import blur.BlurContainer;

public final class ViewRemovalRunnable implements Runnable {
    public final BlurContainer view;
    public final PanelWindowManager panel;

    public ViewRemovalRunnable(PanelWindowManager panel, BlurContainer view) {
        this.panel = panel;
        this.view = view;
    }

    @Override
    public final void run() {
        this.panel.windowManager.removeViewImmediate(view);
    }
}
