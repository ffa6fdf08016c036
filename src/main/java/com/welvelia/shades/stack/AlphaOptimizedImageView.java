/*
 * Image view that reports no overlapping rendering, so a view alpha is applied directly while
 * drawing instead of through an offscreen layer.
 */
package com.welvelia.shades.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaOptimizedImageView extends ImageView {

    public AlphaOptimizedImageView(Context context) {
        this(context, null);
    }

    public AlphaOptimizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
