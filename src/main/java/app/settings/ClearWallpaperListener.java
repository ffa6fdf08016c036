package app.settings;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.preference.Preference;

import com.welvelia.shades.activities.ColorsActivity;

import app.settings.backup.SettingsUtils;

/**
 * Deletes the wallpaper file and clears the preference that pointed to it.
 */
public final class ClearWallpaperListener implements DialogInterface.OnClickListener {

  public final ColorsFragment host;
  public final Preference preference;

  public ClearWallpaperListener(ColorsFragment host, Preference preference) {
    this.host = host;
    this.preference = preference;
  }

  @Override
  public final void onClick(DialogInterface di, int which) {
    ColorsActivity context = host.activity;
    SettingsUtils.deleteFile(context, PreferenceManager.getDefaultSharedPreferences(host.l()).getString("wallpaper_res", null));
    // Writing null for the preference's key removes its stored value.
    host.Y.d().edit().putString(preference.n, null).apply();
  }
}
