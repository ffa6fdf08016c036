/*
 * Checks a Bluetooth class with doesClassMatch(0), the call AudioRouteTracker makes through this
 * class on SDK 33 and up.
 */
package com.welvelia.shades.media;

import android.bluetooth.BluetoothClass;

public final class HeadphoneClassMatcher {
    public static boolean matches(BluetoothClass bluetoothClass) {
        return bluetoothClass.doesClassMatch(0);
    }
}
