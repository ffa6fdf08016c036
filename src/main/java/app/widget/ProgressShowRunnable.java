/*
 * Shows or hides the QSDetail progress indicator reached through the callback.
 */
package app.widget;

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
        // Checking progressShowing first means a repeated request for the same state never calls
        // show or hide again; the flag is updated before the indicator is touched.
        if (qsDetail.progressShowing != this.visible) {
            qsDetail.progressShowing = this.visible;
            LinearProgressIndicator indicator = qsDetail.progressIndicator;
            if (this.visible) {
                indicator.show();
            } else {
                indicator.hide();
            }
        }
    }
}
