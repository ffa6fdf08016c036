package app.widget;

import android.os.SystemClock;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.welvelia.shades.panel.qs.QSDetail;

public final class ProgressShowRunnable implements Runnable {
    public final QSDetail.DetailCallback detail;
    public final boolean visible;

    public ProgressShowRunnable(QSDetail.DetailCallback callback, boolean visible) {
        this.detail = callback;
        this.visible = visible;
    }

    @Override
    public final void run() {
        QSDetail qsDetail = detail.outer;
        // Acts only on a change, so repeated calls with the same value do nothing.
        if (qsDetail.progressShowing != this.visible) {
            boolean show = this.visible;
            qsDetail.progressShowing = show;
            if (show) {
                LinearProgressIndicator indicator = qsDetail.progressIndicator;
                Runnable delayedShow = indicator.m;
                int showDelay = indicator.g;
                // A positive delay removes any pending post before posting again, so at most one
                // is queued.
                if (showDelay <= 0) {
                    delayedShow.run();
                    return;
                } else {
                    indicator.removeCallbacks(delayedShow);
                    indicator.postDelayed(delayedShow, showDelay);
                    return;
                }
            }
            LinearProgressIndicator hidingIndicator = qsDetail.progressIndicator;
            // If the indicator is not VISIBLE (0), only the pending show post is cancelled.
            if (hidingIndicator.getVisibility() != 0) {
                hidingIndicator.removeCallbacks(hidingIndicator.m);
                return;
            }
            Runnable delayedHide = hidingIndicator.n;
            hidingIndicator.removeCallbacks(delayedHide);
            long shownAt = hidingIndicator.i;
            long elapsed = SystemClock.uptimeMillis() - shownAt;
            long minHideDelay = hidingIndicator.h;
            // Waits out the remainder of the minimum delay: with a minimum of 500ms and 200ms
            // elapsed, the post runs after 300ms.
            if (elapsed >= minHideDelay) {
                delayedHide.run();
            } else {
                hidingIndicator.postDelayed(delayedHide, minHideDelay - elapsed);
            }
        }
    }
}
