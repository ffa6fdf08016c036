/*
 * Holds the panel preferences as static fields that every instance shares. `load` fills them from
 * SharedPreferences, and the helper methods pick the light or dark color keys. The constructor
 * registers a PrefsListener, which later updates single fields and live views when a preference
 * changes and passes keys it does not handle to the delegate. `loadColors` depends on
 * `autoDarkMode`, so `load` reads that flag first and calls `loadColors` last. `refreshPanel`
 * reloads the attached panel, so it needs the `panel` field to be set first.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemProperties;

import androidx.lifecycle.CommonUtils;

import app.settings.backup.DisplayUtils;
import app.shades.listeners.SettingsChangeListener;

import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.StatusBarWindowView;

public class AppSettings {
    /**
     * These fields are static, so every instance and the listener read and write the same values;
     * `load` overwrites all of them together.
     */
    public static int numColumns;
    public static int numRows;
    public static int numQqs;
    public static int qsSize;
    public static int qsIconShape;
    public static boolean translucentNotifBg;
    public static boolean dynamicColorsN;
    public static boolean autoDarkMode;
    public static boolean showSignalX;
    public static boolean useLogBrightness;
    public static boolean keepAutoBright;
    public static boolean hideContent;
    public static boolean qsTileAnimation;
    public static boolean qsMediaPlayer;
    /**
     * Set only by `ClockSettings.load`, after the base load has filled the other fields.
     */
    public static boolean initialized;
    public static boolean circleBattery;
    public static boolean keyBrightnessHeader;
    public static boolean centeredActions;
    public static boolean useSections;
    /**
     * Zero means no custom text color, which `hasKeyTextColor` checks; `loadColors` also forces
     * zero when the chosen color equals `panelColor`.
     */
    public static int keyTextColor;
    public static int keyNotifBg;
    public static int cornerRadius;
    public static int panelColor;
    public static int maxGroupChildren;
    public static boolean isOppoOrRealme;
    public static boolean isMiui;
    public static boolean reserved;
    /**
     * Null until assigned from outside; the listener returns without doing anything while it is
     * null, and `refreshPanel` dereferences it directly.
     */
    public StatusBarWindowView panel;

    /**
     * Field initializers run before the constructor body, so the listener already exists when it
     * is registered; holding it in a final field keeps it reachable for as long as this object is.
     */
    public final PrefsListener listener = new PrefsListener(this);
    public final SharedPreferences.OnSharedPreferenceChangeListener delegate;

    public AppSettings(SettingsChangeListener delegate, SharedPreferences prefs) {
        this.delegate = delegate;
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static int getDefaultBrightnessColor(SharedPreferences prefs, boolean night) {
        // The dark key is used only when it is night and auto dark mode is on; at night with auto
        // dark mode off, the light key applies.
        if (night && autoDarkMode) {
            return prefs.getInt("default_brightness_color_dark", -13276723);
        } else {
            return prefs.getInt("default_brightness_color", 0);
        }
    }

    public static boolean hasKeyTextColor() {
        return keyTextColor != 0;
    }

    public static boolean isNotifBgTranslucent() {
        // Returns true if the notification background is marked translucent or the panel color's
        // alpha is below 255; for example, a panel color of 0x80000000 has alpha 128, so the
        // result is true.
        return translucentNotifBg || ColorMath.alpha(panelColor) < 255;
    }

    public static void loadColors(SharedPreferences prefs, boolean night) {
        final boolean isNight = night && AppSettings.autoDarkMode;
        panelColor = isNight ? prefs.getInt("panel_color_dark", Color.BLACK) : prefs.getInt("panel_color", 0);
        keyNotifBg = isNight ? prefs.getInt("key_notif_bg_dark", Color.BLACK) : prefs.getInt("key_notif_bg", 0);
        // A zero color counts as unset, so only a non-zero color with alpha below 255 marks the
        // notification background translucent.
        AppSettings.translucentNotifBg = keyNotifBg != 0 && ColorMath.alpha(keyNotifBg) < 255;
        keyTextColor = isNight ? prefs.getInt("key_text_color_dark", 0) : prefs.getInt("key_text_color", 0);
        if (keyTextColor == AppSettings.panelColor) {
            // A text color equal to the panel color falls back to the default
            keyTextColor = 0;
        }
    }

    public final void refreshPanel() {
        // The carrier text is read after `reloadViews` and before the header reload, so it is the
        // text the header holds just before that reload; a null text leaves whatever the reload
        // sets.
        final NotificationPanel panel = this.panel.getNotificationPanel();
        panel.reloadViews();
        // The carrier text is kept across the header reload
        final CharSequence lastCarrier = panel.getCarrierText();
        panel.statusHeader.reload();
        if (lastCarrier != null) {
            panel.setCarrierText(lastCarrier.toString());
        }
    }

    public void load(Context ctx, SharedPreferences prefs) {
        // Read first because `loadColors`, called at the end of this method, depends on it.
        AppSettings.autoDarkMode = prefs.getBoolean("auto_dark_mode", true);

        AppSettings.dynamicColorsN = prefs.getBoolean("dynamic_colors_n", false);

        AppSettings.maxGroupChildren = prefs.getInt("key_max_group_children", 8);

        // 4 dp with small corners, 24 dp otherwise, stored in pixels.
        AppSettings.cornerRadius = DisplayUtils.dpToPx(ctx, prefs.getBoolean("small_corners", false) ? 4 : 24);

        AppSettings.keyBrightnessHeader = prefs.getBoolean("key_brightness_header", false);

        AppSettings.centeredActions = prefs.getBoolean("centered_actions", true);

        AppSettings.useSections = prefs.getBoolean("use_sections", true);

        // The brand is compared against two brand names without regard to case; the next line
        // counts any non-empty value of that system property as a match.
        isOppoOrRealme = Build.BRAND.equalsIgnoreCase("oppo") || Build.BRAND.equalsIgnoreCase("realme");
        isMiui = !SystemProperties.get("ro.miui.ui.version.name").isEmpty();

        AppSettings.qsIconShape = CommonUtils.getShapeResId(prefs.getString("qs_icon_shape", "circle"));
        AppSettings.numQqs = prefs.getInt("num_qqs", 6);
        AppSettings.numColumns = prefs.getInt("num_columns", 4);
        AppSettings.numRows = prefs.getInt("num_rows", 3);
        // The default comes from `ClockSettings.getDefaultClockSize`, which gives 43 or 48 dp by
        // display width; the result is stored in pixels.
        AppSettings.qsSize = DisplayUtils.dpToPx(ctx, prefs.getInt("qs_size", ClockSettings.getDefaultClockSize(ctx)));

        AppSettings.hideContent = prefs.getBoolean("hideContent", true);

        AppSettings.qsTileAnimation = prefs.getBoolean("qs_tile_animation", false);

        AppSettings.showSignalX = prefs.getBoolean("show_signal_x", false);
        AppSettings.circleBattery = prefs.getBoolean("circle_battery", false);

        AppSettings.useLogBrightness = prefs.getBoolean("use_log_brightness", false);
        AppSettings.keepAutoBright = prefs.getBoolean("keep_auto_bright", false);

        AppSettings.qsMediaPlayer = prefs.getBoolean("qs_media_player", true);
        // Night mode is taken from the context's resources at the moment of loading.
        loadColors(prefs, DisplayUtils.isNightModeEnabled(ctx.getResources()));
    }
}
