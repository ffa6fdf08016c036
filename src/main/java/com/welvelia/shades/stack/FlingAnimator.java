/*
 * Sets a ValueAnimator's duration and interpolator for a fling from a position to a snap target.
 * The duration is the velocity-based time when that is within a distance-based cap, scale times
 * the square root of distance over stiffness. Otherwise, fast flings blend a decay curve into the
 * path curve over the cap, and slow ones run linearly over the cap. The path interpolator is
 * rebuilt only when its inputs change, and it is cached in fields across calls, so one instance
 * should not serve concurrent callers.
 */
package com.welvelia.shades.stack;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class FlingAnimator {
    public FlingAnimator(Context context, float scale) {
        this(context, scale, 0);
    }

    public FlingAnimator(Context context, float scale, float strength) {
        this.scale = scale;
        this.strength = strength;
        this.damping = ViewUtils.lerp(0.35f, 0.68f, strength);
        this.maxRatio = 1f;
        // Both are in pixels per second and scaled by density. At density 3 they are 750 and 9000.
        this.minVelocity = context.getResources().getDisplayMetrics().density * 250.0F;
        this.maxVelocity = context.getResources().getDisplayMetrics().density * 3000.0F;
    }

    public final float strength;

    public final float scale;

    public final float damping;

    public final float maxRatio;

    public final float minVelocity;

    public final float maxVelocity;

    public static final class DecayInterpolator implements Interpolator {
        public DecayInterpolator(float scale, float velocity, float distance) {
            this.scale = scale;
            this.velocity = velocity;
            this.distance = distance;
        }

        public final float scale;

        public final float velocity;
        public final float distance;
        @Override
        public float getInterpolation(float input) {
            // At input 1 this yields scale times velocity over distance. In the branch that uses
            // it, that value stays below the stiffness multiplier, because the velocity-based time
            // there exceeds scale.
            return input * scale * velocity / distance;
        }
    }

    public static final class BlendInterpolator implements Interpolator {
        public BlendInterpolator(
                DecayInterpolator first,
                PathInterpolator second,
                PathInterpolator weight
        ) {
            this.first = first;
            this.second = second;
            this.weight = weight;
        }

        public final Interpolator first;
        public final Interpolator second;
        public final Interpolator weight;
        @Override
        public float getInterpolation(float input) {
            // The weight curve sets the mix: at mask 0 only the decay curve counts, and at mask 1
            // only the path curve.
            float mask = weight.getInterpolation(input);
            return first.getInterpolation(input) * (1f - mask)
                    + second.getInterpolation(input) * mask;
        }
    }

    public static final class InterpolatorHolder {
        public Interpolator interpolator;
    }

    public final InterpolatorHolder interpolatorHolder = new InterpolatorHolder();

    /**
     * Starting both at -1 makes the first call always build a new interpolator.
     */
    public float lastStiffness = -1f;

    public float lastProgress = -1f;

    public android.view.animation.PathInterpolator interpolator;

    // Picks duration and interpolator for a fling from position to snapTarget at the given velocity
    public final void animateWith(ValueAnimator animator, float position,
                                  float snapTarget, float velocity, float stiffness) {
        var distance = snapTarget - position;
        var absoluteDistance = Math.abs(distance);
        var absoluteSpeed = Math.abs(velocity);

        // In seconds, because it is later multiplied by 1000. For example, scale 1, distance 400
        // and stiffness 100 give sqrt(4), or 2 s.
        var baseMaxTime = (float) (scale * Math.sqrt(absoluteDistance / stiffness));

        // With strength 0 progress is always 1. Otherwise it is raw speed over 3000, capped at 1,
        // so a speed of 1500 gives 0.5.
        var progress = strength == 0f ? 1f : Math.min(absoluteSpeed / 3000f, 1f);
        var stiffnessMultiplier = ViewUtils.lerp(0.75f, maxRatio / damping, progress);
        // A zero speed gives Infinity for a non-zero distance, which exceeds any finite cap and so
        // falls through to the linear branch.
        var velocityBasedTime =
                (absoluteDistance * stiffnessMultiplier) / absoluteSpeed;

        android.view.animation.PathInterpolator newInterpolator;
        // With non-zero strength, only a NaN velocity makes progress NaN, and then the default
        // curve is used.
        if (Float.isNaN(progress)) {
            newInterpolator = StackInterpolators.DEFAULT;
        } else {
            if (stiffnessMultiplier != lastStiffness || progress != lastProgress) {
                // At progress 1 the coefficient is 0, so the first control point sits at the
                // origin.
                var newCoefficient = strength * (1f - progress);
                newInterpolator =
                        new android.view.animation.PathInterpolator(
                                newCoefficient,
                                newCoefficient * stiffnessMultiplier,
                                damping,
                                maxRatio);
                interpolator = newInterpolator;
                lastStiffness = stiffnessMultiplier;
                lastProgress = progress;
            } else {
                newInterpolator = interpolator;
            }
        }

        var holder = interpolatorHolder;
        float actualTime;
        if (velocityBasedTime <= baseMaxTime) {
            holder.interpolator = newInterpolator;
            actualTime = velocityBasedTime;
        } else if (absoluteSpeed >= minVelocity) {
            // Fast fling that would exceed the time limit: blend a linear decay into the curve
            var decayInterpolator =
                    new DecayInterpolator(baseMaxTime, absoluteSpeed, absoluteDistance);
            holder.interpolator =
                    new BlendInterpolator(
                            decayInterpolator,
                            newInterpolator,
                            StackInterpolators.DEFAULT);
            actualTime = baseMaxTime;
        } else {
            // Slow fling that exceeds the cap: it runs linearly for the full capped time.
            holder.interpolator = StackInterpolators.LINEAR;
            actualTime = baseMaxTime;
        }
        // Truncates to whole milliseconds, so 0.0125 s becomes 12 ms.
        var durationMillis = (long) (actualTime * 1000f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(holder.interpolator);
    }
}
