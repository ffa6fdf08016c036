/*
 * Dialog click handler whose action depends on kind. Kind 0 treats the target as a ColorsFragment:
 * it writes a fixed set of colour defaults into the default preferences, removes three keys and
 * rebuilds the screen. Any other kind treats the target as a WifiTile.DetailAdapter and opens
 * SystemIntents.settingsIntent() through ForegroundActivity.start with the tile's context.
 */
package app.settings;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.core.view.ViewCompat;

import com.welvelia.shades.activities.ForegroundActivity;

import app.settings.backup.SystemIntents;
import app.tiles.WifiTile;

public final class ColorResetClickListener implements DialogInterface.OnClickListener {

  public final int kind;
  public final Object target;

  public ColorResetClickListener(Object p0, int kind) {
    this.kind = kind;
    target = p0;
  }

  @Override
  public final void onClick(DialogInterface di, int which) {
    switch(this.kind) {
      case 0:
        {
          ColorsFragment colorsFragment = (ColorsFragment) this.target;
          int i = ColorsFragment.DEFAULT_VALUE;
          // A single resource colour supplies the foreground and brightness colours for both the
          // light and dark keys.
          int defaultColor = colorsFragment.getResources().getColor(2131099735);
          // Both puts to key_notif_bg_dark go into one editor, so the second value is the one
          // stored when apply runs.
          PreferenceManager.getDefaultSharedPreferences(colorsFragment.requireContext()).edit().putInt("panel_color", -657931).putInt("fg_color", defaultColor).putInt("default_brightness_color", defaultColor).putFloat("scrim_alpha", 0.28f).putInt("panel_color_dark", ViewCompat.MEASURED_STATE_MASK).putInt("key_notif_bg_dark", -14342875).putInt("key_notif_bg", -1).putInt("key_notif_bg_dark", -15066598).putInt("fg_color_dark", defaultColor).putInt("default_brightness_color_dark", defaultColor).putInt("key_text_color", ViewCompat.MEASURED_STATE_MASK).putInt("key_text_color_dark", -1).remove("key_accent_notif").remove("bg_type").remove("scrim_color").apply();
          // Clearing the screen first makes the reload start on a fresh screen instead of adding
          // the resource's preferences to the existing one.
          colorsFragment.setPreferenceScreen(null);
          // Reloads the preference screen so it shows the reset values, with its listeners.
          colorsFragment.onCreatePreferences(null, null);
          break;
        }
      default:
        final WifiTile.DetailAdapter adapter = (WifiTile.DetailAdapter) target;
        Object sentinel = WifiTile.sentinel;
        // The target must be a DetailAdapter; its tile's context is used to start the settings
        // intent.
        ForegroundActivity.start(adapter.tile.context, SystemIntents.settingsIntent());
    }
  }
}
