/*
 * Quick-settings tile for mobile data. On click it flips the shown state and, when privileged
 * access and the phone-state permission are present, asks MobileDataSwitcher to change it. The
 * constructor picks a manufacturer-specific data settings intent into a static field, probing with
 * resolveActivity and falling back when a component is missing. It also looks up a label from
 * another app's or the system UI's string resources. From API 31 a click always opens the internet
 * connectivity panel; below that, the label and the switcher's result decide between the detail
 * panel and the settings intent.
 */
package app.tiles;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.welvelia.shades.R;
import com.welvelia.shades.activities.ForegroundActivity;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.panel.qs.QSTile.BooleanState;
import com.welvelia.shades.panel.qs.QSTile.SignalState;
import com.welvelia.shades.panel.qs.QSTile.TileHost;
import com.welvelia.shades.panel.qs.QSTile.TileIcon;
import com.welvelia.shades.panel.qs.QSTile.TileIcons;
import privileged.PrivilegedAccess;
import settings.AppSettings;

public final class MobileDataTile extends QSTile<BooleanState> {
    /**
     * Static, so the choice made by the most recently built tile is shared, and onDestroy clears
     * it for every instance.
     */
    public static Intent dataSettingsIntent;
    public final TileIcon icon =
            TileIcons.get(R.drawable.ic_signal_cellular_new);
    public final TelephonyManager telephonyManager;
    /**
     * Looked up once in the constructor and used as the detail title on click; handleUpdateState
     * does not use it.
     */
    public final String label;

    @Override
    public final BooleanState newTileState() {
        // A SignalState is handed out as this tile's BooleanState.
        return new SignalState();
    }

    public MobileDataTile(TileHost host) {
        super(host);
        // Lower-cased once so the comparisons below can use plain equals and contains.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // The checks run in this order and the first match wins: an AppSettings flag, then a
        // system property, then the manufacturer name.
        if (AppSettings.isMiui) {
            ComponentName miuiCopmponent =
                    new ComponentName(
                            "com.android.phone", "com.android.phone.settings.MobileNetworkSettings");
            dataSettingsIntent = new Intent().setComponent(miuiCopmponent);
        } else if (!SystemProperties.get("ro.build.version.emui").isEmpty()) {
            dataSettingsIntent =
                    new Intent()
                            .setComponent(
                                    new ComponentName(
                                            "com.android.phone",
                                            "com.android.phone.MobileNetworkSettings"));
            // resolveActivity returns null when no such activity exists; the second component is
            // then used without being checked itself.
            if (context.getPackageManager().resolveActivity(dataSettingsIntent, 0) == null) {
                dataSettingsIntent =
                        new Intent()
                                .setComponent(
                                        new ComponentName(
                                                "com.android.phone",
                                                "com.android.phone.MSimMobileNetworkSettings"));
            }
        } else if (manufacturer.equalsIgnoreCase("lge")) {
            dataSettingsIntent =
                    new Intent()
                            .setComponent(
                                    new ComponentName(
                                            "com.lge.networksettings",
                                            "com.lge.networksettings.msim.DualSim"));
            if (context.getPackageManager().resolveActivity(dataSettingsIntent, 0) == null) {
                dataSettingsIntent =
                        new Intent()
                                .setComponent(
                                        new ComponentName(
                                                "com.android.settings",
                                                "com.android.settings.Settings$NetworkDashboardActivity"));
            }
        } else {
            // Every other device uses the standard data usage settings action.
            dataSettingsIntent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        }

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String label = null;
        try {
            int resId = 0;
            // One branch reads the string from another app's resources directly; the other
            // branches look up only an identifier in the host's system UI resources and leave
            // reading the string to the code below.
            if (manufacturer.equals("vivo")) {
                Resources appRes = context.getPackageManager().getResourcesForApplication("com.vivo.upslide");
                resId = appRes.getIdentifier("com.vivo.upslide:string/vivo_switcher_apn", null, null);
                if (resId != 0) label = appRes.getString(resId);
            } else if (manufacturer.equals("huawei")) {
                resId = ((QSHost) this.host).resources.getIdentifier("com.android.systemui:string/data_widget_name", null, null);
            } else if (manufacturer.contains("lg")) {
                resId = ((QSHost) this.host).resources.getIdentifier("com.android.systemui:string/quicksettings_data_NORMAL", null, null);
            } else if (manufacturer.equals("infinix") || manufacturer.contains("tecno")) {
                resId = ((QSHost) this.host).resources.getIdentifier("com.android.systemui:string/mobile", null, null);
            } else if (manufacturer.equals("samsung")) {
                resId = ((QSHost) this.host).resources.getIdentifier("com.android.systemui:string/mobile_data_title", null, null);
            } else if (manufacturer.equals("zte")) {
                resId = ((QSHost) this.host).resources.getIdentifier("com.android.systemui:string/qs_data_label", null, null);
            }
            // The fallback runs only when no branch produced either a string or an identifier.
            if (label == null) {
                if (resId != 0) {
                    label = ((QSHost) this.host).resources.getString(resId);
                } else {
                    // Fallback labels are marked with a leading "~".
                    int idAcess = ((QSHost) this.host).resources.getIdentifier("com.android.systemui:string/accessibility_cell_data", null, null);
                    // A second system UI string is tried when the first identifier is missing.
                    if (idAcess == 0) {
                        idAcess = ((QSHost) this.host).resources.getIdentifier("com.android.systemui:string/mobile_data", null, null);
                    }
                    label = "~" + ((QSHost) this.host).resources.getString(idAcess);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing package or resource, falls back to the network
            // operator name with the same prefix.
            label = "~"
                    + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getNetworkOperatorName();
        }
        this.label = label;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the shared static intent when this tile is destroyed.
        dataSettingsIntent = null;
    }

    @Override
    public final void handleSetListening(boolean listening) {}

    @Override
    public final Intent getLongClickIntent() {
        return dataSettingsIntent;
    }

    @Override
    public final void handleClick() {
        Context context = this.context;
        QSHost host = (QSHost) this.host;
        // While the host is locked, a click does nothing.
        if (host.isLocked()) {
            return;
        }
        boolean dataEnabled;
        try {
            // If getDataEnabled throws, the global mobile_data setting is read instead, and any
            // non-zero value means on.
            dataEnabled = telephonyManager.getDataEnabled();
        } catch (Exception e) {
            dataEnabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) != 0;
        }
        boolean desiredState = !dataEnabled;
        // The flipped state is shown before any change is attempted.
        refreshState(desiredState);
        boolean needOpenPhoneSettings = false;
        // A real change is attempted only with privileged access. If READ_PHONE_STATE is missing,
        // it is requested instead, and the switcher's return value says whether the phone settings
        // must be opened.
        if (PrivilegedAccess.isAvailable()) {
            boolean hasPhonePermission =
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED;
            if (!hasPhonePermission) {
                ForegroundActivity.requestPermission(
                        context, Manifest.permission.READ_PHONE_STATE);
            } else {
                needOpenPhoneSettings = MobileDataSwitcher.setEnabled(context, desiredState ? 1 : 0);
            }
        }
        // From API 31 on, the internet connectivity panel opens no matter what the switcher
        // returned.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            host.startActivity(
                    new Intent(
                            android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
        } else if (!needOpenPhoneSettings) {
            // Below API 31, if the switcher asked for phone settings, nothing more happens here;
            // otherwise the label becomes the detail title, and the settings intent is started
            // only when there is no label.
            if (label != null) {
                setDetailLabel(label);
                showDetail(true);
            } else {
                host.startActivity(dataSettingsIntent);
            }
        }
    }

    @Override
    public final void handleUpdateState(BooleanState state, Object arg) {
        Context context = this.context;
        // The label is always the app's own string, not the one found in the constructor.
        state.label = context.getResources().getString(R.string.quick_settings_data_label);
        state.icon = icon;
        boolean enabled;
        // A Boolean arg from a click wins; otherwise the same getDataEnabled and global-setting
        // fallback as in handleClick is used.
        if (arg != null) {
            enabled = (Boolean) arg;
        } else {
            try {
                enabled = telephonyManager.getDataEnabled();
            } catch (Exception e) {
                enabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) != 0;
            }
        }
        state.enabled = enabled;
    }
}
