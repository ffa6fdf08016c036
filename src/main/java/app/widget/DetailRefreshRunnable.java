/*
 * Pushes the toggle state into the QSDetail reached through the callback, together with whether
 * its current tile exists and reports itself available; with no current tile, available is false.
 */
package app.widget;

import com.welvelia.shades.panel.qs.QSDetail;

public final class DetailRefreshRunnable implements Runnable {
    public final QSDetail.DetailCallback detail;
    public final boolean enabled;

    public DetailRefreshRunnable(QSDetail.DetailCallback callback, boolean enabled) {
        this.detail = callback;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        QSDetail qsDetail = detail.outer;
        QsTile tile = qsDetail.currentTile;
        boolean available = tile != null && tile.isAvailable();
        qsDetail.updateToggleState(enabled, available);
    }
}
