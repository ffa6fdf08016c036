package app.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import util.ActivityUtils;
import util.ProfilePicUtils;

/**
 * Settings screen with no extra wiring; any preference change may recreate the activity.
 */
public class SimplePreferenceFragment extends ProfilePicUtils.BaseSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void G() {
        this.E = true;
        // Unregistered in G to match registration in H, so changes are only seen while the screen
        // is active.
        PreferenceManager.getDefaultSharedPreferences(l()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void H() {
        this.E = true;
        PreferenceManager.getDefaultSharedPreferences(l()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void Z(String str) {
        X(2132148240);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        ActivityUtils.recreateIfNeeded((AppCompatActivity) j());
    }
}
