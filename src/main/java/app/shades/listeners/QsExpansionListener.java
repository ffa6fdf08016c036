/*
 * Pushes each frame's animated value into NotificationPanel.setQsExpansion, so the animator drives
 * the panel's expansion directly. The animator must produce Float values, or the cast throws.
 */
package app.shades.listeners;

import android.animation.ValueAnimator;

import com.welvelia.shades.panel.NotificationPanel;

public final class QsExpansionListener implements ValueAnimator.AnimatorUpdateListener {

    public final NotificationPanel notificationPanel;

    public QsExpansionListener(NotificationPanel notificationPanel) {
        this.notificationPanel = notificationPanel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator v) {
        this.notificationPanel.setQsExpansion(((Float) v.getAnimatedValue()).floatValue());
    }
}
