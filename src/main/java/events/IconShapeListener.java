package events;

import androidx.lifecycle.CommonUtils;
import androidx.preference.Preference;

import com.welvelia.shades.activities.SettingsActivity;

import app.settings.LayoutSettingsFragment;
import common.AlphaInterpolator;

/**
 * Icon-shape list: the premium-only shapes are refused for non-premium users, who get the
 * upgrade screen instead.
 */
public final class IconShapeListener implements Preference.OnPreferenceChangeListener {
    public final LayoutSettingsFragment fragment;

    public IconShapeListener(LayoutSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!AlphaInterpolator.isPremium() && CommonUtils.isSpecialShape(String.valueOf(newValue))) {
            if (fragment.getActivity() instanceof SettingsActivity) {
                ((SettingsActivity) fragment.getActivity()).openUpgrade();
            }
            return false;
        }
        return true;
    }
}
