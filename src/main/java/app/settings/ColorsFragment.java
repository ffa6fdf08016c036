/*
 * Settings screen for panel, foreground, notification-background and text colours, backed by the
 * default SharedPreferences. onAttach keeps the host ColorsActivity and onDetach drops it, and the
 * change listener is registered only between onResume and onPause, so preference writes reach the
 * activity only while the fragment is shown. onCreatePreferences loads the screen, applies
 * premium-gated restrictions and wires the dark-mode switch and reset button.
 * onSharedPreferenceChanged forwards each colour change to the matching ColorsActivity update
 * method.
 */
package app.settings;

import android.os.Bundle;
import app.settings.backup.PreferenceUtils;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;
import com.welvelia.shades.activities.ColorsActivity;
import com.welvelia.shades.widgets.ColorsTogglePreferenceGroup;

import app.callbacks.MultiCallback;
import common.AlphaInterpolator;
import app.settings.backup.FeatureGate;
import app.settings.backup.AppActions;
import app.startup.ThemeRefreshRunnable;

public class ColorsFragment extends PreferenceUtils.PreferenceFragmentBase 
  implements SharedPreferences.OnSharedPreferenceChangeListener, TileRestrictable {
  public static final int DEFAULT_VALUE = 0;
  /**
   * Set in onAttach and cleared in onDetach; the dialog listeners in this package read it to build
   * dialogs and start activities.
   */
  public ColorsActivity activity;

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
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(2132148234);
    // Restrictions run right after inflation because they look preferences up by key.
    this.applyTileRestrictions(AlphaInterpolator.isPremium());
    ColorsTogglePreferenceGroup colorsGroup = (ColorsTogglePreferenceGroup) findPreference("current_colors");
    SwitchPreference autoDarkModePref = (SwitchPreference) findPreference("auto_dark_mode");
    // Without a dark-mode switch in the layout, the colours group is pinned to its first entry,
    // index 0.
    if (autoDarkModePref == null) {
      Preference pref = getPreferenceScreen().findPreference("auto_dark_mode");
      if (pref != null) {
        pref.getParent().removePreference(pref);
      }
      if (colorsGroup != null) {
        colorsGroup.selectedIndex = 0;
      }
    } else {
      autoDarkModePref.setOnPreferenceChangeListener(new MultiCallback(this));
      // While the switch is unchecked, the group is likewise set to index 0.
      if (!autoDarkModePref.isChecked() && colorsGroup != null) {
        colorsGroup.selectedIndex = 0;
      }
    }

    // The reset button opens a confirmation dialog whose confirm button runs
    // ColorResetClickListener kind 0.
    Preference resetPref = findPreference("key_reset_all_colors");
    if (resetPref != null) {
      resetPref.setOnPreferenceClickListener(new ResetColorsListener(this));
    }

  }

  /**
   * Turns on the alpha slider for the colour preference with this key by setting
   * ColorPreferenceCompat's private showAlphaSlider field through reflection. A missing key or a
   * failed reflective lookup leaves the preference unchanged.
   */
  public final void enableColorPreference(String key) {
    ColorPreferenceCompat pref = (ColorPreferenceCompat) findPreference(key);
    if (pref != null) {
      try {
        java.lang.reflect.Field showAlphaSlider = ColorPreferenceCompat.class.getDeclaredField("showAlphaSlider");
        showAlphaSlider.setAccessible(true);
        showAlphaSlider.setBoolean(pref, true);
      } catch (ReflectiveOperationException ignored) {
      }
    }
  }

  /**
   * When enabled is false, the wallpaper preference gets an upgrade icon and click handler, unless
   * FeatureGate.lockedKey equals "wallpaper_res", in which case enabled is forced to true. Alpha
   * sliders are turned on for the four background colours unless lockedKey equals "transparency".
   * Example: enabled false with lockedKey "wallpaper_res" skips the upgrade handler and ends with
   * the Select/Remove dialog handler.
   */
  @Override
  public final void applyTileRestrictions(boolean enabled) {
    Preference wallpaperPref = findPreference("wallpaper_res");
    if (!enabled) {
      if (!"wallpaper_res".equals(FeatureGate.lockedKey)) {
        if (wallpaperPref != null) {
          wallpaperPref.setIcon(2131231119);
          wallpaperPref.setOnPreferenceClickListener(new UpgradeClickListener(this));
        }
      } else {
        enabled = true;
      }

      if (!"transparency".equals(FeatureGate.lockedKey)) {
        this.enableColorPreference("panel_color");
        this.enableColorPreference("panel_color_dark");
        this.enableColorPreference("key_notif_bg");
        this.enableColorPreference("key_notif_bg_dark");
      }
    }

    // Premium callers, and the "wallpaper_res" case above, get the Select/Remove wallpaper dialog.
    if (enabled && wallpaperPref != null) {
      wallpaperPref.setOnPreferenceClickListener(new MultiActionListener(this, 0, wallpaperPref));
    }

  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    // Runs on every key change, including keys the switch below ignores.
    AppActions.registerPremiumCallbacks((AppCompatActivity) getActivity());
    switch (key) {
      case "fg_color_dark":
      case "fg_color":
        ColorsActivity colorsActivity = this.activity;
        colorsActivity.updateForegroundColor();
        break;
      case "panel_color_dark":
      case "panel_color":
        this.activity.updatePanelColor();
        break;
      case "key_notif_bg":
      case "key_notif_bg_dark":
        // A stored value of -1 is rewritten to 0 before the activity refreshes the notification
        // background.
        if (preferences.getInt(key, 0) == -1) {
          getPreferenceManager().getSharedPreferences().edit().putInt(key, 0).apply();
        }
        ColorsActivity notifActivity = this.activity;
        notifActivity.updateNotificationBackground();
        break;
      case "auto_dark_mode":
        ColorsActivity darkModeActivity = this.activity;
        // The theme refresh is posted on the activity's handler to run 300 ms later rather than
        // inside this callback.
        darkModeActivity.handler.postDelayed(new ThemeRefreshRunnable(darkModeActivity), 300L);
        break;
      case "key_text_color":
      case "key_text_color_dark":
        // For text colours the only effect is this rewrite: -1 or 0xff000000 becomes 0, and any
        // other value is left alone.
        if (preferences.getInt(key, 0) == -1 || preferences.getInt(key, 0) == 0xff000000) {
          getPreferenceManager().getSharedPreferences().edit().putInt(key, 0).apply();
          return;
        }
        break;
    }

  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    // The cast ties this fragment to a ColorsActivity host; any other activity throws
    // ClassCastException here.
    this.activity = (ColorsActivity) context;
  }
}
