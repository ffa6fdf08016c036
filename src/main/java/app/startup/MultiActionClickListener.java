package app.startup;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.welvelia.shades.MAccessibilityService;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.welvelia.shades.R;
import com.welvelia.shades.activities.PermissionsActivity;

import app.room.DispatchRunnable;
import app.settings.ColorResetClickListener;
import app.settings.DismissOrCancelListener;
import app.settings.backup.AppUtils;
import app.tiles.WifiTile;

/**
 * kind 0 needs a HomeActivity, 1 a WifiTile.DetailAdapter; a wrong target type throws
 * ClassCastException. Other kinds served a premium helper library dialog, not part of this build.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; a kind other than 0 or 1 makes a click do nothing.
     */
    public final int kind;
    /**
     * Held as Object so one class can serve both target types; each branch casts it to the type
     * its kind needs.
     */
    public final Object target;

    public MultiActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                HomeActivity activity = (HomeActivity) target;
                activity.getClass();
                // The view stays disabled in the branches that open a permissions screen; only the
                // direct off and on paths enable it again.
                view.setEnabled(false);
                // A checked switch means the feature is on, so this click sets the accessibility
                // service state to 0 and updates the settings to false.
                if (activity.toggleSwitch.isChecked()) {
                    MAccessibilityService.setState(activity, 0);
                    activity.updateSettingsState(false);
                    view.setEnabled(true);
                } else if (AppUtils.isNotificationListenerEnabled(activity)) {
                    // A result of 0 is PackageManager.PERMISSION_GRANTED. Without
                    // WRITE_SECURE_SETTINGS, the user is sent to PermissionsActivity instead.
                    if (activity.getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", activity.getPackageName()) == 0) {
                        activity.updateSettingsState(true);
                        view.setEnabled(true);
                        // A DispatchRunnable of kind 2 runs 120 ms later on the view's thread.
                        view.postDelayed(new DispatchRunnable(activity, 2), 120L);
                    } else {
                        PermissionsActivity.launch(activity);
                    }
                } else {
                    // Without notification listener access, the permissions screen opens with
                    // false.
                    activity.openPermissionsActivity(false);
                }
            }
            case 1 -> {
                WifiTile.DetailAdapter adapter = (WifiTile.DetailAdapter) target;
                adapter.getClass();
                Object obj = WifiTile.sentinel;
                Context context = adapter.tile.context;
                // Wrapping the tile's context applies AppCompatAlertDialogStyle to the dialog
                // built from it.
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, (int) R.style.AppCompatAlertDialogStyle);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(contextThemeWrapper);
                builder.setTitle(R.string.brightness_dialog_title);
                builder.setMessage(R.string.reset_brightness_body_text);
                // Not cancelable, so back or an outside tap cannot close it; only the reset or
                // cancel buttons do.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.reset, new ColorResetClickListener(adapter, 1));
                builder.setNegativeButton(R.string.cancel, new DismissOrCancelListener(1));
                Dialog dialog = builder.create();
                // 2032 is the accessibility overlay window type
                dialog.getWindow().setType(2032);
                // Any exception from show is caught, so a dialog that cannot be shown leaves the
                // click with no visible effect.
                try {
                    dialog.show();
                } catch (Throwable unused) {
                }
            }
        }
    }
}
