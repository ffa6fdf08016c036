/*
 * Quick-settings tile that toggles the system accelerometer-rotation setting. A tap inverts the
 * shown enabled flag and writes it only when write-settings access is granted. Every update then
 * re-reads the setting and ignores the argument, so the tile shows the real stored value.
 */
package app.tiles;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import app.settings.backup.WriteSettingsHelper;
import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSTile;

public final class AutoRotateTile extends QSTile<QSTile.BaseTileState> {

    public AutoRotateTile(QSTile.TileHost host) {
        super(host);
    }

    @Override
    public final BaseTileState newTileState() {
        return new TileState();
    }

    @Override
    public final void handleClick() {
        // The current value comes from the last rendered state, not from the setting, so it
        // reflects the most recent handleUpdateState.
        boolean isAutoRotateOn = ((TileState) state).enabled;
        boolean newState = !isAutoRotateOn;
        if (WriteSettingsHelper.checkWriteSettings(context)) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isAutoRotateOn ? 0 : 1);
        }
        // Without write access nothing is stored, and the refresh re-reads the setting, so the
        // tile snaps back to the unchanged value.
        refreshState(newState);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        TileState statecopy = (TileState) state;
        ContentResolver resolver = context.getContentResolver();
        // The local is true when the setting reads 0, meaning rotation is locked; a missing
        // setting defaults to 0 and shows as locked.
        boolean autoRotate = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
        statecopy.enabled = !autoRotate;
        statecopy.label = context.getString(R.string.color_schemes);
        statecopy.icon = autoRotate ? TileIcons.get(R.drawable.qs_phone_rotation_off) : TileIcons.get(R.drawable.qs_phone_rotation_on);
    }

    @Override
    public final Intent getLongClickIntent() {
        return new Intent(Settings.ACTION_DISPLAY_SETTINGS);
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
