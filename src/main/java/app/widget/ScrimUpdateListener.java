/*
 * Animator update listener that applies each animated value to a view chosen by type. Type 0
 * passes an Integer value to a TintableView's setTint. Any other type writes a Float value to a
 * ScrimView's viewAlpha and then invalidates it so the next draw uses the new value. The
 * animator's value type must match, or the cast fails.
 */
package app.widget;

import android.animation.ValueAnimator;
import android.view.View;

import com.welvelia.shades.panel.qs.TintableView;
import com.welvelia.shades.stack.ScrimView;

public final class ScrimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final View target;

    public ScrimUpdateListener(View target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                TintableView tintView = (TintableView) this.target;
                tintView.setTint(((Integer) valueAnimator.getAnimatedValue()));
                break;
            default:
                ScrimView scrimView = (ScrimView) this.target;
                scrimView.viewAlpha = (Float)(valueAnimator.getAnimatedValue());
                scrimView.invalidate();
                break;
        }
    }
}
