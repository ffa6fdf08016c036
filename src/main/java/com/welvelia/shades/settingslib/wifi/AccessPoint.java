package com.welvelia.shades.settingslib.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.welvelia.shades.R;

/**
 * One network seen in a scan: the strongest result of its SSID, the saved configuration if there
 * is one, and whether the device is connected to it.
 */
public final class AccessPoint implements Comparable<AccessPoint> {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    public final Context context;
    public final String ssid;
    public final int security;
    public WifiConfiguration config;
    public int rssi;
    public boolean connected;

    public AccessPoint(Context context, ScanResult result) {
        this.context = context;
        this.ssid = result.SSID;
        this.security = getSecurity(result.capabilities);
        this.rssi = result.level;
    }

    public static int getSecurity(String capabilities) {
        if (capabilities == null) return SECURITY_NONE;
        if (capabilities.contains("WEP")) return SECURITY_WEP;
        if (capabilities.contains("PSK") || capabilities.contains("SAE")) return SECURITY_PSK;
        if (capabilities.contains("EAP")) return SECURITY_EAP;
        return SECURITY_NONE;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isActive() {
        return connected;
    }

    public boolean isSaved() {
        return config != null;
    }

    /**
     * 0 to 4, as the signal icons go.
     */
    public int getLevel() {
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    public String getSummary() {
        if (isActive()) {
            return context.getResources().getStringArray(R.array.wifi_status)[5];
        }
        if (isSaved()) {
            return context.getString(R.string.wifi_remembered);
        }
        return null;
    }

    /**
     * The connected network first, then by signal, saved before unsaved, then by name.
     */
    @Override
    public int compareTo(AccessPoint other) {
        if (isActive() != other.isActive()) return isActive() ? -1 : 1;
        if (getLevel() != other.getLevel()) return other.getLevel() - getLevel();
        if (isSaved() != other.isSaved()) return isSaved() ? -1 : 1;
        return ssid.compareToIgnoreCase(other.ssid);
    }
}
