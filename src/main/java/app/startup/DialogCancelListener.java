/*
 * Dialog button handler that cancels its own dialog, whichever button index was clicked.
 */
package app.startup;

import android.content.DialogInterface;

import com.welvelia.shades.activities.PermissionsActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = PermissionsActivity.g;
        dialogInterface.cancel();
    }
}
