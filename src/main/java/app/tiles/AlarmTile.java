/*
 * Quick-settings tile that opens the system alarm list on tap; its icon and label never change, so
 * each state update copies the same two values and the tile needs no listening.
 */
package app.tiles;

import android.content.Intent;
import android.provider.AlarmClock;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;

public final class AlarmTile extends QSTile<QSTile.BaseTileState> {
    public final QSTile.TileIcon icon = QSTile.TileIcons.get(R.drawable.qs_alarm);

    public AlarmTile(TileHost host) {
        super(host);
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        // The cast means the host passed to the constructor must be a QSHost, or the tap throws.
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        ((QSHost) host).startActivity(intent);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        state.icon = icon;
        state.label = context.getResources().getString(R.string.next_alarm);
    }

    @Override
    public final Intent getLongClickIntent() {
        // No long-press intent is offered for this tile.
        return null;
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
