package app.startup;

import android.view.KeyEvent;
import android.view.View;

import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.stack.DismissibleStackView;

import core.PermissionRequests;

/**
 * A single listener shared by two screens. Mode 0 expects a PermissionsActivity and requests
 * phone-state permission with request code 69. Any other mode expects a DismissibleStackView.
 */
public final class StateClickListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public StateClickListener(KeyEvent.Callback obj, int i) {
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
                PermissionRequests.request(permissionsActivity, new String[]{"android.permission.READ_PHONE_STATE"}, 69);
                return;
            default:
                DismissibleStackView dismissibleStackView = (DismissibleStackView) callback;
                int i3 = DismissibleStackView.T1;
                // Sets state flag 2 to the inverse of whether flag 1 is set.
                dismissibleStackView.setStateFlag(2, !dismissibleStackView.isStateFlagSet(1));
                return;
        }
    }
}
