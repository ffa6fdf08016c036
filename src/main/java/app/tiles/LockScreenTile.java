/*
 * Quick-settings tile that locks the screen through the accessibility global lock action. Its
 * label is read once in the constructor and reused on every update; a long press opens the
 * screen-lock password setup.
 */
package app.tiles;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSTile;

public final class LockScreenTile extends QSTile<QSTile.BaseTileState> {
    public final TileIcon icon = TileIcons.get(R.drawable.qs_lock);
    public final String label;

    public LockScreenTile(TileHost host) {
        super(host);
        // The label is fetched once here instead of on each update.
        label = context.getResources().getString(R.string.device_admin_enabled);
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        ((AccessibilityService) context).performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        state.label = label;
        state.icon = icon;
    }

    @Override
    public final Intent getLongClickIntent() {
        return new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
