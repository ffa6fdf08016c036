package app.settings.backup;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class UpdateChecker {
    public static final int REQUEST_CODE = 101;

    /**
     * Starts a flexible in-app update when one is available; once it is downloaded, a dialog
     * offers to install it. The source names the screen that asked.
     */
    public static void check(Activity activity, String source) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                            AppUpdateType.FLEXIBLE, activity, REQUEST_CODE);
                    appUpdateManager.registerListener(new InstallStateUpdatedListener() {
                        @Override
                        public void onStateUpdate(InstallState installState) {
                            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                                // Done once downloaded; a screen closed meanwhile shows no dialog.
                                appUpdateManager.unregisterListener(this);
                                if (activity.isDestroyed()) return;
                                new MaterialAlertDialogBuilder(activity)
                                        .setMessage("Update download finished.")
                                        .setPositiveButton("Install", (dialog, which) -> appUpdateManager.completeUpdate())
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    });
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        });
    }
}
