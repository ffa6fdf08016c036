/*
 * Quick-settings tile that collapses both the host panels and the accessibility service's panel on
 * tap. A long press opens MainActivity.
 */
package app.tiles;

import android.content.Intent;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;

public final class MainActivityTile extends QSTile<QSTile.BaseTileState> {
    public final QSTile.TileIcons icon = new QSTile.TileIcons(R.drawable.qs_notifications);

    public MainActivityTile(QSTile.TileHost host) {
        super(host);
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        ((QSHost) host).collapsePanels();
        ((MAccessibilityService) context).collapsePanel();
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        state.label = context.getResources().getString(R.string.device_info_default);
        state.icon = icon;
    }

    @Override
    public final Intent getLongClickIntent() {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
