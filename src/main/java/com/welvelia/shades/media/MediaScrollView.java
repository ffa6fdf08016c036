package com.welvelia.shades.media;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.welvelia.shades.stack.TouchEventListener;

/**
 * The carousel's horizontal scroller. Its touches go to the touch listener first, scroll
 * positions are counted from the start edge in either layout direction, and the content can be
 * translated sideways for the swipe to dismiss.
 */
public class MediaScrollView extends HorizontalScrollView {
    public ViewGroup contentContainer;
    public TouchEventListener touchListener;
    public float animationTargetX;

    public MediaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentContainer = (ViewGroup) getChildAt(0);
    }

    public final ViewGroup getContentContainer() {
        return contentContainer;
    }

    public final void setTouchListener(TouchEventListener listener) {
        touchListener = listener;
    }

    /**
     * While the content springs, its translation is where it is heading, not where it is now.
     */
    public final float getContentTranslation() {
        return contentContainer.getTranslationX() != 0.0f ? animationTargetX : 0.0f;
    }

    public final void setAnimationTargetX(float target) {
        animationTargetX = target;
    }

    public final int getRelativeScrollX() {
        return isLayoutRtl() ? contentContainer.getWidth() - getWidth() - getScrollX() : getScrollX();
    }

    public final void setRelativeScrollX(int value) {
        setScrollX(isLayoutRtl() ? contentContainer.getWidth() - getWidth() - value : value);
    }

    /**
     * Ends a running fling of the scroller by handing it a cancel event.
     */
    public final void cancelCurrentScroll() {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        super.onTouchEvent(event);
        event.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = touchListener != null && touchListener.onInterceptTouchEvent(event);
        return super.onInterceptTouchEvent(event) || intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touch = touchListener != null && touchListener.onTouchEvent(event);
        return super.onTouchEvent(event) || touch;
    }
}
