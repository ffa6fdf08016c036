package com.welvelia.shades.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.settings.backup.PanelCallback;
import app.shades.listeners.PanelAnimationEndListener;

/**
 * The expanding part of the shade: its height follows a drag from the status strip, and expand,
 * collapse and fling animate it between 0 and the full window height.
 */
public abstract class PanelView extends FrameLayout {
    public PanelCallback windowBridge;
    public final PanelState panelState = new PanelState();
    public ValueAnimator runningAnimator;
    public float expandedHeight;
    public float expandedFraction;
    /**
     * A fixed animation duration, or -1 to derive it from the distance.
     */
    public int fixedDuration = -1;
    public boolean tracking;
    public boolean panelExpanded;
    public boolean closing;
    private float initialTouchX;
    private float initialTouchY;
    private float initialHeight;
    private boolean touchStartedCollapsed;
    private boolean touchKeepsDragUp;
    private VelocityTracker velocityTracker;
    protected final int touchSlop;
    private final float flingThreshold;

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4f;
    }

    public static final class PanelState {
        public boolean animationFinished = true;
    }

    public void setWindowBridge(PanelCallback windowBridge) {
        this.windowBridge = windowBridge;
    }

    /**
     * The full window height; while the window is still the status strip, the screen height.
     */
    public int getMaxPanelHeight() {
        return Math.max(getHeight(), getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An open panel keeps filling the window when the window is resized.
        if (!tracking && runningAnimator == null && expandedFraction >= 1f) {
            setExpandedHeight(getMaxPanelHeight());
        }
    }

    public boolean isFullyCollapsed() {
        return expandedHeight <= 0f;
    }

    public boolean isFullyExpanded() {
        return expandedHeight >= getMaxPanelHeight();
    }

    public boolean isExpanded() {
        return !isFullyCollapsed();
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean isInTransition() {
        return tracking || runningAnimator != null;
    }

    public void setExpandedHeight(float height) {
        float max = getMaxPanelHeight();
        expandedHeight = Math.max(0f, Math.min(max, height));
        expandedFraction = max > 0 ? expandedHeight / max : 0f;
        onHeightUpdated(expandedHeight);
        updatePanelState();
    }

    public void setExpandedFraction(float fraction) {
        setExpandedHeight(getMaxPanelHeight() * fraction);
    }

    protected abstract void onHeightUpdated(float expandedHeight);

    /**
     * Reports when the panel leaves the collapsed state or returns to it (fully collapsed with
     * nothing running).
     */
    public void updatePanelState() {
        boolean expanded = !isFullyCollapsed() || tracking || runningAnimator != null;
        if (expanded != panelExpanded) {
            panelExpanded = expanded;
            if (!expanded) closing = false;
            onExpandStateChanged(expanded);
        }
    }

    /**
     * A collapsed panel gives the window back to the status strip.
     */
    protected void onExpandStateChanged(boolean expanded) {
        if (!expanded && windowBridge != null) windowBridge.shrinkPanel();
    }

    protected void onExpandingStarted() {
        if (windowBridge != null) windowBridge.restorePanelHeight();
    }

    public void expand(boolean animate) {
        cancelAnimation();
        onExpandingStarted();
        if (animate) {
            animateTo(getMaxPanelHeight(), null);
        } else {
            setExpandedHeight(getMaxPanelHeight());
        }
    }

    public void collapse() {
        collapse(false, 1f);
    }

    /**
     * Animates the panel shut; speedUpFactor above 1 shortens the animation. Does nothing while
     * already collapsed or closing.
     */
    public void collapse(boolean delayed, float speedUpFactor) {
        if (isFullyCollapsed() || closing) return;
        cancelAnimation();
        closing = true;
        if (speedUpFactor <= 0f) {
            setExpandedHeight(0f);
            closing = false;
            return;
        }
        final int savedDuration = fixedDuration;
        if (fixedDuration < 0) {
            fixedDuration = (int) (300 / Math.max(1f, speedUpFactor));
        }
        Runnable start = () -> animateTo(0f, null);
        if (delayed) {
            postDelayed(start, 120);
        } else {
            start.run();
        }
        fixedDuration = savedDuration;
    }

    public void fling(float velocity, boolean expand, Runnable onFinish, boolean expandBecauseOfFalsing) {
        cancelAnimation();
        if (expand) {
            onExpandingStarted();
        } else {
            closing = true;
        }
        animateTo(expand ? getMaxPanelHeight() : 0f, onFinish);
    }

    private void cancelAnimation() {
        if (runningAnimator != null) {
            runningAnimator.cancel();
            runningAnimator = null;
        }
    }

    private void animateTo(float target, Runnable onFinish) {
        if (target == expandedHeight) {
            if (onFinish != null) onFinish.run();
            closing = false;
            updatePanelState();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(expandedHeight, target);
        float distance = Math.abs(target - expandedHeight) / Math.max(1f, getMaxPanelHeight());
        animator.setDuration(fixedDuration >= 0 ? fixedDuration : (long) (150 + 200 * distance));
        animator.addUpdateListener(a -> setExpandedHeight((Float) a.getAnimatedValue()));
        animator.addListener(new PanelAnimationEndListener(this, () -> {
            closing = false;
            if (onFinish != null) onFinish.run();
            updatePanelState();
        }));
        panelState.animationFinished = false;
        runningAnimator = animator;
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A drag that starts on the collapsed strip belongs to the panel; on the open panel, so does
        // a drag up, which closes it, unless it starts on something that can still scroll up.
        if (isFullyCollapsed()) return true;
        float dy = initialTouchY - event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialTouchX = event.getRawX();
            initialTouchY = event.getRawY();
            initialHeight = expandedHeight;
            touchStartedCollapsed = tracking = false;
            touchKeepsDragUp = keepsDragUp(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !touchKeepsDragUp
                && dy > touchSlop && dy > Math.abs(event.getRawX() - initialTouchX)) {
            cancelAnimation();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Whether what is under the touch down keeps a drag up from closing the open panel.
     */
    protected boolean keepsDragUp(MotionEvent down) {
        return canScrollUp(this, down.getX(), down.getY());
    }

    /**
     * Whether the view, or a view of it under the point (in its own coordinates), can scroll its
     * content up.
     */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(1)) return true;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
            float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
            if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                    && cy < child.getHeight() && canScrollUp(child, cx, cy)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                initialTouchY = y;
                initialHeight = expandedHeight;
                touchStartedCollapsed = isFullyCollapsed();
                tracking = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = y - initialTouchY;
                if (!tracking && Math.abs(dy) > touchSlop) {
                    tracking = true;
                    if (touchStartedCollapsed) onExpandingStarted();
                }
                if (tracking) {
                    setExpandedHeight(initialHeight + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (tracking) {
                    tracking = false;
                    boolean expand = Math.abs(vy) > flingThreshold
                            ? vy > 0 : expandedFraction > 0.5f;
                    fling(vy, expand && event.getActionMasked() == MotionEvent.ACTION_UP, null, false);
                } else if (!touchStartedCollapsed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on the empty part of the open shade closes it.
                    collapse(false, 1f);
                } else {
                    updatePanelState();
                }
                return true;
            }
            default:
                return true;
        }
    }
}
