/*
 * Handles clicks for two screens, chosen by kind. Kind 0 treats the owner as a MainActivity and
 * asks AppActions to show the ad tagged "one_menu". Any other kind treats it as a
 * PermissionsActivity and shows a dialog about ads, whose positive button runs a
 * PermissionsDialogListener for that activity.
 */
package app.startup;

import android.view.View;

import com.welvelia.shades.R;
import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.activities.PermissionsActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.settings.backup.AppActions;

public final class ActionClickListener implements View.OnClickListener {
    public final BackHandlingActivity owner;
    /**
     * Selects the branch in onClick; the owner's real type must match it, or the cast throws
     * ClassCastException.
     */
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
                AppActions.showAd(activity, "one_menu");
            }
            default -> {
                PermissionsActivity permissionsActivity = (PermissionsActivity) owner;
                int i2 = PermissionsActivity.sState;
                permissionsActivity.getClass();
                PermissionsDialogListener permissionsDialogListener = new PermissionsDialogListener(permissionsActivity);
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(permissionsActivity);
                dialog.setTitle(R.string.permissions_ad_info_title);
                dialog.setMessage(R.string.permissions_ad_info_message);
                dialog.setPositiveButton(R.string.ok, permissionsDialogListener);
                // A null listener means this button only dismisses the dialog.
                dialog.setNegativeButton(R.string.no_thanks, null);
                dialog.create().show();
            }
        }
    }
}
