/*
 * Frame layout that passes the touches it sees to a GestureDetector driven by TapGestureListener,
 * without consuming them. The detector is built in a posted task after inflation, so events
 * arriving before that task runs skip detection.
 */
package com.welvelia.shades.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RemoteNotificationContainer extends FrameLayout {

    public GestureDetector gestureDetector;

    public RemoteNotificationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The service the panel window belongs to.
     */
    public static Context getServiceContext(RemoteNotificationContainer container) {
        return container.mContext;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        post(() -> gestureDetector = new GestureDetector(mContext, new TapGestureListener(this)));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        // Detection never changes the result, so interception is left to FrameLayout.
        return super.onInterceptTouchEvent(ev);
    }
}
