/*
 * Settings screen for the quick-settings layout that also drives a live preview in its
 * LayoutActivity host. While the fragment is resumed, preference changes arrive and are copied to
 * activity.preview by key. Tile-sizing options are either locked behind UpgradeClickListener or
 * restored, depending on premium state. The host reference is set in onAttach and cleared in
 * onDetach, so it can be used only while the fragment is attached.
 */
package app.settings;

import android.os.Bundle;
import app.settings.backup.PreferenceUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.welvelia.shades.activities.LayoutActivity;
import com.welvelia.shades.widgets.preference.ImageListPreference;

import settings.ClockSettings;
import common.AlphaInterpolator;
import androidx.lifecycle.CommonUtils;
import events.IconShapeListener;
import app.settings.backup.AppActions;
import app.settings.backup.DisplayUtils;
import app.settings.backup.FeatureGate;

public class LayoutSettingsFragment extends PreferenceUtils.PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener, TileRestrictable {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onSharedPreferenceChanged reads its
     * preview and prefs, which is possible because the listener is registered only while resumed.
     */
    public LayoutActivity activity;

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
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void onCreatePreferences(Bundle savedInstanceState, String str) {
        // For non-premium users, a special icon shape stored earlier is replaced by "circle"
        // before the preferences are inflated, so the shape list loads the reset value.
        if (!AlphaInterpolator.isPremium()) {
            SharedPreferences preferences = this.getPreferenceManager().getSharedPreferences();
            if (preferences != null && CommonUtils.isSpecialShape(preferences.getString("qs_icon_shape", "circle"))) {
                this.getPreferenceManager().getSharedPreferences().edit().putString("qs_icon_shape", "circle").apply();
            }
        }
        addPreferencesFromResource(2132148238);
        ImageListPreference imageListPreference = (ImageListPreference) findPreference("qs_icon_shape");
        if (imageListPreference != null) {
            imageListPreference.setOnPreferenceChangeListener(new IconShapeListener(this));
        }
        // applyTileRestrictions runs after both resources are added, so findPreference can see
        // keys from either one.
        addPreferencesFromResource(2132148239);
        applyTileRestrictions(AlphaInterpolator.isPremium());
    }

    @Override
    public final void applyTileRestrictions(boolean enabled) {
        // Locked path: each of the four tile keys gets the upgrade listener and icon unless it
        // equals FeatureGate.lockedKey. For example, with lockedKey "num_qqs", tiles_grid, qs_size
        // and key_max_group_children are changed and num_qqs is left as is.
        if (!enabled) {
            // One listener instance is shared by every locked preference.
            UpgradeClickListener listener = new UpgradeClickListener(this);
            if (!"tiles_grid".equals(FeatureGate.lockedKey)) {
                Preference preference = findPreference("tiles_grid");
                if (preference != null) {
                    preference.setOnPreferenceClickListener(listener);
                    preference.setIcon(2131231119);
                }
            }
            if (!"num_qqs".equals(FeatureGate.lockedKey)) {
                Preference preference = findPreference("num_qqs");
                if (preference != null) {
                    preference.setOnPreferenceClickListener(listener);
                    preference.setIcon(2131231119);
                }
            }
            if (!"qs_size".equals(FeatureGate.lockedKey)) {
                Preference preference = findPreference("qs_size");
                if (preference != null) {
                    preference.setOnPreferenceClickListener(listener);
                    preference.setIcon(2131231119);
                }
            }
            if (!"key_max_group_children".equals(FeatureGate.lockedKey)) {
                Preference preference = findPreference("key_max_group_children");
                if (preference != null) {
                    preference.setOnPreferenceClickListener(listener);
                    preference.setIcon(2131231119);
                }
            }
        } else {
            // Unlocked path: qs_size gets its default from ClockSettings, then all five keys,
            // big_tiles_grid included, lose their icon and click listener.
            Preference preference = findPreference("qs_size");
            if (preference != null) {
                preference.setDefaultValue(ClockSettings.getDefaultClockSize(null));
            }
            resetPreference("tiles_grid");
            resetPreference("big_tiles_grid");
            resetPreference("num_qqs");
            resetPreference("qs_size");
            resetPreference("key_max_group_children");
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Runs for every changed key, before the preview switch.
        AppActions.registerPremiumCallbacks((AppCompatActivity) getActivity());
        // Throws NullPointerException on a null key before the switch is reached.
        str.getClass();
        // Corner radius in dp for the small_corners case: with small_corners true it becomes 4,
        // otherwise it stays 24, and DisplayUtils.dpToPx turns it into pixels for the preview.
        int cornerDp = 24;
        switch (str) {
            // Each case reads the new value back from the host's prefs rather than from the
            // sharedPreferences argument.
            case "qs_icon_shape": {
                LayoutActivity layoutActivity = this.activity;
                layoutActivity.preview.setIconShape(layoutActivity.prefs.getString("qs_icon_shape", "circle"));
                return;
            }
            case "no_top_bar": {
                LayoutActivity layoutActivity = this.activity;
                layoutActivity.preview.setHideTop(layoutActivity.prefs.getBoolean("no_top_bar", false));
                return;
            }
            case "footer_always_on": {
                LayoutActivity layoutActivity = this.activity;
                layoutActivity.preview.setHasFooterRow(layoutActivity.prefs.getBoolean("footer_always_on", false));
                return;
            }
            case "header_items":
                this.activity.preview.setHasLeftDate(true);
                this.activity.preview.setHasRightIcons(true);
                return;
            case "small_corners": {
                LayoutActivity layoutActivity = this.activity;
                if (layoutActivity.prefs.getBoolean("small_corners", false)) {
                    cornerDp = 4;
                }
                layoutActivity.preview.setCornerRadius(DisplayUtils.dpToPx(layoutActivity, cornerDp));
                return;
            }
            case "transparent_top":
                this.activity.preview.setTransparentTop(this.activity.prefs.getBoolean("transparent_top", false));
                return;
            // Other keys need no preview update.
            default:
                return;
        }
    }

    /**
     * Clears the icon and click listener; getActivity() is called only when an icon was set.
     */
    public final void resetPreference(String str) {
        // Does nothing for a key that is not in the hierarchy; the icon is cleared only when one
        // is set, while the click listener is always removed.
        Preference preference = findPreference(str);
        if (preference != null) {
            if (preference.getIcon() != null) {
                preference.setIcon(null);
            }
            preference.setOnPreferenceClickListener(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a LayoutActivity.
        this.activity = (LayoutActivity) activity;
    }
}
