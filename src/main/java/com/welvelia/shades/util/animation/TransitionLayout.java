package com.welvelia.shades.util.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import viewstate.TransitionViewState;
import viewstate.WidgetState;

/**
 * A ConstraintLayout that is measured once per ConstraintSet and width, and then shows any state
 * between those measurements: the children are placed from the current TransitionViewState
 * instead of from the constraints.
 */
public class TransitionLayout extends ConstraintLayout {
    public TransitionViewState currentState = new TransitionViewState();
    public TransitionViewState measureState;
    public boolean calculating;

    public TransitionLayout(Context context) {
        super(context);
    }

    public TransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the children out with the constraint set at the given width (any width when it is not
     * positive) and records each child's place in out.
     */
    public final TransitionViewState calculateViewState(int width, ConstraintSet constraintSet, TransitionViewState out) {
        calculating = true;
        constraintSet.applyTo(this);
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        super.onLayout(false, 0, 0, measuredWidth, measuredHeight);
        out.width = measuredWidth;
        out.height = measuredHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetState state = out.widgetStates.get(child.getId());
            if (state == null) {
                state = new WidgetState(511);
                out.widgetStates.put(child.getId(), state);
            }
            state.gone = child.getVisibility() == View.GONE;
            state.x = child.getLeft();
            state.y = child.getTop();
            state.width = state.gone ? 0 : child.getMeasuredWidth();
            state.height = state.gone ? 0 : child.getMeasuredHeight();
            state.measureWidth = state.width;
            state.measureHeight = state.height;
            state.alpha = state.gone ? 0.0f : child.getAlpha();
            state.scale = 1.0f;
        }
        calculating = false;
        applyCurrentState();
        requestLayout();
        return out;
    }

    /**
     * The size this layout measures itself with from now on.
     */
    public final void setMeasureState(TransitionViewState state) {
        measureState = state;
        requestLayout();
    }

    public final void setState(TransitionViewState state) {
        currentState = state;
        applyCurrentState();
        requestLayout();
        invalidate();
    }

    public final void applyCurrentState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetState state = currentState.widgetStates.get(child.getId());
            if (state == null) {
                continue;
            }
            child.setVisibility(state.gone ? View.GONE : (state.alpha == 0.0f ? View.INVISIBLE : View.VISIBLE));
            child.setAlpha(state.alpha);
            child.setScaleX(state.scale);
            child.setScaleY(state.scale);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureState == null || calculating) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetState state = currentState.widgetStates.get(child.getId());
            if (state != null && !state.gone) {
                child.measure(MeasureSpec.makeMeasureSpec(state.measureWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(state.measureHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(measureState.width, measureState.height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (measureState == null || calculating) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetState state = currentState.widgetStates.get(child.getId());
            if (state == null || state.gone) {
                continue;
            }
            int x = (int) state.x;
            int y = (int) state.y;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
