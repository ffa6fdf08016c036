/*
 * Computes and blends layout states for a media player view from two ConstraintSets loaded from
 * resources. getConstraintSet measures transitionLayout against one of the sets and caches the
 * result per location, recalculating only when the requested width changes. applyTransition gets
 * the target state, has layout measure with it, then works out the state to show. That is the
 * target itself at progress 1 or when there is no previous state, the previous state at progress
 * 0, and otherwise a per-child blend into a reused TransitionViewState. A fresh deep copy of the
 * result is set on layout. No state can be computed until transitionLayout is set.
 */
package com.welvelia.shades.media;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintSet;

import com.welvelia.shades.stack.ViewUtils;
import com.welvelia.shades.util.animation.TransitionLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import viewstate.TransitionViewState;
import viewstate.WidgetState;

public final class MediaConstraintSet {
    /**
     * startSet serves every location except 0, which uses endSet (see getConstraintSet).
     */
    public final ConstraintSet startSet = new ConstraintSet();
    public final ConstraintSet endSet = new ConstraintSet();
    /**
     * The layout that gets the measured and blended states.
     */
    public TransitionLayout layout;
    /**
     * Maps a location Integer to its last computed TransitionViewState. When the width changes,
     * the entry's object is recalculated in place.
     */
    public final LinkedHashMap stateCache = new LinkedHashMap();
    /**
     * Reused output of the blend in applyTransition. It keeps widget entries from earlier calls,
     * and only the ids of current children that appear in both states are rewritten.
     */
    public final TransitionViewState interpolatedState = new TransitionViewState();
    /**
     * Inputs of the last applyTransition call; -1 and 1.0 until the first call.
     */
    public int currentIndex = -1;
    public int targetIndex = -1;
    public int previousIndex = -1;
    /**
     * Layout that getConstraintSet measures with. While it is null nothing new is computed and
     * applyTransition stops early.
     */
    public TransitionLayout transitionLayout;
    public float progress = 1.0f;

    public MediaConstraintSet(final Context context) {
        final int int1 = 2132148227;
        final ConstraintSet constraintSet = this.startSet;
        final int int2 = 2132148228;
        final ConstraintSet constraintSet2 = this.endSet;
        constraintSet.load(context, int1);
        constraintSet2.load(context, int2);
    }

    /**
     * A cached state is reused only for the same width. A different width recalculates into the
     * same object. Example: (300, 0) measures against endSet and caches the result, a second (300,
     * 0) returns that object, and (400, 0) recalculates into it.
     */
    public final TransitionViewState getConstraintSet(final int width, final int location) {
        final LinkedHashMap stateCache = this.stateCache;
        TransitionViewState cachedState = (TransitionViewState) stateCache.get(location);
        if (cachedState != null && cachedState.width == width) {
            return cachedState;
        }
        // This check comes after the cache lookup, so a matching entry is still returned. With no
        // layout to measure with, null is returned.
        if (this.transitionLayout == null) {
            return null;
        }
        if (cachedState == null) {
            cachedState = new TransitionViewState();
        }
        final TransitionLayout transitionLayout = this.transitionLayout;

        ConstraintSet constraintSet = location == 0 ? this.endSet : this.startSet;
        transitionLayout.calculateViewState(width, constraintSet, cachedState);
        final Integer value = location;
        stateCache.put(value, cachedState);
        return cachedState;
    }

    /**
     * Stores the indices and progress, then measures with the target state and sets a blended
     * state on the layout.
     */
    public final void applyTransition(final int currentIndex, final float progress, final int previousIndex, final int targetIndex) {
        this.currentIndex = currentIndex;
        this.targetIndex = targetIndex;
        this.previousIndex = previousIndex;
        this.progress = progress;
        // currentIndex is passed as the width argument and targetIndex as the location, so the
        // cache entry used is the target location's.
        final TransitionViewState constraintSet = this.getConstraintSet(currentIndex, targetIndex);
        // A null state means nothing is measured or set on the layout.
        if (constraintSet == null) {
            return;
        }
        final TransitionLayout transitionLayout = this.layout;
        if (transitionLayout != null) {
            transitionLayout.setMeasureState(constraintSet);
        }
        // Without transitionLayout no previous state can be computed, so the layout keeps only the
        // new measure state.
        if (this.transitionLayout == null) {
            return;
        }
        final TransitionViewState constraintSet2 = this.getConstraintSet(currentIndex, previousIndex);
        TransitionViewState constraintSet3 = null;

        Label_0313: {
            // At progress 1, or with no previous state, the code skips the blend and shows the
            // target state directly.
            if (!(progress == 1.0f) && constraintSet2 != null) {

                if (progress == 0.0f) {
                    // At progress 0 the previous state is shown unchanged.
                    constraintSet3 = constraintSet2;
                } else {
                    final TransitionLayout transitionLayout2 = this.layout;
                    final TransitionViewState interpolatedState = this.interpolatedState;
                    if (transitionLayout2 != null) {
                        // Only the current children of layout are blended. A child missing from
                        // either state is skipped and keeps whatever entry interpolatedState
                        // already had.
                        for (int childCount = transitionLayout2.getChildCount(), i = 0; i < childCount; ++i) {
                            final int id = transitionLayout2.getChildAt(i).getId();
                            WidgetState resultState = (WidgetState) interpolatedState.widgetStates.get(id);
                            if (resultState == null) {
                                resultState = new WidgetState(511);
                            }
                            WidgetState fromState = (WidgetState) constraintSet2.widgetStates.get(id);
                            if (fromState == null) {
                                continue;
                            }
                            WidgetState toState = (WidgetState) constraintSet.widgetStates.get(id);
                            if (toState == null) {
                                continue;
                            }
                            final boolean fromGone = fromState.gone;
                            int measureHeight;
                            float scale;
                            int measureWidth;
                            float alphaProgress;
                            float sizeProgress;
                            // A child whose gone flag differs between the two ends does not blend
                            // its size. Width and height snap to the end where it is visible, and
                            // alpha uses a compressed progress.
                            if (fromGone != toState.gone) {
                                // Visibility changes: fade over the last or first fifth of the transition
                                boolean gone = true;
                                if (fromGone) {
                                    // Appearing: the child stays gone until progress 0.8, and
                                    // alphaProgress then runs from 0 at 0.8 to 1 at 1.0; for
                                    // example, progress 0.9 gives 0.5. Below 0.8 the value is
                                    // negative.
                                    alphaProgress = (progress - 0.8f) / 0.19999999f * 1.0f + 0.0f;
                                    if (!(progress < 0.8f)) {
                                        gone = false;
                                    }
                                    final float toScale = toState.scale;
                                    measureWidth = toState.measureWidth;
                                    measureHeight = toState.measureHeight;
                                    // Scale grows from 80% of the target scale to the full target
                                    // scale over the whole transition.
                                    scale = ViewUtils.lerp(toScale * 0.8f, toScale, progress);
                                    sizeProgress = 1.0f;
                                }
                                else {
                                    // Disappearing: the child stays visible up to progress 0.2
                                    // while alphaProgress runs from 0 to 1, and is gone after
                                    // that. For example, progress 0.1 gives 0.5.
                                    alphaProgress = (progress - 0.0f) / 0.19999999f * 1.0f + 0.0f;
                                    if (!(progress > 0.19999999f)) {
                                        gone = false;
                                    }
                                    final float fromScale = fromState.scale;
                                    measureWidth = fromState.measureWidth;
                                    measureHeight = fromState.measureHeight;
                                    scale = ViewUtils.lerp(fromScale, fromScale * 0.8f, progress);
                                    sizeProgress = 0.0f;
                                }
                                resultState.gone = gone;
                            }
                            else {
                                // With the same visibility at both ends, every property blends
                                // with the plain progress, and measuring uses the target sizes.
                                resultState.gone = fromGone;
                                measureWidth = toState.measureWidth;
                                measureHeight = toState.measureHeight;
                                scale = ViewUtils.lerp(fromState.scale, toState.scale, progress);
                                alphaProgress = progress;
                                sizeProgress = alphaProgress;
                            }
                            // Position always blends with the plain progress, even while
                            // visibility is changing.
                            final float y = ViewUtils.lerp(fromState.y, toState.y, progress);
                            resultState.x = ViewUtils.lerp(fromState.x, toState.x, progress);
                            resultState.y = y;
                            resultState.alpha = ViewUtils.lerp(fromState.alpha, toState.alpha, alphaProgress);
                            resultState.width = (int) ViewUtils.lerp(fromState.width, toState.width, sizeProgress);
                            resultState.height = (int) ViewUtils.lerp(fromState.height, toState.height, sizeProgress);
                            // A NaN scale is stored as 1.
                            if (Float.isNaN(scale)) {
                                scale = 1.0f;
                            }
                            resultState.scale = scale;
                            resultState.measureWidth = measureWidth;
                            resultState.measureHeight = measureHeight;
                            interpolatedState.widgetStates.put(id, resultState);
                        }
                        // The overall size blends between the previous and target states with the
                        // plain progress.
                        interpolatedState.width = (int) ViewUtils.lerp(constraintSet2.width, constraintSet.width, progress);
                        interpolatedState.height = (int) ViewUtils.lerp(constraintSet2.height, constraintSet.height, progress);
                    }
                    constraintSet3 = interpolatedState;
                }
                break Label_0313;
            }
            constraintSet3 = constraintSet;
        }
        final TransitionViewState sourceState = constraintSet3;
        sourceState.getClass();
        // Deep copy: every WidgetState is rebuilt. Later calls rewrite interpolatedState and
        // cached states in place, and they cannot change what the layout was given.
        final TransitionViewState stateCopy = new TransitionViewState();
        stateCopy.width = sourceState.width;
        stateCopy.height = sourceState.height;
        for (Map.Entry entry : sourceState.widgetStates.entrySet()) {

            final Map widgetStates = stateCopy.widgetStates;

            final Integer key = (Integer) entry.getKey();
            final WidgetState value2 = (WidgetState) entry.getValue();
            final float x = value2.x;
            final float y = value2.y;
            final int width = value2.width;
            final int height = value2.height;
            final int measureWidth = value2.measureWidth;
            final int measureHeight = value2.measureHeight;
            final float alpha = value2.alpha;
            final float scale = value2.scale;
            final boolean gone = value2.gone;
            final WidgetState widgetCopy = new WidgetState(x, y, width, height, measureWidth, measureHeight, alpha, scale, gone);
            widgetStates.put(key, widgetCopy);
        }
        final TransitionLayout transitionLayout3 = this.layout;
        if (transitionLayout3 != null) {
            transitionLayout3.setState(stateCopy);
        }
    }



}
