/*
 * Quick-settings tile that, on tap, opens its detail view titled with its own label and collapses
 * the panels 600 ms later.
 */
package app.tiles;

import android.content.Intent;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;

public final class DelayedActionTile extends QSTile<QSTile.BaseTileState> {
    public final QSTile.TileIcon icon = QSTile.TileIcons.get(R.drawable.qs_timed);

    @Override
    public final Intent getLongClickIntent() {
        return null;
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        // state.label must already be set by handleUpdateState, or toString throws.
        setDetailLabel(state.label.toString());
        showDetail(true);
        Runnable endRunnable = new Runnable() {
            @Override
            public void run() {
                ((QSHost) host).collapsePanels();
            }
        };
        // The delay leaves the detail view on screen briefly before the host closes the panels.
        handler.postDelayed(endRunnable, 600);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        state.label = context.getResources().getString(R.string.play);
        state.icon = icon;
    }

    public DelayedActionTile(TileHost host) {
        super(host);
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
