package com.welvelia.shades.widgets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose content is drawn over a ring that grows and fades while it pulses.
 */
public class RipplePulseLayout extends FrameLayout {
    public final View pulseView;
    public final ObjectAnimator pulseAnimator;
    public boolean isPulsing;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pulseView = new View(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(0x553569cd);
        pulseView.setBackground(ring);
        pulseView.setVisibility(View.GONE);
        addView(pulseView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(pulseView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.6f, 1.4f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.6f, 1.4f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        pulseAnimator.setDuration(1400);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }
}
