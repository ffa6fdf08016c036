package app.settings;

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
import events.IconShapeListener;
import util.ActivityUtils;
import app.settings.backup.DisplayUtils;
import util.ProfilePicUtils;
import util.SettingsState;

/**
 * Layout settings; some tiles are locked for non-premium users.
 */
public class LayoutSettingsFragment extends ProfilePicUtils.BaseSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener, TileRestrictable {
    public static final int DEFAULT_INDEX = 0;
    public LayoutActivity activity;

    @Override
    public final void E() {
        this.activity = null;
        this.E = true;
    }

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
    @SuppressLint({"RestrictedApi"})
    public final void Z(String str) {
        // Non-premium users whose stored icon shape the check flags are reset to circle before the
        // screen is built.
        if (!AlphaInterpolator.isPremium()) {
            SharedPreferences preferences = this.Y.d();
            if (preferences != null && androidx.lifecycle.s_2.i(preferences.getString("qs_icon_shape", "circle"))) {
                this.Y.d().edit().putString("qs_icon_shape", "circle").apply();
            }
        }
        X(2132148238);
        ImageListPreference imageListPreference = (ImageListPreference) b("qs_icon_shape");
        if (imageListPreference != null) {
            imageListPreference.g = new IconShapeListener(this);
        }
        // A second preference resource is added to the same screen.
        this.Y.e(l(), 2132148239, this.Y.g);
        applyTileRestrictions(AlphaInterpolator.isPremium());
    }

    @Override
    public final void applyTileRestrictions(boolean enabled) {
        // Locking attaches the upgrade listener and a lock icon to each gated preference, skipping
        // the one currently open.
        if (!enabled) {
            com.applovin.exoplayer2.a.v_2 listener = new com.applovin.exoplayer2.a.v_2(this);
            if (!"tiles_grid".equals(SettingsState.currentKey)) {
                Preference preference = b("tiles_grid");
                if (preference != null) {
                    preference.B(listener);
                    preference.A(2131231119);
                }
            }
            if (!"num_qqs".equals(SettingsState.currentKey)) {
                Preference preference = b("num_qqs");
                if (preference != null) {
                    preference.B(listener);
                    preference.A(2131231119);
                }
            }
            if (!"qs_size".equals(SettingsState.currentKey)) {
                Preference preference = b("qs_size");
                if (preference != null) {
                    preference.B(listener);
                    preference.A(2131231119);
                }
            }
            if (!"key_max_group_children".equals(SettingsState.currentKey)) {
                Preference preference = b("key_max_group_children");
                if (preference != null) {
                    preference.B(listener);
                    preference.A(2131231119);
                }
            }
        } else {
            Preference preference = b("qs_size");
            if (preference != null) {
                // Restores the qs_size default before its click handler is cleared.
                preference.v = ClockSettings.getDefaultClockSize(null);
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
        ActivityUtils.recreateIfNeeded((AppCompatActivity) j());
        // Throws on a null key, as happens when preferences are cleared.
        str.getClass();
        // 24 dp corners by default, 4 dp when small corners are on.
        int cornerDp = 24;
        switch (str) {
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
                // Both header items are forced on whatever value is stored.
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
                this.activity.preview.setTransparentTop(true);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the icon and click listener; j() is called only when an icon was set.
     */
    public final void resetPreference(String str) {
        Preference preference = b(str);
        if (preference != null) {
            if (preference.m != null) {
                preference.m = null;
                preference.l = 0;
                preference.j();
            }
            preference.B(null);
        }
    }

    @Override
    public final void y(Activity activity) {
        this.E = true;
        this.activity = (LayoutActivity) activity;
    }
}
