/*
 * Quick settings tile that reports whether dark theme is on. A click shows the detail view and
 * refreshes the tile with the opposite of its current enabled flag. A state update uses a supplied
 * Boolean when one is given, and otherwise reads night mode from the resources.
 */
package app.tiles;

import android.content.Context;
import android.content.Intent;

import app.settings.backup.DisplayUtils;

import com.welvelia.shades.panel.qs.QSTile;

/** Quick settings tile: Dark theme **/
public final class DarkThemeTile extends QSTile {

  public final TileIcon icon;

  public DarkThemeTile(TileHost host) {
    super(host);
    icon = TileIcons.get(2131231211);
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
    TileState localTileState = (TileState) state;
    setDetailLabel(localTileState.label.toString());
    showDetail(true);
    // The negated flag is passed along, so a tile showing enabled true is refreshed with false.
    refreshState(!localTileState.enabled);
  }

  @Override
  public final void handleUpdateState(BaseTileState baseState, Object paramObject) {
    TileState localTileState = (TileState) baseState;
    boolean bool;

    Context localContext = context;
    // A non-null argument must be a Boolean, or the cast throws. A null argument falls back to the
    // live night mode setting.
    if (paramObject != null) {
      bool = ((Boolean) paramObject).booleanValue();
    } else {
      bool = DisplayUtils.isNightModeEnabled(localContext.getResources());
    }
    localTileState.label = localContext.getString(2131952185);
    localTileState.icon = icon;
    localTileState.enabled = bool;
  }
}
