/*
 * Static helpers for layout math: font-scale-aware dimensions, linear interpolation, clamping to
 * the range 0 to 1, and per-channel color blending.
 */
package com.welvelia.shades.stack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

public final class ViewUtils {
    public static final int[] scratchLocation = new int[2];
    public static final int[] scratchLocation2 = new int[2];

    public static int getScaledDimension(Context context, int i) {
        Resources resources = context.getResources();
        // Scales a pixel size by the font scale only when it exceeds 1. For example, 48 px with
        // scaledDensity 3.3 and density 3 becomes 52, while a smaller font scale keeps 48.
        return (int) (((float) resources.getDimensionPixelSize(i)) * Math.max(1.0f, resources.getDisplayMetrics().scaledDensity / (resources.getDisplayMetrics().density)));
    }

    public static float lerp(float start, float end, float amount) {
        // amount is not clamped, so values outside 0 to 1 extrapolate; lerp(10, 20, 0.25) is 12.5.
        return (end * amount) + ((1.0f - amount) * start);
    }

    public static float saturate(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public static int blendColors(float fraction, int from, int to) {
        // Each ARGB channel is interpolated and truncated; alpha 0 to 255 at 0.5 gives 127.
        return Color.argb((int) lerp((float) Color.alpha(from), (float) Color.alpha(to), fraction), (int) lerp((float) Color.red(from), (float) Color.red(to), fraction), (int) lerp((float) Color.green(from), (float) Color.green(to), fraction), (int) lerp((float) Color.blue(from), (float) Color.blue(to), fraction));
    }
}
