/*
 * Quick-settings tile for Data Saver, the background-data restriction. A click opens the detail
 * panel titled with the current label and shows the flipped enabled value by passing it to
 * refreshState. With no arg, handleUpdateState reads the restriction status from
 * ConnectivityManager.
 */
package app.tiles;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.panel.qs.QSTile.BooleanState;
import com.welvelia.shades.panel.qs.QSTile.TileHost;
import com.welvelia.shades.panel.qs.QSTile.TileIcon;
import com.welvelia.shades.panel.qs.QSTile.TileIcons;

public final class DataUsageTile extends QSTile<BooleanState> {
    public final TileIcon icon =
    TileIcons.get(R.drawable.ic_data_saver);
    public final ConnectivityManager connectivityManager =
    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    public DataUsageTile(TileHost host) {
        super(host);
    }

    @Override
    public final Intent getLongClickIntent() {
        return new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }

    @Override
    public final void handleClick() {
        // The detail label is set before showDetail so the panel opens with the tile's current
        // label.
        setDetailLabel(state.label.toString());
        showDetail(true);
        // The flipped value is passed as the arg, so handleUpdateState uses it instead of querying
        // ConnectivityManager.
        refreshState(!state.enabled);
    }

    @Override
    public final BooleanState newTileState() {
        return new BooleanState();
    }

    @Override
    public final void handleUpdateState(BooleanState state, Object arg) {
        final boolean enabled;
        if (arg != null) {
            enabled = (Boolean) arg;
        } else {
            // Only the ENABLED status counts as on; every other restriction status reads as off.
            enabled = connectivityManager.getRestrictBackgroundStatus()
                    == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
        state.label = context.getString(R.string.data_saver);
        state.icon = icon;
        state.enabled = enabled;
    }

}
