package app.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import util.ActivityUtils;
import app.settings.backup.AppUtils;
import util.ProfilePicUtils;

/**
 * Heads-up settings; the switch mirrors the inverse of the global heads_up_notifications_enabled
 * value.
 */
public class HeadsUpSettingsFragment extends ProfilePicUtils.BaseSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void G() {
        this.E = true;
        PreferenceManager.getDefaultSharedPreferences(l()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void H() {
        this.E = true;
        PreferenceManager.getDefaultSharedPreferences(l()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void Z(String str) {
        X(2132148237);
        SwitchPreference switchPreference = (SwitchPreference) b("disable_system_hu");
        if (switchPreference != null) {
            if (AppUtils.isSamsungDevice()) {
                // On Samsung the stored value is removed and the switch is taken out of its group,
                // but it is still wired below.
                PreferenceManager.getDefaultSharedPreferences(l()).edit().remove(switchPreference.n).apply();
                PreferenceGroup preferenceGroup = switchPreference.K;
                if (preferenceGroup != null) {
                    preferenceGroup.N(switchPreference);
                }
            }
            // The global setting defaults to 1 (enabled), so the switch reads off when the setting
            // is missing.
            switchPreference.K(Settings.Global.getInt(l().getContentResolver(), "heads_up_notifications_enabled", 1) == 0);
            // Change listener slot; the listener checks the secure settings permission before
            // writing.
            switchPreference.g = new MultiActionListener2(this, switchPreference);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        ActivityUtils.recreateIfNeeded((AppCompatActivity) j());
    }
}
