/*
 * Quick-settings tile that launches the still-image camera on tap, with a fixed icon and label and
 * no long-press action or listening.
 */
package app.tiles;

import android.content.Intent;
import android.provider.MediaStore;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;

public final class CameraTile extends QSTile<QSTile.BaseTileState> {
    public final QSTile.TileIcon icon = QSTile.TileIcons.get(R.drawable.qs_camera);

    public CameraTile(TileHost host) {
        super(host);
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        // FLAG_ACTIVITY_NEW_TASK is added because the launch may come from a context that is not
        // an activity.
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((QSHost) host).startActivity(intent);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        // Icon and label are constant, so updates only reassign them.
        state.icon = icon;
        state.label = context.getResources().getString(R.string.place_holder);
    }

    @Override
    public final Intent getLongClickIntent() {
        return null;
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
