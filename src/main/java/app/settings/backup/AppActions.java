package app.settings.backup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ads.InterstitialAds;
import common.AlphaInterpolator;
import helper.AppHelper;
import permissions.PermissionChecker;

public final class AppActions {
    /**
     * Checks read access only; deleteImageFile checks write access separately.
     */
    public static boolean hasStoragePermission(Context context) {
        return PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    public static void startPremiumSession() {
        AppHelper premiumHelperInstance = AppHelper.Companion.getInstance();
        premiumHelperInstance.startSession();
    }

    public static void openAppFromPanel() {
        // Passes a one-element array holding null as the event parameters.
        AlphaInterpolator.getInstance().logEvent("open_app_from_panel", new Bundle[]{null});
    }

    public static void registerPremiumCallbacks(AppCompatActivity activity) {
        AppHelper premiumHelper = AppHelper.Companion.getInstance();
        premiumHelper.registerActivity(activity);
    }
    public static void showAd(Activity adActivity, String placement) {
        AppHelper.Companion.getInstance();
        InterstitialAds.Companion.show(adActivity, placement, -1);
    }
}
