/*
 * Main settings screen hosted by a SettingsActivity. onCreatePreferences wires click listeners for
 * backup/restore, the profile-picture dialog and the override-wallpaper switch. It then drops the
 * fingerprint option when no fingerprint hardware is detected. onResume re-syncs the wallpaper
 * switch with the real live-wallpaper state, and the shared-preference listener, active only while
 * resumed, calls AppActions.registerPremiumCallbacks on any change.
 */
package app.settings;

import android.os.Bundle;
import app.settings.backup.PreferenceUtils;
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
import app.settings.backup.AppActions;
import app.settings.backup.AppUtils;

public class MainSettingsFragment extends PreferenceUtils.PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onAttach and cleared in onDetach; onCreatePreferences and the listeners of this
     * package read it, so they rely on the fragment being attached.
     */
    public SettingsActivity activity;

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SwitchPreference switchPreference = (SwitchPreference) findPreference("override_wallpaper");
        if (switchPreference != null) {
            // From API 33 the switch is disabled. Below it, the checked state is refreshed on
            // every resume, so a change made in the wallpaper picker shows once the screen
            // returns.
            if (Build.VERSION.SDK_INT >= 33) {
                switchPreference.setEnabled(false);
            } else {
                switchPreference.setChecked(AppUtils.isLiveWallpaperActive(this.activity));
            }
        }
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String str) {
        addPreferencesFromResource(2132148236);
        Preference backupRestore = findPreference("backup_restore");
        if (backupRestore != null) {
            backupRestore.setOnPreferenceClickListener(new BackupClickListener(this));
        }
        Preference profile = findPreference("key_profile");
        if (profile != null) {
            profile.setOnPreferenceClickListener(new ClickAction(this, 0));
        }
        SwitchPreference switchPreference = (SwitchPreference) findPreference("override_wallpaper");
        if (switchPreference != null) {
            switchPreference.setChecked(AppUtils.isLiveWallpaperActive(this.activity));
            // Registered as a click listener, not a change listener, so the switch toggles itself
            // first and SettingsSwitchListener.d acts on the new state.
            switchPreference.setOnPreferenceClickListener(new SettingsSwitchListener(this, switchPreference));
        }
        // Keep the fingerprint option only when fingerprint hardware is present
        if (this.activity.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            FingerprintManager fingerprintManager = this.activity.getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                return;
            }
        }
        Preference overrideFp = findPreference("override_fp");
        if (overrideFp != null) {
            PreferenceGroup preferenceGroup = overrideFp.getParent();
            if (preferenceGroup != null) {
                preferenceGroup.removePreference(findPreference("override_fp"));
            }
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        AppActions.registerPremiumCallbacks((AppCompatActivity) getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SettingsActivity) activity;
    }
}
