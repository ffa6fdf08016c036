package app.startup;

import com.welvelia.shades.activities.ColorsActivity;

/**
 * Re-applies the colours after the auto-dark-mode switch changed: the screen is recreated so
 * the preview and the colour list follow the new mode.
 */
public final class ThemeRefreshRunnable implements Runnable {
    public final ColorsActivity activity;

    public ThemeRefreshRunnable(ColorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.recreate();
        }
    }
}
