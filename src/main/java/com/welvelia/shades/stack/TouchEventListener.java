package com.welvelia.shades.stack;

import android.view.MotionEvent;

/**
 * Sees a view's touches before the view itself does.
 */
public interface TouchEventListener {
    boolean onInterceptTouchEvent(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);
}
