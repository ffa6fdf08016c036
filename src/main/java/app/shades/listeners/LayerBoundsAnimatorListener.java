/*
 * On each animation frame, gives the first two layers of a LayerDrawable the same rectangle. The
 * rectangle is vertically centred on offsetY and runs from 0 to width minus inset. The animated
 * value is read as an int half-height, so the animator must produce Integer values.
 */
package app.shades.listeners;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class LayerBoundsAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final LayerDrawable layers;
    public final int offsetY;
    public final int width;
    public final int inset;

    public LayerBoundsAnimatorListener(LayerDrawable outer, int offsetY, int width, int inset) {
        this.layers = outer;
        this.offsetY = offsetY;
        this.width = width;
        this.inset = inset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int bottom = (int) animation.getAnimatedValue();
        Drawable drawable = layers.getDrawable(0);
        // Example: offsetY 100 and an animated value of 20 give top 80 and bottom 120.
        drawable.setBounds(0, offsetY - bottom, width - inset, offsetY + bottom);
        drawable = layers.getDrawable(1);
        drawable.setBounds(0, offsetY - bottom, width - inset, offsetY + bottom);
    }
}
