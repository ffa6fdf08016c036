package app.room;

import com.welvelia.shades.panel.qs.QSStatusIconsHolder;
import com.welvelia.shades.settingslib.wifi.WifiStateTracker;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * mode selects both the action and how target and argument are cast: 0 runs target as a Runnable,
 * any other value updates a status icon holder.
 */
public final class ActionRunnable implements Runnable {
    public final Object argument;
    public final int mode;
    public final Object target;

    public ActionRunnable(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                Runnable runnable = (Runnable) this.target;
                ResultKt.throwOnFailure(this.argument);
                Intrinsics.checkNotNullParameter(runnable, "$command");
                Intrinsics.checkNotNullParameter(null, "this$0");
                try {
                    runnable.run();
                } catch (Throwable error) {
                    throw null;
                }
                throw null;
            default:
                QSStatusIconsHolder holder = (QSStatusIconsHolder) this.target;
                WifiStateTracker.WifiState wifiState = (WifiStateTracker.WifiState) this.argument;
                int defaultState = QSStatusIconsHolder.DEFAULT_STATE;
                holder.getClass();
                // The second argument is the negation of wifiEnabled, so it is true when wifi is
                // off.
                holder.setWifiIcon(wifiState.iconRes, !wifiState.wifiEnabled);
                return;
        }
    }
}
