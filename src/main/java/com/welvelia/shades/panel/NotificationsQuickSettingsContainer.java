package com.welvelia.shades.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvelia.shades.stack.AboveShelfObserver;

/**
 * Holds the QS frame and the notification stack inside the panel; while the tile editor
 * animates, the QS frame is drawn above the stack.
 */
public class NotificationsQuickSettingsContainer extends FrameLayout implements AboveShelfObserver.Listener {
    public boolean customizerAnimating;

    public NotificationsQuickSettingsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomizerAnimating(boolean animating) {
        if (customizerAnimating != animating) {
            customizerAnimating = animating;
            View qsFrame = findViewById(com.welvelia.shades.R.id.qs_auto_reinflate_container);
            if (qsFrame != null) {
                qsFrame.setTranslationZ(animating ? 1f : 0f);
            }
            invalidate();
        }
    }

    /**
     * A row drawn above the shelf (a heads-up) is drawn above the QS frame too.
     */
    @Override
    public void onAboveShelfStateChanged(boolean aboveShelf) {
        View stack = findViewById(com.welvelia.shades.R.id.notification_stack_scroller);
        if (stack != null) {
            stack.setTranslationZ(aboveShelf ? 2f : 0f);
        }
    }
}
