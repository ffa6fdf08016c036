/*
 * Click listener that branches on a mode fixed at construction. Mode 0 casts its target to
 * PermissionsActivity and requests BLUETOOTH_CONNECT with request code 1001. Any other mode casts
 * the target to QSCustomizer and ends customizing.
 */
package app.startup;

import android.view.KeyEvent;
import android.view.View;

import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.panel.qs.customize.QSCustomizer;

import androidx.core.app.ActivityCompat;

public final class PermissionOrCustomizeClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; the target must have the matching type, or the cast throws
     * ClassCastException.
     */
    public final int mode;
    public final KeyEvent.Callback target;

    public PermissionOrCustomizeClickListener(KeyEvent.Callback obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = mode;
        KeyEvent.Callback callback = target;
        switch (i) {
            case 0:
                PermissionsActivity permissionsActivity = (PermissionsActivity) callback;
                int i2 = PermissionsActivity.g;
                permissionsActivity.getClass();
                ActivityCompat.requestPermissions(permissionsActivity, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 1001);
                return;
            default:
                QSCustomizer qSCustomizer = (QSCustomizer) callback;
                int i3 = QSCustomizer.DEFAULT_VALUE;
                qSCustomizer.exitCustomizing();
                return;
        }
    }
}
