/*
 * Click handler for the HomeActivity toggle. An unchecked switch sets the accessibility service
 * state to 0 and the settings to off. A checked switch enables the settings and schedules a
 * DispatchRunnable, or it sends the user to a permissions screen when access is missing.
 */
package app.startup;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.activities.PermissionsActivity;

import app.room.DispatchRunnable;
import app.settings.backup.AppUtils;

public final class ToggleClickListener implements View.OnClickListener {
    public final HomeActivity owner;

    public ToggleClickListener(HomeActivity homeActivity) {
        this.owner = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.owner;
        if (!activity.toggleSwitch.isChecked()) {
            MAccessibilityService.setState(activity, 0);
            activity.updateSettingsState(false);
        } else if (AppUtils.isNotificationListenerEnabled(activity)) {
            // 0 is PackageManager.PERMISSION_GRANTED; without WRITE_SECURE_SETTINGS,
            // PermissionsActivity.launch takes over.
            if (activity.getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", activity.getPackageName()) == 0) {
                activity.updateSettingsState(true);
                // The DispatchRunnable of kind 2 runs 120 ms later on the view's thread, after the
                // settings have been updated.
                view.postDelayed(new DispatchRunnable(activity, 2), 120L);
            } else {
                PermissionsActivity.launch(activity);
            }
        } else {
            // Without notification listener access, the permissions screen opens with false.
            activity.openPermissionsActivity(false);
        }
        // Every branch ends with a bounce from 70% scale; the pivot is 70% of width and height.
        Animation scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
        // Over 500 ms the BounceInterpolator makes the scale rebound near the end before settling
        // at full size.
        scaleAnimation.setDuration(500L);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        view.startAnimation(scaleAnimation);
    }
}
