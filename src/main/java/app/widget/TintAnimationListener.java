/*
 * Animator listener that tints a TintableView with a gray whose alpha and channel level both move
 * linearly with the animated fraction.
 */
package app.widget;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.welvelia.shades.panel.qs.TintableView;

public final class TintAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final TintableView target;
    public final float startFirst;
    public final float endFirst;
    public final float startSecond;
    public final float endSecond;

    public TintAnimationListener(TintableView target, float startFirst, float endFirst, float startSecond, float endSecond) {
        this.target = target;
        this.startFirst = startFirst;
        this.endFirst = endFirst;
        this.startSecond = startSecond;
        this.endSecond = endSecond;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = valueAnimator.getAnimatedFraction();
        // Both values are linear interpolations truncated to int: alpha from 0 to 255 at fraction
        // 0.5 gives 127, and the single gray level fills red, green and blue alike.
        int alpha = (int) ((endFirst - startFirst) * fraction + startFirst);
        int gray = (int) ((endSecond - startSecond) * fraction + startSecond);
        target.setTint(Color.argb(alpha, gray, gray, gray));
    }
}
