/*
 * Minimal settings screen that only inflates one preference resource. While resumed, it listens to
 * the default shared preferences. Every change, whatever its key, calls
 * AppActions.registerPremiumCallbacks on the host, which must be an AppCompatActivity.
 */
package app.settings;

import android.os.Bundle;
import app.settings.backup.PreferenceUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.backup.AppActions;

public class SimplePreferenceFragment extends PreferenceUtils.PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes made while the screen is
        // hidden are not seen.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String str) {
        addPreferencesFromResource(2132148240);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        AppActions.registerPremiumCallbacks((AppCompatActivity) getActivity());
    }
}
