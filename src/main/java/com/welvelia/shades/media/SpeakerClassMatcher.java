package com.welvelia.shades.media;

import android.bluetooth.BluetoothClass;

/**
 * Calls doesClassMatch(1) directly; used only on SDK 33 and above.
 */
public final class SpeakerClassMatcher {
    public static boolean matches(BluetoothClass bluetoothClass) {
        return bluetoothClass.doesClassMatch(1);
    }
}
