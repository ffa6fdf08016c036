/*
 * Runnable whose kind selects one of three actions on target: kind 0 hides a QSStatusIconsHolder's
 * VPN icon, kind 1 calls update on a WifiTracker.Worker, and any other kind refreshes a
 * TipsLayout. target must have the matching type, or the cast throws.
 */
package app.widget;

import android.view.View;

import com.welvelia.shades.panel.qs.QSStatusIconsHolder;
import com.welvelia.shades.settingslib.wifi.WifiTracker;
import com.welvelia.shades.widgets.TipsLayout;

public final class DeferredViewTask implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredViewTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                QSStatusIconsHolder holder = (QSStatusIconsHolder) target;
                holder.vpnIcon.setVisibility(View.GONE);
                break;
            case 1:
                WifiTracker.Worker wifiWorker = (WifiTracker.Worker) target;
                wifiWorker.update();
                break;
            default:
                TipsLayout tipsLayout = (TipsLayout) target;
                TipsLayout.refresh(tipsLayout);
                break;
        }
    }
}
