package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.applovin.exoplayer2.a.G_2;
import com.jaredrummler.android.colorpicker.ColorPreference;
import com.welvelia.shades.activities.ColorsActivity;
import com.welvelia.shades.widgets.ColorsTogglePreferenceGroup;

import app.animation.AlphaInterpolator;
import app.listeners.AutoDarkModeChangeListener;
import app.settings.backup.FeatureGate;
import app.settings.backup.PermissionChecker;
import app.settings.backup.SettingsUtils;
import app.startup.ThemeRefreshRunnable;

/**
 * Colors settings screen; re-applies color changes to the host activity as preferences change.
 */
public class ColorsFragment extends SettingsUtils.BaseFragment 
  implements SharedPreferences.OnSharedPreferenceChangeListener, TileRestrictable {
  public static final int DEFAULT_VALUE = 0;
  public ColorsActivity activity;

  @Override
  public final void E() {
    // The activity reference is cleared on detach, so preference callbacks arriving after this
    // would fail on null.
    this.activity = null;
    this.E = true;
  }

  @Override
  public final void G() {
    this.E = true;
    // Unregisters on pause and registers again on resume, so changes are only handled while the
    // screen is visible.
    PreferenceManager.getDefaultSharedPreferences(this.l()).unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public final void H() {
    this.E = true;
    PreferenceManager.getDefaultSharedPreferences(this.l()).registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public final void Z(String rootKey) {
    this.X(2132148234);
    this.applyTileRestrictions(AlphaInterpolator.isUnlocked());
    ColorsTogglePreferenceGroup colorsGroup = (ColorsTogglePreferenceGroup) this.b("current_colors");
    SwitchPreference autoDarkModePref = (SwitchPreference) this.b("auto_dark_mode");
    // When there is no auto dark mode switch, any preference with that key is removed and the
    // color group shows index 0.
    if (autoDarkModePref == null) {
      Preference pref = this.Y.g.K("auto_dark_mode");
      if (pref != null) {
        pref.K.N(pref);
      }
      if (colorsGroup != null) {
        colorsGroup.selectedIndex = 0;
      }
    } else {
      autoDarkModePref.g = new AutoDarkModeChangeListener(this);
      // With auto dark mode off, the group is forced to its first entry.
      if (!autoDarkModePref.P && colorsGroup != null) {
        colorsGroup.selectedIndex = 0;
      }
    }

    Preference resetPref = this.b("key_reset_all_colors");
    if (resetPref != null) {
      resetPref.B(new ResetColorsListener(this));
    }

  }

  public final void enableColorPreference(String key) {
    ColorPreference pref = (ColorPreference) b(key);
    if (pref != null) {
      pref.Y = true;
    }
  }

  @Override
  public final void applyTileRestrictions(boolean enabled) {
    Preference wallpaperPref = this.b("wallpaper_res");
    if (!enabled) {
      if (!"wallpaper_res".equals(FeatureGate.lockedKey)) {
        if (wallpaperPref != null) {
          wallpaperPref.A(2131231119);
          wallpaperPref.B(new G_2(this));
        }
      } else {
        enabled = true;
      }

      // The panel and notification background colors stay enabled unless "transparency" is the
      // gated key.
      if (!"transparency".equals(FeatureGate.lockedKey)) {
        this.enableColorPreference("panel_color");
        this.enableColorPreference("panel_color_dark");
        this.enableColorPreference("key_notif_bg");
        this.enableColorPreference("key_notif_bg_dark");
      }
    }

    // Once enabled, the wallpaper click is replaced with the select/remove dialog.
    if (enabled && wallpaperPref != null) {
      wallpaperPref.B(new MultiActionListener(this, 0, wallpaperPref));
    }

  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    PermissionChecker.check((AppCompatActivity) this.j());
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
        // A value of -1 is replaced with 0; that write triggers this listener again, this time
        // with 0.
        if (preferences.getInt(key, 0) == -1) {
          Y.d().edit().putInt(key, 0).apply();
        }
        ColorsActivity notifActivity = this.activity;
        notifActivity.updateNotificationBackground();
        break;
      case "auto_dark_mode":
        ColorsActivity darkModeActivity = this.activity;
        // Waits 300 ms before refreshing the theme.
        darkModeActivity.handler.postDelayed(new ThemeRefreshRunnable(darkModeActivity), 300L);
        break;
      case "key_text_color":
      case "key_text_color_dark":
        // Pure white (-1) and opaque black are stored as 0 and return early with no further
        // update.
        if (preferences.getInt(key, 0) == -1 || preferences.getInt(key, 0) == 0xff000000) {
          Y.d().edit().putInt(key, 0).apply();
          return;
        }
        break;
    }

  }

  @Override
  public final void y(Activity context) {
    this.E = true;
    this.activity = (ColorsActivity) context;
  }
}
