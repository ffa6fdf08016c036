package app.usage;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import androidx.preference.Preference;

import app.settings.UsageAccessFragment;

/**
 * Data-usage switch: turning it on needs usage access; without it the system's usage-access screen
 * opens and the switch stays off (the app-op watcher reopens the screen once access is given).
 */
public final class UsageDataChangeListener implements Preference.OnPreferenceChangeListener {
    public final UsageAccessFragment fragment;

    public UsageDataChangeListener(UsageAccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!Boolean.TRUE.equals(newValue)) {
            return true;
        }
        int mode = fragment.appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                fragment.requireContext().getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        try {
            fragment.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } catch (ActivityNotFoundException ignored) {
        }
        return false;
    }
}
