/*
 * Drives a set of view properties from one progress value. The Builder pairs each view with a Step
 * holding its keyframe values. setPosition maps the incoming value into the start/range window and
 * applies the optional interpolator. It then reports start, end or progress to the listener, and
 * each step picks the segment the position falls in and interpolates within it. POSITION lets the
 * animator itself be animated through that same entry point.
 */
package com.welvelia.shades.panel.qs;

import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import app.settings.backup.TypedProperty;

public final class TileAnimator {

    /**
     * Parallel to steps: views[i] is driven by steps[i], and setPosition indexes steps by the
     * length of views, so both arrays must be the same length.
     */
    public final View[] views;
    public final Step[] steps;
    public final Interpolator interpolator;
    public final AnimationListener listener;
    public final float start;
    public final float range;
    /**
     * Holds the last mapped position, or -1 before any update. The first listener call therefore
     * sees the previous position as below zero.
     */
    public float position = -1f;


    /**
     * Routes both float and int writes to setPosition, and reads back the stored position after
     * mapping. A value written and then read can therefore differ.
     */
    public static final TypedProperty POSITION = new TypedProperty("position", 0) {
        @Override
        public final void setFloatValue(Object object, float value) {
            ((TileAnimator) object).setPosition(value);
        }

        @Override
        public final void setIntValue(int value, Object object) {
            ((TileAnimator) object).setPosition(value);
        }

        @Override
        public final Object get(Object object) {
            return ((TileAnimator) object).position;
        }
    };

    public final void setPosition(float position) {
        // Maps into the window and clamps to 0..1. For example, start 0 and end 0.9 give range
        // 0.1, so an input of 0.05 becomes 0.5 and anything from 0.1 up becomes 1.
        position = Math.max(0f, Math.min(1f, (position - this.start) / this.range));
        if (interpolator != null) {
            position = interpolator.getInterpolation(position);
        }

        // The stored value is written only inside the listener branch below, so this early return
        // depends on a listener being set.
        if (position == this.position) return;

        if (listener != null) {
            if (position == 1) {
                listener.onEnd();
            } else if (position == 0) {
                listener.onStart();
            } else if (this.position <= 0 || this.position == 1) {
                listener.onProgress();
            }
            this.position = position;
        }

        for (int i = 0; i < this.views.length; ++i) {
            final Step step = steps[i];
            final View view = views[i];
            final float stepSize = step.stepSize;
            // Picks the keyframe segment. With three points stepSize is 0.5, so 0.75 gives
            // ceil(1.5)=2 and the fraction (0.75-0.5)/0.5=0.5, halfway from values[1] to
            // values[2]. A position of 0 is clamped up to segment 1 with fraction 0.
            int currentIndex = (int) Math.ceil(position / stepSize);
            final int lastIndex = step.stepCount - 1;
            if (currentIndex < 1) {
                currentIndex = 1;
            } else if (currentIndex > lastIndex) {
                currentIndex = lastIndex;
            }

            step.apply((position - (currentIndex - 1) * stepSize) / stepSize, currentIndex, view);
        }
    }

    public TileAnimator(final View[] views, final Step[] steps, final float start,
                        final float end, final Interpolator interpolator, final AnimationListener listener) {
        this.views = views;
        this.steps = steps;
        this.start = start;
        // With the Builder defaults start=0 and end=0, the range is 1 and positions pass through
        // unchanged.
        this.range = 1 - end - start;
        this.interpolator = interpolator;
        this.listener = listener;
    }

    public static final class Builder {

        public final ArrayList<View> views = new ArrayList<>();
        public final ArrayList<Step> steps = new ArrayList<>();

        public float start, end;
        public Interpolator interpolator;
        public AnimationListener listener;

        public final void setTailFraction() {
            end = 0.9f;
        }

        /**
         * Each call appends one view/step pair. The points are keyframe values, and n points split
         * the position range into n-1 equal segments, so at least two are expected.
         */
        public final void addProperty(View v, String propertyName, float... points) {
            Property property;
            if (v instanceof View) {
                switch (propertyName) {
                    case "translationX":
                        property = View.TRANSLATION_X;
                        break;
                    case "translationY":
                        property = View.TRANSLATION_Y;
                        break;
                    case "translationZ":
                        property = View.TRANSLATION_Z;
                        break;
                    case "scaleX":
                        property = View.SCALE_X;
                        break;
                    case "scaleY":
                        property = View.SCALE_Y;
                        break;
                    case "rotation":
                        property = View.ROTATION;
                        break;
                    case "x":
                        property = View.X;
                        break;
                    case "y":
                        property = View.Y;
                        break;
                    case "alpha":
                        property = View.ALPHA;
                        break;
                    // Names without a built-in View property are looked up by name on the view's
                    // class as a float property through Property.of.
                    default:
                        if ((Object) v instanceof TileAnimator && "position".equals(propertyName)) {
                            property = POSITION;
                        } else {
                            property = Property.of(v.getClass(), float.class, propertyName);
                        }
                }
            } else {
                if ((Object) v instanceof TileAnimator && "position".equals(propertyName)) {
                    property = POSITION;
                } else {
                    property = Property.of(v.getClass(), float.class, propertyName);
                }
            }
            final Step step = new PropertyStep(property, points);
            views.add(v);
            steps.add(step);
        }

        public final TileAnimator build() {
            return new TileAnimator(views.toArray(new View[views.size()]),
                    steps.toArray(new Step[steps.size()]), start, end, interpolator, listener
            );
        }
    }

    public static final class PropertyStep extends Step {

        public final Property<View, Float> property;
        public final float[] values;

        public PropertyStep(final Property<View, Float> property, final float[] values) {
            super(values.length);
            this.property = property;
            this.values = values;
        }

        /**
         * Interpolates linearly between the segment's two values. A NaN or infinite result, or a
         * setter that throws, leaves the view set to 0 instead.
         */
        @Override
        public final void apply(final float positionX, final int stepIndex, final View view) {
            final float previous = values[stepIndex - 1];
            float result = previous + (values[stepIndex] - previous) * positionX;
            if (Float.isNaN(result) || Float.isInfinite(result)) result = 0f;
            try {
                property.set(view, result);
            } catch (Exception e) {
                property.set(view, 0f);
            }
        }
    }

    public abstract static class Step {

        public final int stepCount;
        public final float stepSize;

        public Step(final int stepCount) {
            this.stepCount = stepCount;
            this.stepSize = 1f / (stepCount - 1);
        }

        public abstract void apply(float positionX, int stepIndex, View view);
    }

    public interface AnimationListener {
        void onStart();

        void onProgress();

        void onEnd();
    }

    /**
     * No-op listener for subclassing. onStart is final, so only onProgress and onEnd can be
     * overridden.
     */
    public static class AnimationListenerAdapter implements AnimationListener {

        @Override
        public final void onStart() {
        }

        @Override
        public void onProgress() {
        }

        @Override
        public void onEnd() {
        }
    }
}
