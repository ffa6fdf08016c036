package app.settings.backup;

import android.animation.ValueAnimator;

/**
 * Pushes each animated value into the slider while setBrightness ignores the change events this
 * causes.
 */
public final class BrightnessAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BrightnessController owner;

    public BrightnessAnimatorListener(BrightnessController controller) {
        owner = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        BrightnessController owner = this.owner;
        // Without this flag, every animation frame would be written back to the system brightness
        // setting.
        owner.suppressUpdates = true;

        owner.slider.setValue((Integer) animator.getAnimatedValue());

        owner.suppressUpdates = false;
    }
}
