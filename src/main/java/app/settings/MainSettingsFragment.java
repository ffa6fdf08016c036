package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.welvelia.shades.activities.SettingsActivity;

import helpers.BackupClickListener;
import util.ActivityUtils;
import app.settings.backup.AppUtils;
import util.ProfilePicUtils;

/**
 * Main settings screen; keeps the activity reference only between attach and detach.
 */
public class MainSettingsFragment extends ProfilePicUtils.BaseSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SettingsActivity activity;

    @Override
    public final void E() {
        // Dropped on detach so the fragment does not keep the activity alive.
        this.activity = null;
        this.E = true;
    }

    @Override
    public final void G() {
        this.E = true;
        // Paired with registration in H so changes are only observed while the screen is active.
        PreferenceManager.getDefaultSharedPreferences(l()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void H() {
        this.E = true;
        SwitchPreference switchPreference = (SwitchPreference) b("override_wallpaper");
        if (switchPreference != null) {
            // From API 33 the wallpaper override switch is disabled; older versions sync it with
            // the live wallpaper state.
            if (Build.VERSION.SDK_INT >= 33) {
                switchPreference.F(false);
            } else {
                switchPreference.K(AppUtils.isLiveWallpaperActive(this.activity));
            }
        }
        // Registered last so preference writes made while syncing are not observed.
        PreferenceManager.getDefaultSharedPreferences(l()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void Z(String str) {
        X(2132148236);
        Preference backupRestore = b("backup_restore");
        if (backupRestore != null) {
            backupRestore.B(new BackupClickListener(this));
        }
        Preference profile = b("key_profile");
        if (profile != null) {
            profile.B(new ClickAction(this, 0));
        }
        SwitchPreference switchPreference = (SwitchPreference) b("override_wallpaper");
        if (switchPreference != null) {
            switchPreference.K(AppUtils.isLiveWallpaperActive(this.activity));
            // Stored in h, a different slot from the one the heads-up fragment uses in g.
            switchPreference.h = new MultiActionListener2(this, switchPreference);
        }
        // Keep the fingerprint option only when fingerprint hardware is present
        if (this.activity.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            FingerprintManager fingerprintManager = this.activity.getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                // Returns early to keep the fingerprint option; every other case falls through and
                // removes it.
                return;
            }
        }
        Preference overrideFp = b("override_fp");
        if (overrideFp != null) {
            PreferenceGroup preferenceGroup = overrideFp.K;
            if (preferenceGroup != null) {
                preferenceGroup.N(b("override_fp"));
            }
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Any preference change may recreate the activity.
        ActivityUtils.recreateIfNeeded((AppCompatActivity) j());
    }

    @Override
    public final void y(Activity activity) {
        this.E = true;
        this.activity = (SettingsActivity) activity;
    }
}
