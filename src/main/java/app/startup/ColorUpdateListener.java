/*
 * Feeds each frame of a color ValueAnimator to the ColorsActivity preview as its notification
 * background color.
 */
package app.startup;

import android.animation.ValueAnimator;

import com.welvelia.shades.activities.ColorsActivity;

public final class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ColorsActivity activity;

    public ColorUpdateListener(ColorsActivity colorsActivity) {
        this.activity = colorsActivity;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, such as one built with ofArgb, or this cast
        // fails.
        this.activity.preview.setNotificationBackgroundColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }
}
