package com.welvelia.shades.settingslib.wifi;

import android.content.Context;
import android.os.UserManager;

import com.welvelia.shades.R;

import java.util.List;

/**
 * Joins the Wi-Fi tile's detail list to the tracker: the tracker scans while a detail adapter is
 * set as callback, and every new list reaches that callback.
 */
public final class WifiController {
    public static final int[] WIFI_SIGNAL_ICONS = {
            R.drawable.ic_qs_wifi_0, R.drawable.ic_qs_wifi_1, R.drawable.ic_qs_wifi_2,
            R.drawable.ic_qs_wifi_3, R.drawable.ic_qs_wifi_4};

    public final Context context;
    public final UserManager userManager;
    public final WifiTracker tracker;
    public WifiDetailCallback callback;

    public WifiController(Context context) {
        this.context = context;
        userManager = context.getSystemService(UserManager.class);
        tracker = new WifiTracker(context, this);
    }

    public void setAccessPoints(List<AccessPoint> accessPoints) {
        if (callback != null) {
            callback.onAccessPointsChanged(accessPoints.toArray(new AccessPoint[0]));
        }
    }
}
