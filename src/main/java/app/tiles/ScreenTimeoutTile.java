/*
 * Quick settings tile that steps the screen-off timeout through seven preset values on each click.
 * It writes a value only when write-settings permission is granted. The label shows the current
 * system value as seconds or minutes.
 */
package app.tiles;

import android.content.Intent;
import android.provider.Settings;

import app.settings.backup.WriteSettingsHelper;

import com.welvelia.shades.panel.qs.QSTile;

/** Quick settings tile: Screen Timeout **/
public final class ScreenTimeoutTile extends QSTile {

  public final TileIcon icon;
  public int cycleIndex = 0;

  public ScreenTimeoutTile(TileHost host) {
    super(host);
    icon = TileIcons.get(2131231061);
  }

  @Override
  public final void handleSetListening(boolean paramBoolean) {
  }

  @Override
  public final BaseTileState newTileState() {
    return new TileState();
  }

  @Override
  public final Intent getLongClickIntent() {
    return new Intent("android.settings.DISPLAY_SETTINGS");
  }

  @Override
  public final void handleClick() {
    int timeout;
    // Indices 0 to 6 map to 15 s, 30 s, 1, 2, 5, 10 and 30 min in milliseconds. The default branch
    // gives 1 min and is reached only for an index outside 0 to 6.
    switch (cycleIndex) {
      default:
        timeout = 60000;
        break;
      case 0:
        timeout = 15000;
        break;
      case 1:
        timeout = 30000;
        break;
      case 2:
        timeout = 60000;
        break;
      case 3:
        timeout = 120000;
        break;
      case 4:
        timeout = 300000;
        break;
      case 5:
        timeout = 600000;
        break;
      case 6:
        timeout = 1800000;
        break;
    }

    refreshState(state);
    // Wraps back to 0 after 6. The cycle starts at 0 whatever the system value is, so the first
    // click writes 15000.
    cycleIndex += 1;
    if (cycleIndex > 6)
      cycleIndex = 0;

    // Without permission nothing is written, yet the index has already advanced.
    if (WriteSettingsHelper.checkWriteSettings(context))
      Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", timeout);
  }

  @Override
  public final void handleUpdateState(BaseTileState baseState, Object paramObject) {
    TileState localTileState = (TileState) baseState;
    int i;
    localTileState.icon = icon;
    try {
      i = Settings.System.getInt(context.getContentResolver(), "screen_off_timeout");
      // Values up to 1000 ms, and any failure to read the setting, show the fallback string.
      if (i <= 1000) {
        localTileState.label = context.getResources().getString(2131952355);
      } else {
        // The value is converted to whole seconds, and only 15 and 30 are shown in seconds.
        // Anything else is shown in minutes by integer division, for example 300000 becomes 300
        // and then 5M, and 90000 becomes 90 and then 1M.
        i /= 1000;
        if ((i == 15) || (i == 30))
          localTileState.label = i + "S";
        else
          localTileState.label = i / 60 + "M";
      }
    } catch (Exception e) {
      localTileState.label = context.getResources().getString(2131952355);
    }
    localTileState.enabled = true;
  }
}
