/*
 * Dialog button handler that removes the current wallpaper. It deletes the image file whose path
 * is stored under "wallpaper_res" in the default preferences, then writes null under the given
 * preference's key in the fragment's preferences.
 */
package app.settings;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.preference.Preference;

import com.welvelia.shades.activities.ColorsActivity;

import app.settings.backup.PreferenceUtils;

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
    // The stored path is read before the next line clears the key, so the file to delete is still
    // known.
    PreferenceUtils.deleteImageFile(context, PreferenceManager.getDefaultSharedPreferences(host.requireContext()).getString("wallpaper_res", null));
    // SharedPreferences treats a null string as removal, so the key disappears rather than holding
    // an empty value.
    host.getPreferenceManager().getSharedPreferences().edit().putString(preference.getKey(), null).apply();
  }
}
