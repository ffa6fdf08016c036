/*
 * Dialog button handler that passes its PermissionsActivity to the static
 * PermissionsActivity.proceed on any button click.
 */
package app.startup;

import android.content.DialogInterface;

import com.welvelia.shades.activities.PermissionsActivity;

public final class PermissionsDialogListener implements DialogInterface.OnClickListener {
    /**
     * The activity handed to proceed on each click.
     */
    public final PermissionsActivity activity;

    public PermissionsDialogListener(PermissionsActivity permissionsActivity) {
        this.activity = permissionsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = PermissionsActivity.g;
        PermissionsActivity permissionsActivity = this.activity;
        permissionsActivity.getClass();
        PermissionsActivity.proceed(permissionsActivity);
    }
}
