package app.settings;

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

import app.settings.backup.PermissionChecker;
import app.settings.backup.SettingsUtils;
import app.usage.UsageDataChangeListener;

    /**
     * Shows whether usage access is granted and reacts when it changes.
     */
    public class UsageAccessFragment extends SettingsUtils.BaseFragment implements AppOpsManager.OnOpChangedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_VALUE = 0;
    public AppOpsManager appOps;

    @Override
    public final void C() {
        this.E = true;
        // Stops watching the usage-stats op when the fragment is torn down.
        this.appOps.stopWatchingMode(this);
    }

    @Override
    public final void G() {
        this.E = true;
        // Watching starts on pause and stops on resume, the reverse of the preference listener, so
        // op changes are caught while the user is away, such as in system settings.
        this.appOps.startWatchingMode("android:get_usage_stats", this.l().getPackageName(), this);
        PreferenceManager.getDefaultSharedPreferences(this.l()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void H() {
        this.E = true;
        this.appOps.stopWatchingMode(this);
        AppOpsManager appOpsManager = this.appOps;
        String packageName = this.l().getPackageName();
        int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", Process.myUid(), packageName);
        boolean z = true;
        // Only MODE_ALLOWED (0) counts as granted; default and error modes count as denied.
        if (mode != 0) {
            z = false;
        }
        TwoStatePreference usagePref = (SwitchPreference) this.b("usage_data_show");
        if (usagePref != null) {
            usagePref.K(z);
        }

        PreferenceManager.getDefaultSharedPreferences(this.l()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void Z(String s) {
        this.X(2132148235);
        // "appops" is Context.APP_OPS_SERVICE.
        this.appOps = (AppOpsManager) this.l().getSystemService("appops");
        Preference preference = this.b("usage_data_show");
        if (preference != null) {
            preference.g = new UsageDataChangeListener(this);
        }
    }

    @Override
    public final void onOpChanged(String op, String packageName) {
        // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP; the settings screen
        // reopens on card 2.
        PermissionsActivity.launch(this.l(), (new Intent(this.l(), SettingsActivity.class)).putExtra("cardNumber", 2).addFlags(335544320));
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        PermissionChecker.check((AppCompatActivity) this.j());
    }
}
