/*
 * Quick settings tile that toggles the system-wide account auto-sync flag through ContentResolver
 * and shows that flag as the tile's enabled state. A long press opens nothing because the
 * long-click intent is null.
 */
package app.tiles;

import android.content.ContentResolver;
import android.content.Intent;

import com.welvelia.shades.panel.qs.QSTile;

/** Quick settings tile: MasterSync. **/
public final class MasterSyncTile extends QSTile {

  public final TileIcon icon;

  public MasterSyncTile(TileHost tileHost) {
    super(tileHost);
    icon = TileIcons.get(2131231201);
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
    return null;
  }

  @Override
  public final void handleClick() {
    if (ContentResolver.getMasterSyncAutomatically())
      ContentResolver.setMasterSyncAutomatically(false);
    else
      ContentResolver.setMasterSyncAutomatically(true);
    // The refresh comes after the write, so handleUpdateState reads the flag that was just set.
    refreshState(state);
  }

  @Override
  public final void handleUpdateState(BaseTileState baseState, Object paramObject) {
    TileState localTileState = (TileState) baseState;

    // Newlines in the label string are replaced with spaces so that it shows on a single line.
    localTileState.label = context.getResources().getString(2131952345).replace("\n", " ");
    localTileState.enabled = ContentResolver.getMasterSyncAutomatically();
    localTileState.icon = icon;
  }
}
