/*
 * Quick-settings tile that opens the system cast settings, through the host on click and as the
 * long-click intent, and shows a fixed label and icon without listening to anything.
 */
package app.tiles;

import android.content.Intent;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.panel.qs.QSTile.BaseTileState;
import com.welvelia.shades.panel.qs.QSTile.TileHost;
import com.welvelia.shades.panel.qs.QSTile.TileIcon;
import com.welvelia.shades.panel.qs.QSTile.TileIcons;

public final class CastTile extends QSTile<BaseTileState> {
    public final TileIcon icon = TileIcons.get(R.drawable.ic_flcast);

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    public CastTile(TileHost host) {
        super(host);
    }

    @Override
    public final Intent getLongClickIntent() {
        return new Intent(Settings.ACTION_CAST_SETTINGS);
    }

    @Override
    public final void handleClick() {
        // A new intent is built on each click and started through the host rather than directly
        // from the context.
        Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
        ((QSHost) host).startActivity(intent);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        state.label = context.getString(R.string.quick_settings_cast_title);
        state.icon = icon;
    }

    @Override
    public final void handleSetListening(boolean listening) {}
}
