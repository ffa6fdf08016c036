/*
 * Passes a fixed gravity, visibility and duration to ViewActions.applyParams when applied to a
 * view.
 */
package settings;

import android.view.View;

import com.welvelia.shades.config.ViewActions;

public final class ParamBinder implements ViewActions.Action {
    
    public final long duration;
    public final boolean animated;
    public final boolean visible;
    public final int gravity;
    
    public ParamBinder(int gravity, boolean visible, long duration) {
        this.duration = duration;
        // The constructor has no parameter for this, so every instance passes animated as true.
        this.animated = true;
        this.visible = visible;
        this.gravity = gravity;
    }
    
    @Override
    public final void apply(View view) {
        ViewActions.applyParams(duration, animated, visible, gravity, view);
        
    }
    
}
