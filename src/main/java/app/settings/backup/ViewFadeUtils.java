package app.settings.backup;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.welvelia.shades.stack.StackInterpolators;

public final class ViewFadeUtils {
    /**
     * In accelerated mode the fade completes at about 58% of the fraction, so 0.29 maps to
     * progress 0.5.
     */
    public static void fadeIn(float fraction, View view, boolean accelerated) {
        view.animate().cancel();
        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        float progress;
        if (accelerated) {
            progress = Math.min(fraction / 0.5833333F, 1.0F);
        } else {
            progress = fraction;
        }

        float alpha = StackInterpolators.fadeIn.getInterpolation(progress);
        view.setAlpha(alpha);
        updateLayer(view, alpha);
    }

    public static void fadeOut(float fraction, View view, boolean accelerated) {
        view.animate().cancel();
        // Only a fully completed fade hides the view, and any other fraction makes it visible
        // again.
        if (fraction == 1.0F) {
            view.setVisibility(View.INVISIBLE);
        } else if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        float progress;
        if (accelerated) {
            progress = Math.min(fraction / 0.5833333F, 1.0F);
        } else {
            progress = fraction;
        }

        float alpha = StackInterpolators.fadeOut.getInterpolation(1.0F - progress);
        view.setAlpha(alpha);
        updateLayer(view, alpha);
    }

    public static void fadeOutAndHide(View view, Runnable endRunnable) {
        view.animate().cancel();
        // Starts a 210 ms fade to alpha 0 and hides the view when it finishes.
        ViewPropertyAnimator animator = view.animate().alpha(0.0F).setDuration(210L).setInterpolator(StackInterpolators.fadeOut);
        animator.setStartDelay(0L);
        animator.withEndAction(new EndActionRunnable(view, endRunnable));
        if (view.hasOverlappingRendering()) {
            animator.withLayer();
        }

    }

    // Uses a hardware layer while the view is partially transparent
    public static void updateLayer(View view, float alpha) {
        // Views marked by this tag are returned to no layer once they become fully opaque or fully
        // transparent; layers set elsewhere are left as they are.
        if (view.hasOverlappingRendering() && alpha > 0.0F && alpha < 1.0F) {
            if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                view.setTag(2131362113, Boolean.TRUE);
            }
        } else if (view.getLayerType() == View.LAYER_TYPE_HARDWARE && view.getTag(2131362113) != null
                && view.getTag(2131362113) != null) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
