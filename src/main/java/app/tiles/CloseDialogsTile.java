/*
 * Quick-settings tile that closes open dialogs on tap. It posts a delayed CloseDialogsRunnable,
 * then closes dialogs right away in a way chosen by platform level, and finally refreshes itself
 * with unchanged state.
 */
package app.tiles;

import android.content.Intent;
import android.os.Build;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.media.CloseDialogsRunnable;
import com.welvelia.shades.panel.qs.QSTile;

public final class CloseDialogsTile extends QSTile<QSTile.BaseTileState> {
    public final QSTile.TileIcon icon = QSTile.TileIcons.get(R.drawable.qs_windows_24px);

    public CloseDialogsTile(TileHost host) {
        super(host);
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        // The runnable runs 470 ms after the tap, after the immediate close steps below.
        handler.postDelayed(new CloseDialogsRunnable(this, 1), 470);
        // Below Android 12 the ACTION_CLOSE_SYSTEM_DIALOGS broadcast is used. From that level on
        // the tile asks MAccessibilityService for action 13 and sends the custom close broadcast
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } else {
            MAccessibilityService.performAction(context, 13);
            context.sendBroadcast(new Intent("action_close_app_dialogs"));
        }
        refreshState(state);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        state.label = context.getString(R.string.close_all_boxes);
        state.icon = icon;
    }

    @Override
    public final Intent getLongClickIntent() {
        return null;
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
