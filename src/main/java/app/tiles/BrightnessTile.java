/*
 * Quick-settings tile that switches screen brightness between automatic and manual mode. A click
 * writes the opposite of the current mode to system settings, but only when write access is
 * granted, and then re-reads the setting. handleUpdateState derives enabled, label and icon from
 * the stored mode. The tile registers no listener, so changes made elsewhere show only when its
 * state is refreshed.
 */
package app.tiles;

import android.content.Intent;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.panel.qs.QSTile.BooleanState;
import com.welvelia.shades.panel.qs.QSTile.TileHost;
import com.welvelia.shades.panel.qs.QSTile.TileIcons;
import app.settings.backup.WriteSettingsHelper;

public final class BrightnessTile extends QSTile<BooleanState> {
    public BrightnessTile(TileHost host) {
        super(host);
    }

    @Override
    public final BooleanState newTileState() {
        return new BooleanState();
    }

    @Override
    public final void handleSetListening(boolean listening) {}

    @Override
    public final Intent getLongClickIntent() {
        return new Intent(Settings.ACTION_DISPLAY_SETTINGS);
    }

    @Override
    public final void handleClick() {
        // Without write-settings permission, a click only refreshes the state.
        if (WriteSettingsHelper.checkWriteSettings(context)) {
            // Enabled means automatic, so an enabled tile writes manual and a disabled tile writes
            // automatic.
            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    state.enabled
                            ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                            : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
        // A null arg makes handleUpdateState read the setting back instead of trusting a passed
        // value.
        refreshState(null);
    }

    @Override
    public final void handleUpdateState(BooleanState state, Object arg) {
        boolean automatic;
        try {
            // A missing setting defaults to 0, which does not match automatic, and any read
            // failure also counts as manual.
            automatic =
                    Settings.System.getInt(
                                    context.getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                            == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            automatic = false;
        }
        state.enabled = automatic;
        state.label =
                automatic
                        ? context.getString(R.string.quick_settings_brightness_auto)
                        : context.getString(R.string.quick_settings_brightness_manual);
        state.icon =
                TileIcons.get(
                        automatic
                                ? R.drawable.ic_qs_brightness_auto_on_new
                                : R.drawable.ic_qs_brightness_auto_off_new);
    }
}
