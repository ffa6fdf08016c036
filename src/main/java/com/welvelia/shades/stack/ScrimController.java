/*
 * Drives a scrim view's color and opacity from a progress value between 0 and 1. setProgress
 * stores the value, forwards it to an optional blur controller and defers the work to the next
 * pre-draw, registering its listener at most once until that pass. onPreDraw eases the progress,
 * scales it by baseAlpha and hands it to setAlpha. setAlpha paints the color directly, retargets
 * the running animation or starts a new one. animateTo runs a 220 ms decelerating animation that
 * updates scrimAlpha every frame and clears the animator field when it ends.
 */
package com.welvelia.shades.stack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

import blur.BlurController;

public final class ScrimController implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Start value of the running animation. setAlpha shifts it together with the target when it
     * retargets.
     */
    public float startAlpha;
    /**
     * Target alpha of the running animation.
     */
    public float lastTarget;
    /**
     * Current alpha of the scrim.
     */
    public float scrimAlpha;
    /**
     * Scale for the scrim alpha, one minus the "scrim_alpha" preference.
     */
    public float baseAlpha;

    public final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    public final ScrimView scrimView;
    /**
     * When true, the next setAlpha cancels any running animation and starts a new one instead of
     * painting directly. onPreDraw clears it.
     */
    public boolean pending;
    public int scrimColor;
    public float progress;
    /**
     * True from the moment setProgress registers the pre-draw listener until onPreDraw removes it,
     * so several progress changes within one frame register only one listener.
     */
    public boolean invalidated;

    public BlurController blurController;

    public ValueAnimator animator;

    public ScrimController(ScrimView scrimView) {
        this.scrimView = scrimView;
        scrimView.setFocusable(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(scrimView.getContext());
        // A "scrim_alpha" preference of 0.3 gives baseAlpha 0.7, and the default of 0 gives 1.
        baseAlpha = 1f - prefs.getFloat("scrim_alpha", 0f);
        // ORing with 0xff000000 forces the base color to be opaque. The visible opacity is applied
        // later from scrimAlpha.
        scrimColor = prefs.getInt("scrim_color", 0xff000000) | 0xff000000;
    }

    public ScrimController(ScrimView scrimView, int scrimColor) {
        this(scrimView);
        this.scrimColor = scrimColor | 0xff000000;
    }

    public final void setScrimAlpha(float alpha) {
        baseAlpha = 1f - alpha;
        onPreDraw();
    }

    public final void setScrimColor(int color) {
        scrimColor = color | 0xff000000;
        float alpha = scrimAlpha;
        // When no animation is running, setting scrimAlpha to -1, which lies outside 0..1, makes
        // setAlpha see a change, so the saved alpha is repainted in the new color.
        scrimAlpha = -1f;
        setAlpha(alpha);
    }

    /**
     * @param progress Value from 0 to 1 to determine the alpha. 1 means the scrim
     *                 is fully visible.
     */
    public final void setProgress(float progress) {
        // If progress is unchanged, nothing happens: the blur is not updated and no redraw is
        // scheduled.
        if (this.progress == progress) return;
        this.progress = progress;
        if (blurController != null) blurController.setAlpha(progress);
        if (!invalidated) {
            scrimView.invalidate();
            scrimView.getViewTreeObserver().addOnPreDrawListener(this);
            invalidated = true;
        }
    }

    /**
     * @param alpha Sets the scrim opacity.
     */
    public final void setAlpha(float alpha) {
        float target = -1;
        if (animator != null) {
            ValueAnimator anim = animator;
            // The running animation is dropped when a fresh start is pending or when the request
            // equals the current alpha. Otherwise its target is remembered, so a repeat request
            // for that same target is ignored.
            if (pending || alpha == scrimAlpha) {
                anim.cancel();
            } else {
                target = lastTarget;
            }
        }
        if (alpha != scrimAlpha && alpha != target) {
            if (pending) {
                animateTo(alpha);
                // animateTo starts from the current scrimAlpha, which is recorded here so that
                // later retargets can shift it.
                startAlpha = scrimAlpha;
                lastTarget = alpha;
                return;
            }
            if (animator != null) {
                ValueAnimator anim = animator;
                PropertyValuesHolder[] values = anim.getValues();
                // Retargeting moves the start by the same amount as the target. With startAlpha
                // 0.2, lastTarget 0.6 and a new alpha of 0.8, the shift is 0.2, so the animation
                // becomes 0.4 to 0.8, clamped to 0..1.
                float animationDelta = alpha - lastTarget;

                float start = startAlpha + animationDelta;
                start = Math.max(0, Math.min(1, start));
                values[0].setFloatValues(start, alpha);
                startAlpha = start;
                lastTarget = alpha;
                // Seeking to the current play time recomputes the value at the same point in time
                // against the new range, without restarting the clock.
                animator.setCurrentPlayTime(animator.getCurrentPlayTime());
                return;
            }
            scrimAlpha = alpha;
            // Only the painted value is clamped, while scrimAlpha keeps the raw input. For
            // example, 1.3 paints alpha 255 and -0.2 paints alpha 0.
            float innerAlpha = Math.max(0, Math.min(1, alpha));
            int color = ColorUtils.setAlphaComponent(scrimColor, (int) (innerAlpha * 255.0F));
            scrimView.setScrimColor(color);
        }
    }

    public final void animateTo(float alpha) {
        ValueAnimator animator = ValueAnimator.ofFloat(this.scrimAlpha, alpha);
        animator.addUpdateListener(a -> {
            scrimAlpha = (float) a.getAnimatedValue();
            scrimView.setScrimColor(ColorUtils.setAlphaComponent(scrimColor, (int) (scrimAlpha * 255)));
        });
        animator.setInterpolator(this.interpolator);
        animator.setDuration(220);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Clearing the field lets setAlpha paint directly again. This also runs on cancel,
                // because onAnimationEnd fires after onAnimationCancel.
                ScrimController.this.animator = null;
            }
        });
        animator.start();
        this.animator = animator;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing the listener makes it fire once per setProgress batch. Resetting invalidated
        // lets the next progress change register it again.
        this.scrimView.getViewTreeObserver().removeOnPreDrawListener(this);
        this.invalidated = false;
        // Progress is stretched so that 0.2 or less gives alpha 0 and 1 gives full baseAlpha.
        // Example: progress 0.6 becomes 0.52, then (1-0.52)^2 = 0.2304, cos(0.2304π) ≈ 0.749, and
        // 1-(1-0.749)*0.5 ≈ 0.87, multiplied by baseAlpha.
        float progress = (this.progress * 1.2f) - 0.2f;
        if (progress <= 0) {
            this.setAlpha(0.0f);
        } else {
            // Cosine easing of the progress, scaled by baseAlpha.
            this.setAlpha((float) (1.0d - (1.0d - Math.cos(Math.pow(1.0f - progress, 2.0d) * 3.141590118408203d)) * 0.5d) * baseAlpha);
        }
        pending = false;
        // Returning true lets the current draw go ahead.
        return true;
    }
}
