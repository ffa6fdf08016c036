/*
 * Holds a mode and a delay, and when applied to a view passes both to ViewActions.applyDelayed.
 */
package settings;

import android.view.View;

import com.welvelia.shades.config.ViewActions;

public final class DelayedBinder implements ViewActions.Action {
    
    public final long delay;
    public final int mode;
    
    /**
     * The duration argument is stored as delay.
     */
    public DelayedBinder(long duration, int mode) {
        this.delay = duration;
        this.mode = mode;
    }
    
    @Override
    public final void apply(View view) {
        ViewActions.applyDelayed(mode, delay, view);
    }
}
