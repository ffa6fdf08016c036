/*
 * Applies shared-preference changes to a live panel window manager by switching on the changed key
 * and updating the matching field, trigger setting or blur effect. Some cases only store a flag,
 * while others also push the change at once through updateLayout or updateGestureListener. Keys
 * not handled here are ignored.
 */
package app.shades.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import blur.WallpaperBlur;
import com.welvelia.shades.MAccessibilityService;
import app.settings.backup.FingerprintHelper;
import settings.AppSettings;

public final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final PanelWindowManager panel;

    public SettingsChangeListener(PanelWindowManager panel) {
        this.panel = panel;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        PanelWindowManager pans = this.panel;

        Context context = pans.context;
        switch (key) {
            case "force_brightness":
                AppSettings.reserved = preferences.getBoolean("force_brightness", false);
                // Turning the option on only records the flag here; turning it off sets
                // screenBrightness to -1, which lets the window follow the system brightness
                // again, and applies the layout at once.
                if (!AppSettings.reserved) {
                    pans.layoutParams.screenBrightness = -1f;
                    pans.updateLayout();
                }
                break;
            case "trigger_remove_keyboard":
                pans.triggers.setEnabled(preferences.getBoolean("trigger_remove_keyboard", false));
                break;
            case "trigger_vibrate":
                pans.triggers.setShouldVibrate(preferences.getBoolean("trigger_vibrate", false));
                break;
            case "trigger_remove_fullscreen":
                pans.triggers.setSuppressed(preferences.getBoolean("trigger_remove_fullscreen", false));
                break;
            case "edge_triggers":
                // The whole preferences object is passed so the trigger set can read every trigger
                // key itself.
                pans.triggers.loadTriggers(preferences);
                break;
            case "trigger_only_home":
                pans.triggers.setHidden(preferences.getBoolean("trigger_only_home", false));
                break;
            case "remove_in_fullscreen":
                pans.removeInFullscreen = preferences.getBoolean("remove_in_fullscreen", false);
                // The gesture listener is refreshed immediately, unlike remove_on_lockscreen
                // below, which is only stored.
                pans.updateGestureListener();
                break;
            case "remove_on_lockscreen":
                pans.removeOnLockscreen = preferences.getBoolean("remove_on_lockscreen", false);
                break;
            case "override_stock":
                // This cast requires the panel's context to be the accessibility service instance.
                MAccessibilityService clock = (MAccessibilityService) context;
                clock.overrideStock = preferences.getBoolean("override_stock", false);
                break;
            case "override_fp":
                // Disabling cancels authentication and drops the helper; enabling creates and
                // starts one only if none exists, so repeated enables never start a second
                // listener.
                if (!preferences.getBoolean("override_fp", false)) {
                    if (pans.fingerprintUnlock != null) {
                        pans.fingerprintUnlock.cancelAuthentication();
                        pans.fingerprintUnlock = null;
                    }
                } else if (pans.fingerprintUnlock == null) {
                    pans.fingerprintUnlock = new FingerprintHelper(context, pans);
                    pans.fingerprintUnlock.startListening();
                }
                // The gesture flag always mirrors whether a fingerprint helper currently exists.
                pans.fingerprintGestureEnabled = pans.fingerprintUnlock != null;
                break;
            case "bg_type": {
                pans.setBackgroundType(preferences.getString("bg_type", "color"));
                // After the background type changes, the stored blur radius (default 1) is
                // reapplied to whichever blurEffect is now set; a null effect is skipped.
                float blurRadius = preferences.getFloat("blur_amount", 1);
                if (pans.blurEffect != null)
                    pans.blurEffect.setBlurRadius(blurRadius);
                break;
            }
            case "blur_amount": {
                float blurRadius = preferences.getFloat("blur_amount", 1);
                if (pans.blurEffect != null)
                    pans.blurEffect.setBlurRadius(blurRadius);
                break;
            }
            case "image_blur_uri":
                // A new image URI is applied only while the current effect is a WallpaperBlur;
                // otherwise the change is dropped here.
                if (pans.blurEffect instanceof WallpaperBlur)
                    ((WallpaperBlur) pans.blurEffect).setWallpaperUri(preferences.getString("image_blur_uri", null));
                break;
            default:
                break;
        }
    }
}
