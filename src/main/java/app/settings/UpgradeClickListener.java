package app.settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.welvelia.shades.activities.SettingsActivity;

/**
 * Click on a locked premium preference: opens the upgrade screen.
 */
public final class UpgradeClickListener implements Preference.OnPreferenceClickListener {
    public final PreferenceFragmentCompat fragment;

    public UpgradeClickListener(PreferenceFragmentCompat fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (fragment.getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) fragment.getActivity()).openUpgrade();
        }
        return true;
    }
}
