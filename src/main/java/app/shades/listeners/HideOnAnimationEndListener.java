/*
 * When the animation it listens to ends, sets the given ToggleSlider to GONE, so the slider stops
 * taking layout space instead of only becoming invisible.
 */
package app.shades.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.welvelia.shades.panel.ToggleSlider;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {

    public final ToggleSlider slider;

    public HideOnAnimationEndListener(ToggleSlider slider) {
        this.slider = slider;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        slider.setVisibility(View.GONE);
    }
}
