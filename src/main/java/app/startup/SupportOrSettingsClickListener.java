/*
 * Click handler with two kinds. Kind 0 closes the MainActivity drawer and asks AppHelper to send a
 * support email built from two string resources. Any other kind sends a PermissionsActivity to the
 * system screen for modifying system settings, aimed at this package.
 */
package app.startup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvelia.shades.R;
import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.activities.PermissionsActivity;

import helper.AppHelper;

public final class SupportOrSettingsClickListener implements View.OnClickListener {
    public final BackHandlingActivity owner;
    /**
     * Selects the branch in onClick; the owner must have the matching activity type, or the cast
     * throws ClassCastException.
     */
    public final int kind;

    public SupportOrSettingsClickListener(BackHandlingActivity backHandlingActivity, int i) {
        this.kind = i;
        this.owner = backHandlingActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                MainActivity activity = (MainActivity) owner;
                int i = MainActivity.sState;
                activity.closeDrawer();
                String email = activity.getString(R.string.support_title);
                String subject = activity.getString(R.string.post_support_info);
                AppHelper.Companion.getInstance().sendSupportEmail(activity, email, subject);
            }
            default -> {
                PermissionsActivity permissionsActivity = (PermissionsActivity) owner;
                int i2 = PermissionsActivity.sState;
                permissionsActivity.getClass();
                // The "package:" URI points the settings screen at this app's own entry instead of
                // the general list.
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + permissionsActivity.getPackageName()));
                // The launch goes through PermissionsActivity.startIntent with the view's context
                // rather than a direct startActivity call.
                PermissionsActivity.startIntent(view.getContext(), intent);
            }
        }
    }
}
