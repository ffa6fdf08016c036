package com.welvelia.shades.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlphaOptimizedLinearLayout extends LinearLayout {

    public AlphaOptimizedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No overlap means alpha applies per draw without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
