package app.settings.backup;

import android.view.View;

/**
 * Runs the optional end action first, then removes the view from the layout with GONE.
 */
public final class EndActionRunnable implements Runnable {
    public final Runnable endRunnable;
    public final View view;

    public EndActionRunnable(View view, Runnable endRunnable) {
        this.endRunnable = endRunnable;
        this.view = view;
    }

    @Override
    public final void run() {
        Runnable runnable = this.endRunnable;
        if (runnable != null) {
            runnable.run();
        }
        this.view.setVisibility(View.GONE);
    }
}
