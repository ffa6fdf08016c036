package com.welvelia.shades.settingslib.wifi;

/**
 * Receives the scanned access points, sorted, on the main thread.
 */
public interface WifiDetailCallback {
    void onAccessPointsChanged(AccessPoint[] accessPoints);
}
