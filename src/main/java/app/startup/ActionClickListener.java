package app.startup;

import android.view.View;

import com.welvelia.shades.R;
import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.activities.PermissionsActivity;

import app.settings.backup.PermissionChecker;

/**
 * kind 0 needs a MainActivity owner, any other kind a PermissionsActivity; a mismatched owner
 * throws ClassCastException on click.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final BackHandlingActivity owner;
    public final int kind;

    public ActionClickListener(BackHandlingActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                MainActivity activity = (MainActivity) owner;
                int i = MainActivity.sState;
                activity.getClass();
                PermissionChecker.showAd(activity, "one_menu");
            }
            default -> {
                PermissionsActivity permissionsActivity = (PermissionsActivity) owner;
                int i2 = PermissionsActivity.sState;
                permissionsActivity.getClass();
                // OK runs the permissions listener; the No thanks button gets no listener, so it
                // only closes the dialog.
                PermissionsDialogListener permissionsDialogListener = new PermissionsDialogListener(permissionsActivity);
                C2.b_2 dialog = new C2.b_2(permissionsActivity);
                dialog.o(R.string.permissions_ad_info_title);
                dialog.k(R.string.permissions_ad_info_message);
                dialog.m(R.string.ok, permissionsDialogListener);
                dialog.l(R.string.no_thanks, null);
                dialog.a().show();
            }
        }
    }
}
