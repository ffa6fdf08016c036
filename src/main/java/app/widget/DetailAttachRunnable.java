/*
 * Shows the given tile's detail on the QSDetail reached through the callback, passing both ints
 * along, but only if that QSDetail is still attached to a window when the runnable runs.
 */
package app.widget;

import com.welvelia.shades.panel.qs.QSDetail;

public final class DetailAttachRunnable implements Runnable {
    public final QSDetail.DetailCallback detail;
    public final QsTile tile;
    public final int i;
    public final int j;

    public DetailAttachRunnable(QSDetail.DetailCallback callback, QsTile qSTile, int i, int j) {
        this.detail = callback;
        this.tile = qSTile;
        this.i = i;
        this.j = j;
    }

    @Override
    public final void run() {
        QSDetail qSDetail = detail.outer;
        if (qSDetail.isAttachedToWindow()) {
            qSDetail.showDetail(tile, i, j);
        }
    }
}
