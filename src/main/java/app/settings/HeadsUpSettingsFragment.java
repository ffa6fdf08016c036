/*
 * Settings screen that mirrors the system-wide heads-up setting in a switch. The listener on the
 * default shared preferences is active only between onResume and onPause. Each change, whatever
 * its key, triggers AppActions.registerPremiumCallbacks on the host activity. Writes to the global
 * setting go through SettingsSwitchListener.
 */
package app.settings;

import android.os.Bundle;
import app.settings.backup.PreferenceUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import app.settings.backup.AppActions;
import app.settings.backup.AppUtils;

public class HeadsUpSettingsFragment extends PreferenceUtils.PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String str) {
        addPreferencesFromResource(2132148237);
        SwitchPreference switchPreference = (SwitchPreference) findPreference("disable_system_hu");
        if (switchPreference != null) {
            // On Samsung devices the stored value is removed and the switch is taken out of its
            // group.
            if (AppUtils.isSamsungDevice()) {
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().remove(switchPreference.getKey()).apply();
                PreferenceGroup preferenceGroup = switchPreference.getParent();
                if (preferenceGroup != null) {
                    preferenceGroup.removePreference(switchPreference);
                }
            }
            // Checked means heads-up is off: a global value of 0 checks the switch, and an unset
            // value reads as 1, which leaves it unchecked.
            switchPreference.setChecked(Settings.Global.getInt(requireContext().getContentResolver(), "heads_up_notifications_enabled", 1) == 0);
            switchPreference.setOnPreferenceChangeListener(new SettingsSwitchListener(this, switchPreference));
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // The cast requires the host to be an AppCompatActivity.
        AppActions.registerPremiumCallbacks((AppCompatActivity) getActivity());
    }
}
