package com.welvelia.shades.widgets;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Applies the animated height to the content row of a ColorsTogglePreferenceGroup.
 */
public final class ColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ColorsTogglePreferenceGroup group;

    public ColorAnimatorListener(ColorsTogglePreferenceGroup group) {
        this.group = group;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (group.contentView == null) {
            return;
        }
        ViewGroup.LayoutParams params = group.contentView.getLayoutParams();
        params.height = (Integer) animation.getAnimatedValue();
        group.contentView.setLayoutParams(params);
    }
}
