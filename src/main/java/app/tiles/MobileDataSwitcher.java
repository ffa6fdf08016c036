package app.tiles;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Switches mobile data with the phone-state permission that only privileged access grants.
 */
public final class MobileDataSwitcher {
    /**
     * enabled is 1 for on, 0 for off; returns whether the switch was accepted.
     */
    public static boolean setEnabled(Context context, int enabled) {
        try {
            TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
            telephonyManager.setDataEnabled(enabled != 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
