/*
 * Settings screen for usage-data access that mirrors the "android:get_usage_stats" app-op into the
 * usage_data_show switch. While resumed it reads the op mode and sets the switch. While paused it
 * watches the op for this package, so a grant or revoke made in system settings triggers
 * onOpChanged, which relaunches the settings screen. It also listens for default preference
 * changes while resumed and refreshes premium callbacks on each one.
 */
package app.settings;

import android.os.Bundle;
import app.settings.backup.PreferenceUtils;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.activities.SettingsActivity;

import app.settings.backup.AppActions;
import app.usage.UsageDataChangeListener;

    public class UsageAccessFragment extends PreferenceUtils.PreferenceFragmentBase implements AppOpsManager.OnOpChangedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Obtained in onCreatePreferences, which runs during onCreate and so before onResume, onPause
     * and onDestroy use it.
     */
    public AppOpsManager appOps;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the watch left running by the last onPause, because a fragment is paused before it
        // is destroyed.
        this.appOps.stopWatchingMode(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.appOps.startWatchingMode("android:get_usage_stats", requireContext().getPackageName(), this);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watching stops while the screen is visible; the switch is synced by reading the mode
        // directly below.
        this.appOps.stopWatchingMode(this);
        AppOpsManager appOpsManager = this.appOps;
        String packageName = requireContext().getPackageName();
        int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", Process.myUid(), packageName);
        boolean z = true;
        // Only mode 0, AppOpsManager.MODE_ALLOWED, checks the switch; ignored, errored and default
        // modes leave it unchecked.
        if (mode != 0) {
            z = false;
        }
        TwoStatePreference usagePref = (SwitchPreference) findPreference("usage_data_show");
        if (usagePref != null) {
            usagePref.setChecked(z);
        }

        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        addPreferencesFromResource(2132148235);
        this.appOps = (AppOpsManager) requireContext().getSystemService("appops");
        Preference preference = findPreference("usage_data_show");
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new UsageDataChangeListener(this));
        }
    }

    /**
     * A change to the watched op launches SettingsActivity through PermissionsActivity with
     * NEW_TASK and CLEAR_TOP, so an existing SettingsActivity comes forward and the activities
     * above it are cleared.
     */
    @Override
    public final void onOpChanged(String op, String packageName) {
        // The settings screen reopens on card 2.
        PermissionsActivity.launch(requireContext(), (new Intent(requireContext(), SettingsActivity.class)).putExtra("cardNumber", 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppActions.registerPremiumCallbacks((AppCompatActivity) getActivity());
    }
}
