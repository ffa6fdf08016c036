package app.startup;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.c0_2;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.activities.PermissionsActivity;

import app.settings.ColorResetClickListener;
import app.settings.DismissOrCancelListener;
import app.settings.backup.AppUtils;
import app.tiles.WifiTile;

/**
 * kind 0 needs a HomeActivity, 1 a WifiTile.DetailAdapter, any other kind an i6.f_2; a wrong
 * target type throws ClassCastException.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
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
                // Disabled to block repeat taps. Only the off branch and the granted branch
                // re-enable it; it stays disabled when a permission screen opens.
                view.setEnabled(false);
                // This test is the opposite of ToggleClickListener's: here a checked switch turns
                // the service off.
                if (activity.toggleSwitch.isChecked()) {
                    MAccessibilityService.setState(activity, 0);
                    activity.updateSettingsState(false);
                    view.setEnabled(true);
                } else if (AppUtils.isNotificationListenerEnabled(activity)) {
                    if (activity.getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", activity.getPackageName()) == 0) {
                        activity.updateSettingsState(true);
                        view.setEnabled(true);
                        view.postDelayed(new c0_2(activity, 2), 120L);
                    } else {
                        PermissionsActivity.launch(activity);
                    }
                } else {
                    activity.openPermissionsActivity(false);
                }
            }
            case 1 -> {
                WifiTile.DetailAdapter adapter = (WifiTile.DetailAdapter) target;
                adapter.getClass();
                Object obj = WifiTile.sentinel;
                Context context = adapter.tile.context;
                // The themed wrapper gives the dialog the AppCompat alert style whatever theme the
                // tile context has.
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, (int) R.style.AppCompatAlertDialogStyle);
                C2.b_2 builder = new C2.b_2(contextThemeWrapper);
                builder.o(R.string.brightness_dialog_title);
                builder.k(R.string.reset_brightness_body_text);
                builder.a.m = false;
                builder.m(R.string.reset, new ColorResetClickListener(adapter, 1));
                builder.l(R.string.cancel, new DismissOrCancelListener(1));
                Dialog dialog = builder.a();
                // 2032 is the accessibility overlay window type
                dialog.getWindow().setType(2032);
                // If show() throws, the failure is swallowed and no dialog appears; the click has
                // no other effect.
                try {
                    dialog.show();
                } catch (Throwable unused) {
                }
            }
            default -> {
                i6.f_2 dialogFragment = (i6.f_2) target;
                int i = i6.f_2.p0;
                dialogFragment.X();
            }
        }
    }
}
