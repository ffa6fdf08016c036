/*
 * Cubic ease-out: f(t) = (t-1)^3 + 1, so f(0)=0, f(0.5)=0.875 and f(1)=1, which moves fastest at
 * the start.
 */
package app.widget;

import android.view.animation.Interpolator;

import com.welvelia.shades.panel.qs.PagedTileLayout;

public final class DecelerateCubicInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        DecelerateCubicInterpolator interpolator = PagedTileLayout.scrollInterpolator;
        return (input - 1.0f) * (input - 1.0f) * (input - 1.0f) + 1.0f;
    }
}
