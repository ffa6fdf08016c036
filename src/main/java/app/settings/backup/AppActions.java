package app.settings.backup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ads.InterstitialAds;
import common.AlphaInterpolator;
import permissions.PermissionChecker;
import premium.PremiumCallback;
import premium.PremiumHelperInstance;
import reflection.ClassNames;

public final class AppActions {
    /**
     * Checks read access only; deleteImageFile checks write access separately.
     */
    public static boolean hasStoragePermission(Context context) {
        return PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    public static void startPremiumSession() {
        PremiumHelperInstance premiumHelperInstance = PremiumHelperInstance.Companion.getInstance();
        premiumHelperInstance.startSession();
    }

    public static void openAppFromPanel() {
        // Passes a one-element array holding null as the event parameters.
        AlphaInterpolator.getInstance().logEvent("open_app_from_panel", new Bundle[]{null});
    }

    public static void registerPremiumCallbacks(AppCompatActivity activity) {
        PremiumHelperInstance premiumHelper = PremiumHelperInstance.Companion.getInstance();
        // The state is enabled before the lifecycle callbacks are registered.
        premiumHelper.state.enabled = true;
        PremiumCallback premiumCallback = new PremiumCallback(premiumHelper);
        String name = ClassNames.of(activity.getClass()).getName();
        activity.getApplication().registerActivityLifecycleCallbacks(
                new com.zipoapps.premiumhelper.util.d_2(activity, name, premiumCallback));
    }
    public static void showAd(Activity adActivity, String placement) {
        PremiumHelperInstance.Companion.getInstance();
        InterstitialAds.Companion.show(adActivity, placement, -1);
    }
}
