/*
 * Quick settings tile that shows and toggles airplane mode. The constructor looks up a detail
 * label in the system UI package's string resources. A click does nothing while the host is
 * locked. With root it writes the global setting and sends the change broadcast through the shell.
 * Without root it opens settings and/or shows the detail view, then flips the displayed state
 * without reading the setting. handleUpdateState takes the Boolean passed to refreshState when
 * there is one; with a null argument it reads Settings.Global.AIRPLANE_MODE_ON.
 */
package app.tiles;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import shell.ShellUtils;

public final class AirplaneModeTile extends QSTile {

    /**
     * Null when none of the resource names resolved; handleClick then opens settings instead of
     * showing the detail view.
     */
    public final String airplaneModeLabel;
    public final TileIcon airplaneIcon = TileIcons.get(R.drawable.ic_qs_airplane);
    public final Intent settingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);

    public AirplaneModeTile(TileHost host) {
        super(host);
        String label;
        try {
            int resId = 0;
            // The Samsung-only name is tried first; each later name is tried only while the id is
            // still 0.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                resId = ((QSHost) host).resources
                        .getIdentifier("com.android.systemui:string/airplane_mode_plmn", null, null);
            }
            if (resId == 0) {
                resId = ((QSHost) host).resources
                        .getIdentifier("com.android.systemui:string/airplane_mode", null, null);
            }
            if (resId == 0) {
                resId = ((QSHost) host).resources
                        .getIdentifier("com.android.systemui:string/accessibility_airplane_mode", null, null);
            }
            // If every lookup returned 0, getString(0) throws, and the catch leaves the label
            // null.
            label = ((QSHost) host).resources.getString(resId);
        } catch (Exception e) {
            label = null;
        }
        airplaneModeLabel = label;

    }

    @Override
    public Intent getLongClickIntent() {
        return settingsIntent;
    }

    @Override
    public void handleRefresh(boolean manual) {
    }

    @Override
    public void handleClick() {
        QSHost qsHost = (QSHost) host;
        if (qsHost.isLocked()) return;
        if (ShellUtils.isRoot()) {// let's try for root access
            // True when the setting currently reads 0, so it is the target state. Example: the
            // setting reads 1, so this is false, 0 is written, and the broadcast carries state
            // false.
            boolean enabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
            ShellUtils.exec(String.format("settings put %s %s %d", "global", Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0));
            ShellUtils.exec("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + (enabled ? "true" : "false"));
            // Passes the target value so the tile updates before the system reports the change.
            refreshState(enabled);
        } else {
            // On API 29 and above, settings opens even when the detail label is available.
            if (Build.VERSION.SDK_INT >= 29) {
                qsHost.startActivity(settingsIntent);
            }
            if (airplaneModeLabel != null) {
                setDetailLabel(airplaneModeLabel);
                showDetail(true);
            } else {
                qsHost.startActivity(settingsIntent);
            }
            // Flips the displayed state optimistically; the next refresh with a null argument
            // reads the real setting again.
            refreshState(!((TileState) state).enabled);
        }
    }

    @Override
    public BaseTileState newTileState() {
        return new TileState();
    }

    @Override
    public void handleUpdateState(BaseTileState state, Object arg) {
        final TileState tileState = (TileState) state;
        tileState.label = context.getResources().getString(R.string.airplane_mode);
        // Airplane is enabled if AIRPLANE_MODE_ON is non-zero.
        final boolean enabled = arg != null
                ? (Boolean) arg
                : Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        tileState.icon = airplaneIcon;
        tileState.enabled = enabled;
    }


}
