/*
 * Runnable that starts a 220 ms accelerating horizontal scale of a blur container's centre view to
 * the container's tile count, handing the container to a RevealAnimatorListener for the
 * animation's callbacks.
 */
package app.shades.listeners;

import android.view.animation.AccelerateInterpolator;

import blur.BlurContainer;
import blur.RevealAnimatorListener;

public final class ScaleAnimationRunnable implements Runnable {
    public final BlurContainer target;

    public ScaleAnimationRunnable(BlurContainer target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.centerView.animate()
                .scaleX(target.tileCount)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new RevealAnimatorListener(target))
                .setDuration(220)
                .start();
    }
}
