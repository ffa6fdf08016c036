package com.welvelia.shades.panel.qs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionManager;

import androidx.core.graphics.ColorUtils;

import com.welvelia.shades.MAccessibilityService;

import app.settings.backup.DisplayUtils;
import app.shades.listeners.IntentLauncher;
import app.tiles.AirplaneModeTile;
import app.tiles.AlarmTile;
import app.tiles.AutoRotateTile;
import app.tiles.BatterySaverTile;
import app.tiles.BluetoothTile;
import app.tiles.BrightnessTile;
import app.tiles.CameraTile;
import app.tiles.CastTile;
import app.tiles.CloseDialogsTile;
import app.tiles.CustomTile;
import app.tiles.DarkThemeTile;
import app.tiles.DataUsageTile;
import app.tiles.DelayedActionTile;
import app.tiles.LockScreenTile;
import app.tiles.MainActivityTile;
import app.tiles.MasterSyncTile;
import app.tiles.MobileDataTile;
import app.tiles.RingerModeTile;
import app.tiles.ScreenTimeTile;
import app.tiles.ScreenTimeoutTile;
import app.tiles.SimSettingsTile;
import app.tiles.WifiTile;
import settings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the panel's tiles, in the order of the saved tile-spec list, and the colours the tile views
 * are drawn with. context is the accessibility service that owns the panel window.
 */
public class QSHost implements QSTile.TileHost {
    public static final String TILES_KEY = "qs_tiles";
    public static int accentColor;
    public static int backgroundColor;
    public static boolean tintActiveIcon;

    public final Context context;
    /**
     * SystemUI's resources, so tiles can find the labels of the stock tiles; null when SystemUI
     * cannot be read.
     */
    public final Resources resources;
    public final LinkedHashMap<String, QSTile> tiles = new LinkedHashMap<>();
    public final ArrayList<Callback> callbacks = new ArrayList<>();
    public final IntentLauncher launcher;
    public boolean locked;
    public QSDetail.Callback detailCallback;
    /**
     * The host of the panel last inflated; a new host replaces it and destroys its tiles.
     */
    public static QSHost instance;

    public QSHost(Context context) {
        this.context = context;
        Resources systemUi;
        try {
            systemUi = context.getPackageManager().getResourcesForApplication("com.android.systemui");
        } catch (Exception e) {
            systemUi = null;
        }
        resources = systemUi;
        launcher = new IntentLauncher(context);
        loadColors(context);
        if (instance != null) {
            instance.destroy();
        }
        instance = this;
        setTiles(getTileSpecs());
    }

    /**
     * fg_color is the colour of active tiles; like the panel colour it has a dark variant used in
     * night mode.
     */
    public static void loadColors(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean night = prefs.getBoolean("auto_dark_mode", true)
                && DisplayUtils.isNightModeEnabled(context.getResources());
        accentColor = night ? prefs.getInt("fg_color_dark", 0xff8ab4f8) : prefs.getInt("fg_color", 0xff1a73e8);
        backgroundColor = AppSettings.panelColor != 0 ? AppSettings.panelColor
                : night ? prefs.getInt("panel_color_dark", Color.BLACK) : prefs.getInt("panel_color", 0xfff5f5f5);
        tintActiveIcon = prefs.getBoolean("tint_active_icon", true);
    }

    public static int contrastColor(int color) {
        return ColorUtils.calculateLuminance(color | 0xff000000) < 0.4 ? Color.WHITE : Color.BLACK;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static int getBackgroundColor(boolean active) {
        return active ? accentColor : backgroundColor;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    /**
     * Text on the panel, or on an active tile when active is true.
     */
    public static int textColor(boolean active) {
        if (active) {
            return contrastColor(accentColor);
        }
        return AppSettings.keyTextColor != 0 ? AppSettings.keyTextColor : contrastColor(backgroundColor);
    }

    public static int getForegroundColor(boolean active) {
        return textColor(active);
    }

    /**
     * The icon of an active tile: in contrast to the accent, or white when tinting is off.
     */
    public static int getIconColor() {
        return tintActiveIcon ? contrastColor(accentColor) : Color.WHITE;
    }

    public static int getTileColor(boolean active) {
        return active ? getIconColor() : textColor(false);
    }

    public List<String> getTileSpecs() {
        String specs = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(TILES_KEY, context.getString(2131952183));
        ArrayList<String> list = new ArrayList<>();
        for (String spec : specs.split(",")) {
            if (!spec.trim().isEmpty()) list.add(spec.trim());
        }
        return list;
    }

    /**
     * Saves the list, keeps the tiles that stay, creates the new ones and destroys the rest.
     */
    public void changeTiles(List<String> specs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(TILES_KEY, String.join(",", specs)).apply();
        setTiles(specs);
    }

    public void setTiles(List<String> specs) {
        LinkedHashMap<String, QSTile> old = new LinkedHashMap<>(tiles);
        tiles.clear();
        for (String spec : specs) {
            QSTile tile = old.remove(spec);
            if (tile == null) {
                tile = createTile(spec);
                if (tile == null) continue;
                tile.tileSpec = spec;
            }
            if (tile.isAvailable()) {
                tiles.put(spec, tile);
            } else {
                tile.destroy();
            }
        }
        for (QSTile tile : old.values()) {
            tile.destroy();
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onTilesChanged();
        }
    }

    /**
     * The view of a tile in the panel, joined to the tile; its round background is qs_size wide.
     */
    public QSTileView createTileView(QSTile tile) {
        int size = AppSettings.qsSize > 0 ? AppSettings.qsSize : DisplayUtils.dpToPx(context, 48);
        QSTileView view = new QSTileView(context, this, size);
        view.init(tile);
        return view;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void destroy() {
        for (QSTile tile : tiles.values()) {
            tile.destroy();
        }
        tiles.clear();
    }

    /**
     * Spec names of the lists in strings 0x7f130237 (the default tiles) and 0x7f130238 (the others
     * offered in the editor), and "custom(package/.Class)" for another app's tile service.
     */
    public QSTile createTile(String spec) {
        switch (spec) {
            case "wifi":
                return new WifiTile(this);
            case "bt":
                return new BluetoothTile(this);
            case "cell":
                return new MobileDataTile(this);
            case "airplane":
                return new AirplaneModeTile(this);
            case "rotation":
                return new AutoRotateTile(this);
            case "battery":
                return new BatterySaverTile(this);
            case "brightness":
                return new BrightnessTile(this);
            case "dark":
                return new DarkThemeTile(this);
            case "saver":
                return new DataUsageTile(this);
            case "ringer":
                return new RingerModeTile(this);
            case "timeout":
                return new ScreenTimeoutTile(this);
            case "sync":
                return new MasterSyncTile(this);
            case "alarm":
                return new AlarmTile(this);
            case "camera":
                return new CameraTile(this);
            case "cast":
                return new CastTile(this);
            case "lock":
                return new LockScreenTile(this);
            case "screentime":
                return new ScreenTimeTile(this);
            case "dialogs":
                return new CloseDialogsTile(this);
            case "play":
                return new DelayedActionTile(this);
            case "app":
                return new MainActivityTile(this);
            case "sim":
                return new SimSettingsTile(this, context.getSystemService(SubscriptionManager.class));
            default:
                return spec.startsWith("custom(") ? createCustomTile(spec) : null;
        }
    }

    public QSTile createCustomTile(String spec) {
        PackageManager pm = context.getPackageManager();
        try {
            ServiceInfo info = pm.getServiceInfo(
                    ComponentName.unflattenFromString(spec.substring(7, spec.length() - 1)), 0);
            return new CustomTile(this, info.loadLabel(pm), info.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public QSDetail.Callback getDetailCallback() {
        return detailCallback;
    }

    /**
     * Set while the panel shows over the lock screen in public mode; tiles then change nothing.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Starts the intent, through the keyguard when it is locked, and collapses the panel.
     */
    @Override
    public void startActivity(Intent intent) {
        launcher.launchIntent(intent);
    }

    public void launchIntent(Intent intent) {
        launcher.launchIntent(intent);
    }

    @Override
    public void collapsePanels() {
        ((MAccessibilityService) context).collapsePanel();
    }

    public interface Callback {
        void onTilesChanged();
    }
}
