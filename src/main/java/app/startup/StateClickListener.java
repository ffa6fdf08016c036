package app.startup;

import android.view.KeyEvent;
import android.view.View;

import com.welvelia.shades.activities.PermissionsActivity;

import androidx.core.app.ActivityCompat;

/**
 * Mode 0 expects a PermissionsActivity and requests phone-state permission with request code 69.
 * The other mode toggled state flags of the notification stack view, which has none in this
 * build; nothing builds this listener with it.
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
                ActivityCompat.requestPermissions(permissionsActivity, new String[]{"android.permission.READ_PHONE_STATE"}, 69);
                return;
        }
    }
}
