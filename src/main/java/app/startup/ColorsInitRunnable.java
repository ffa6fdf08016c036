/*
 * Runnable that sets up a ColorsActivity in a fixed order: color views first, then the preview,
 * then the listeners.
 */
package app.startup;

import com.welvelia.shades.activities.ColorsActivity;

public final class ColorsInitRunnable implements Runnable {
    public final ColorsActivity activity;

    public ColorsInitRunnable(ColorsActivity colorsActivity) {
        this.activity = colorsActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ColorsActivity colorsActivity = this.activity;
        colorsActivity.initColorViews();
        colorsActivity.initPreview();
        colorsActivity.initListeners();
    }
}
