package app.settings.backup;

import android.Manifest;
import android.os.Build;

public final class PermissionLists {
    // The runtime permissions of the phone-state and Bluetooth rows of the permissions screen.
    public static String[] getRequired() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }
}
