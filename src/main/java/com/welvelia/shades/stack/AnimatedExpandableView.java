/*
 * Fades a content view in and out on an expandable row, and replays visibility requests made
 * before inflation once the views exist. Subclasses supply the shown and hidden content views, and
 * onFinishInflate caches both before applying any pending gone state or pending hidden fade
 * without animation. showContent and hideContent ignore their timing arguments and both route to
 * setContentVisible, which starts a fade only when visibility really changes. animateView does all
 * alpha work and times its fades with the duration field set through setDuration.
 */
package com.welvelia.shades.stack;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

public abstract class AnimatedExpandableView extends ExpandableView {
    /**
     * Last visibility requested through setContentVisible. It is compared there so that a repeated
     * call does not restart a fade already under way.
     */
    public boolean contentVisible;
    public int duration;
    public boolean pendingHiddenAnimate;
    public View contentView;
    public View hiddenContentView;
    public boolean transitioning;
    public boolean pendingGone;

    public abstract View getContentView();

    public abstract View getHiddenContentView();

    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        contentView = getContentView();
        hiddenContentView = getHiddenContentView();
        // A gone request recorded before inflation is applied only now that contentView exists:
        // the row becomes GONE and, if content was visible, its alpha drops to 0 at once instead
        // of fading.
        if (pendingGone) {
            pendingGone = false;
            setVisibility(GONE);
            if (contentVisible) {
                transitioning = false;
                animateView(contentView, false, false);
                contentVisible = false;
            }
            setWillBeGone(false);
            notifyHeightChanged(false);
        }
        // The hidden content view is set to alpha 0 at once, without animating, and the flag is
        // cleared so later inflations do not repeat it.
        if (pendingHiddenAnimate) {
            animateView(hiddenContentView, false, false);
            pendingHiddenAnimate = false;
        }
    }

    @Override
    public final void showContent(long delay, long duration, boolean animated) {
        setContentVisible(true);
    }

    @Override
    public final long hideContent(float targetGroupVisibility, long delay, long duration,
                                     AnimatorListenerAdapter listenerAdapter, Runnable finishRunnable,
                                     boolean animationFilter) {
        setContentVisible(false);
        return 0;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOutlineProvider(null);
    }

    public void setContentVisible(boolean visible) {
        if (this.contentVisible != visible) {
            transitioning = true;
            // The animation starts before contentVisible is updated, and transitioning stays true
            // afterwards because nothing shown here resets it on completion.
            animateView(this.contentView, visible, true);
            contentVisible = visible;
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public final void animateView(View view, boolean nowVisible, boolean animate) {
        if (view == null) return;
        // Cancelling first stops a running fade from overwriting the new alpha, for example a fade
        // out to 0 still running when a fade in to 1 is requested.
        view.animate().cancel();

        float newAlpha = nowVisible ? 1.0f : 0f;
        if (!animate) {
            view.setAlpha(newAlpha);
            return;
        }
        PathInterpolator interpolator =
                nowVisible ? StackInterpolators.ALPHA_IN : StackInterpolators.ALPHA_OUT;
        view.animate().alpha(newAlpha).setInterpolator(interpolator).setDuration(duration).withEndAction(null);
    }

    protected AnimatedExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
