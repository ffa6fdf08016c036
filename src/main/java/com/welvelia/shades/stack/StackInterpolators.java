package com.welvelia.shades.stack;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * The stack's shared animation curves.
 */
public final class StackInterpolators {
    public static final PathInterpolator fastOutSlowIn = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    public static final PathInterpolator DEFAULT = fastOutSlowIn;
    public static final Interpolator LINEAR = new LinearInterpolator();
    public static final Interpolator ALPHA_IN = new PathInterpolator(0.4f, 0f, 1f, 1f);
    public static final Interpolator ALPHA_OUT = new PathInterpolator(0f, 0f, 0.8f, 1f);
    public static final Interpolator fadeIn = ALPHA_IN;
    public static final Interpolator fadeOut = ALPHA_OUT;
    public static final Interpolator launchInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
}
