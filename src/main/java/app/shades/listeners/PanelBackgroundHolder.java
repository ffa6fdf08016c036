package app.shades.listeners;

import android.view.View;

/**
 * Holds the view that paints the panel's rounded background.
 */
public final class PanelBackgroundHolder {
    public final View backgroundView;

    public PanelBackgroundHolder(View backgroundView) {
        this.backgroundView = backgroundView;
    }
}
