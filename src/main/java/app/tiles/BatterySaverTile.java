/*
 * Quick settings tile for battery saver. The constructor resolves a detail label from system UI
 * string resources, trying three names in turn and falling back to null. On MIUI, or when the app
 * lacks WRITE_SECURE_SETTINGS, a click only shows the detail view and flips the displayed state.
 * Otherwise it writes the global low_power key directly. isPowerSaveOn serves both the click and
 * handleUpdateState, reading a MIUI system key or the global low_power value, and reporting false
 * on any failure.
 */
package app.tiles;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import settings.AppSettings;

public final class BatterySaverTile extends QSTile {
    public final Intent settingsIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
    public final TileIcon icon;
    public final String batterySaverLabel;


    public BatterySaverTile(TileHost host) {
        super(host);
        icon = TileIcons.get(R.drawable.ic_qs_battery_saver);
        String label;
        try {
            // Each fallback name is tried only while the id is still 0. If all three miss,
            // getString(0) throws and the label becomes null.
            int resId = ((QSHost) host).resources
                    .getIdentifier("com.android.systemui:string/state_button_powersavingmode", null, null);
            if (resId == 0) {
                resId = ((QSHost) host).resources
                        .getIdentifier("com.android.systemui:string/super_power_widget_name", null, null);
            }
            if (resId == 0) {
                resId = ((QSHost) host).resources
                        .getIdentifier("com.android.systemui:string/battery_detail_switch_title", null, null);
            }
            label = ((QSHost) host).resources.getString(resId);
        } catch (Exception e) {
            label = null;
        }
        batterySaverLabel = label;

    }

    @Override
    public Intent getLongClickIntent() {
        return settingsIntent;
    }

    @Override
    public void handleClick() {
        if (AppSettings.isMiui || context.getPackageManager().checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS,
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            // The label may be null here when no resource name resolved.
            setDetailLabel(batterySaverLabel);
            showDetail(true);
            // Optimistic flip of the displayed state; nothing is written to settings on this path.
            refreshState(!((TileState) state).enabled);
        } else {
            ContentResolver c = context.getContentResolver();
            // Target value: 0 when saver is on now and 1 when it is off. Example: low_power reads
            // "1", so 0 is written and the tile refreshes as disabled.
            int toggle = isPowerSaveOn() ? 0 : 1;

            Settings.Global.putInt(c, "low_power", toggle);
            Settings.Global.putString(c, "low_power", String.valueOf(toggle));
            refreshState(toggle == 1);
        }
    }

    @Override
    public void handleUpdateState(BaseTileState state, Object arg) {
        final TileState tileState = (TileState) state;
        tileState.label = context.getString(R.string.battery_detail_switch_title);
        tileState.enabled = arg != null ? (Boolean) arg : isPowerSaveOn();
        tileState.icon = icon;
    }

    @Override
    public void handleRefresh(boolean manual) {
    }

    @Override
    public BaseTileState newTileState() {
        return new TileState();
    }

    /**
     * Any exception or error, including a missing key, yields false.
     */
    public boolean isPowerSaveOn() {
        try {
            if (AppSettings.isMiui) {
                return Settings.System.getInt(context.getContentResolver(), "POWER_SAVE_MODE_OPEN") == 1;
            }
            String pwr = Settings.Global.getString(context.getContentResolver(), "low_power");
            // getString returns null when the key is absent. getInt then throws
            // SettingNotFoundException, which is caught and reported as off.
            if (pwr == null) {
                return Settings.Global.getInt(context.getContentResolver(), "low_power") == 1;
            }
            return pwr.equals("1");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
