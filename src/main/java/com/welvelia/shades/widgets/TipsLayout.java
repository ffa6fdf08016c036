package com.welvelia.shades.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The box of tips on the settings screens.
 */
public class TipsLayout extends FrameLayout {

    public TipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the tips changed: measures and draws the box again.
     */
    public static void refresh(TipsLayout layout) {
        layout.requestLayout();
        layout.invalidate();
    }
}
