/*
 * Runs one of two deferred UI updates chosen by an integer kind, with the target object carried as
 * an untyped payload that run() casts. Kind 0 refreshes a panel's state. Any other kind rebuilds
 * the rows of a Wi-Fi tile's detail view from the adapter's access-point array, and reports the
 * tile's empty-and-enabled status to the tile's handler before the rows are built.
 */
package app.shades.listeners;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TtsSpan;

import com.welvelia.shades.panel.PanelView;
import com.welvelia.shades.panel.qs.QSDetailItems;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.settingslib.wifi.AccessPoint;
import com.welvelia.shades.settingslib.wifi.WifiController;

import app.tiles.WifiTile;

public final class DeferredTask implements Runnable {
    /**
     * Selects the branch in run(): 0 expects a PanelView payload, and every other value expects a
     * WifiTile.DetailAdapter.
     */
    public final int kind;
    public final Object payload;
    public DeferredTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PanelView panel = (PanelView) payload;
                panel.updatePanelState();
                return;
            default:
                WifiTile.DetailAdapter detail = (WifiTile.DetailAdapter) payload;
                AccessPoint[] accessPoints = detail.accessPoints;
                WifiTile tile = detail.tile;
                int emptyAndEnabled;
                // arg1 is 1 only when the tile is enabled and the access-point array is null or
                // empty. For example, an enabled tile with three access points sends 0, and an
                // enabled tile with none sends 1.
                if (accessPoints == null || accessPoints.length <= 0) {
                    emptyAndEnabled = ((QSTile.TileState) tile.state).enabled ? 1 : 0;
                } else {
                    emptyAndEnabled = 0;
                }
                tile.handler.obtainMessage(9, emptyAndEnabled, 0).sendToTarget();
                boolean enabled = ((QSTile.TileState) tile.state).enabled;
                QSDetailItems.Item[] items = null;
                if (!enabled) {
                    // A disabled tile shows its empty state and clears every row, whatever access
                    // points are cached.
                    detail.detailView.setEmptyState(2131231162, 2131952470);
                    detail.detailView.setItems(null);
                } else {
                    detail.detailView.setEmptyState(2131231162, 2131952186);
                    QSDetailItems.Item[] built;
                    if (detail.accessPoints != null) {
                        built = new QSDetailItems.Item[detail.accessPoints.length];
                        // Each access point becomes one row at the same index, with the access
                        // point itself kept as the row's tag.
                        for (int index = 0; index < detail.accessPoints.length; index++) {
                            AccessPoint accessPoint = detail.accessPoints[index];
                            QSDetailItems.Item item = new QSDetailItems.Item();
                            item.tag = accessPoint;
                            int level = accessPoint.getLevel();
                            int[] table = WifiController.WIFI_SIGNAL_ICONS;
                            // A negative signal level is raised to 0 so it can be used as an index
                            // into the icon table.
                            if (level < 0) {
                                level = 0;
                            }
                            item.icon = table[level];
                            SpannableString string = new SpannableString(accessPoint.ssid);
                            // The whole SSID is wrapped in a telephone-type TtsSpan, so
                            // text-to-speech handles the name with telephone reading rules.
                            string.setSpan(new TtsSpan.TelephoneBuilder(accessPoint.ssid).build(),
                                    0, accessPoint.ssid.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            item.line1 = string;
                            // The summary line appears only for access points that are active or
                            // saved. Others get a single-line row.
                            item.line2 = !accessPoint.isActive() && !accessPoint.isSaved()
                                    ? null : accessPoint.getSummary();
                            // A fixed lock icon resource is used when security is non-zero, and -1
                            // marks an open network with no second icon.
                            item.icon2 = accessPoint.security != 0 ? 2131231172 : -1;
                            built[index] = item;
                        }
                    } else {
                        built = null;
                    }
                    // With rows built, they are shown only when showEmptyState() returns false.
                    // For example, three access points with a false return show three rows, and a
                    // true return passes null. With no rows, showEmptyState() is still called, and
                    // the null or empty array is passed on.
                    if (built != null && built.length != 0) {
                        if (!detail.showEmptyState()) {
                            items = built;
                        }
                    } else {
                        detail.showEmptyState();
                        items = built;
                    }
                    detail.detailView.setItems(items);
                }
                return;
        }
    }
}
