/*
 * Chains a second stage onto a finished animation of a BlurContainer. Both side views are made
 * visible and stretched vertically to the container's overlapScale over 220 ms, and when the right
 * view's stretch ends the whole container fades to transparent. overlapScale comes from onLayout,
 * so the container must have been laid out first.
 */
package blur;

import android.animation.Animator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class RevealAnimatorListener implements Animator.AnimatorListener {

    public final BlurContainer owner;

    public RevealAnimatorListener(BlurContainer owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }

    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.leftView.setVisibility(View.VISIBLE);
        owner.rightView.setVisibility(View.VISIBLE);

        // scaleY is absolute, not relative: with an overlapScale of 6, each side view ends at six
        // times its laid-out height.
        owner.leftView.animate()
                .scaleY(owner.overlapScale)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(220)
                .start();

        owner.rightView.animate()
                .scaleY(owner.overlapScale)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(220)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }

                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the right view's stretch triggers the fade. Both stretches use the
                        // same duration and interpolator, so they finish together.
                        owner.animate().alpha(0).start();
                    }
                })
                .start();
    }
}
