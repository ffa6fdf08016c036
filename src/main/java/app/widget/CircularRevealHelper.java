/*
 * Runs a circular reveal or hide on one view whose background must be a TransitionDrawable,
 * pairing the clip animation with a cross-fade of that background. startReveal cancels any running
 * animator, sizes the circle from the given center and attaches listeners. A reveal makes the view
 * visible at the start and starts the transition. A hide sets the view to GONE at the end and
 * resets the transition. The animator field holds the running animation and is cleared when it
 * ends.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class CircularRevealHelper {
    public final View view;
    public final TransitionDrawable background;
    /**
     * Posted during a hide to fade the background back early, over 35% of the animator's duration;
     * it does nothing if the animator has already ended.
     */
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public final void run() {
            Animator current = CircularRevealHelper.this.animator;
            if (current != null) {
                background.reverseTransition((int) (current.getDuration() * 0.35d));
            }
        }
    };
    public final AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationStart(Animator anim) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onAnimationEnd(Animator anim) {
            animator = null;
        }
    };
    public final AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator anim) {
            view.setVisibility(View.GONE);
            background.resetTransition();
            animator = null;
        }
    };
    public Animator animator;

    public CircularRevealHelper(View view2) {
        this.view = view2;
        // Any other background type makes this cast throw ClassCastException.
        this.background = (TransitionDrawable) view2.getBackground();
    }

    public final void startReveal(int x, int y, boolean reveal, AnimatorListenerAdapter animatorListenerAdapter) {
        Animator previous = animator;
        if (previous != null) {
            previous.cancel();
        }
        // Drops a pending reset from an earlier hide so it cannot reverse the transition that is
        // about to start.
        view.removeCallbacks(resetRunnable);
        View target = view;
        int width = target.getWidth() - x;
        int height = target.getHeight() - y;
        // When the center lies outside the view, the start radius is the distance to the nearest
        // edge line; inside the view it is 0.
        int minRadius = (x < 0 || width < 0 || y < 0 || height < 0)
                ? Math.min(Math.min(Math.min(Math.abs(x), Math.abs(y)), Math.abs(width)), Math.abs(height))
                : 0;
        // The end radius is the distance to the farthest corner, rounded up: a 100x100 view with
        // center (20,30) gives width 80 and height 70, and the corner (100,100) lies at
        // ceil(sqrt(6400+4900)) = 107.
        int maxRadius = Math.max(Math.max(Math.max((int) Math.ceil(Math.sqrt((x * x) + (y * y))), (int) Math.ceil(Math.sqrt((width * width) + (y * y)))), (int) Math.ceil(Math.sqrt((width * width) + (height * height)))), (int) Math.ceil(Math.sqrt((x * x) + (height * height))));
        if (reveal) {
            animator = ViewAnimationUtils.createCircularReveal(target, x, y, minRadius, maxRadius);
        } else {
            animator = ViewAnimationUtils.createCircularReveal(target, x, y, maxRadius, minRadius);
        }
        // The default duration is stretched by half, and the background timings below are
        // fractions of the stretched value.
        animator.setDuration((long) (animator.getDuration() * 1.5));
        if (animatorListenerAdapter != null) {
            animator.addListener(animatorListenerAdapter);
        }
        if (reveal) {
            background.startTransition((int) (animator.getDuration() * 0.6));
            animator.addListener(showListener);
        } else {
            target.postDelayed(resetRunnable, (long) (animator.getDuration() * 0.65));
            animator.addListener(hideListener);
        }
        animator.start();
    }
}
