package app.settings;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Kind 0 is the "I have root" button of the ADB dialog: the app grants itself
 * WRITE_SECURE_SETTINGS through su; any other kind only dismisses the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                int index = HeadsUpSettingsFragment.DEFAULT_INDEX;
                String packageName = ((Dialog) dialogInterface).getContext().getPackageName();
                try {
                    Runtime.getRuntime().exec(new String[]{"su", "-c",
                            "pm grant " + packageName + " android.permission.WRITE_SECURE_SETTINGS"});
                } catch (Exception ignored) {
                    // No su on this device.
                }
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
