/*
 * Reports whether BLUETOOTH_CONNECT is granted, checking through PermissionChecker only on API 31
 * and later.
 */
package settings;

import android.content.Context;
import android.os.Build;

import permissions.PermissionChecker;

public final class BluetoothPermissions {
    public static boolean hasBluetoothConnectPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            // A null context gives false instead of a check.
            if (context == null) {
                return false;
            }
            return PermissionChecker.hasPermission(context, "android.permission.BLUETOOTH_CONNECT");
        }
        // Below API 31 no check is made and the result is true.
        return true;
    }

}
