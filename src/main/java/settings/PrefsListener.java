/*
 * Reacts to preference changes by rereading the matching value into AppSettings' static fields and
 * pushing it into the live panel views. Changes are ignored while no panel is attached, when the
 * key is null, and for `override_wallpaper`. Keys starting with `usage_` go to the quick settings
 * header, and keys the switch does not know are passed to the settings' delegate. After the
 * switch, the panel color keys also restyle the notifications.
 */
package settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.CommonUtils;
import androidx.recyclerview.widget.GridLayoutManager;

import app.settings.backup.DataUsageMonitor;
import app.settings.backup.DisplayUtils;
import app.shades.listeners.PanelBackgroundHolder;
import app.widget.SpinnerDrawable;

import com.welvelia.shades.media.IlluminationDrawable;
import com.welvelia.shades.media.MediaPlaybackManager;
import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.SplitClockView;
import com.welvelia.shades.panel.qs.PagedTileLayout;
import com.welvelia.shades.panel.qs.QSContainer;
import com.welvelia.shades.panel.qs.QSSettingsHeader;
import com.welvelia.shades.panel.qs.QSStatusIconsHolder;
import com.welvelia.shades.panel.qs.QsHolder;
import com.welvelia.shades.panel.qs.QuickStatusBarHeader;
import com.welvelia.shades.panel.qs.customize.QSCustomizer;
import com.welvelia.shades.stack.DismissibleStackView;
import com.welvelia.shades.stack.ExpandableNotificationRow;
import com.welvelia.shades.stack.SectionManager;
import com.welvelia.shades.stack.StackHeader;

import java.util.Collection;

public final class PrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The panel and delegate are read from this object on every callback, so changes apply to
     * whichever panel is attached at that moment.
     */
    public final AppSettings settings;

    public PrefsListener(AppSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        final AppSettings s = (ClockSettings) settings;
        // Android passes a null key when the preferences are cleared on newer releases; that case,
        // and any change before a panel is attached, does nothing here.
        if (s.panel == null || key == null || key.equals("override_wallpaper")) return;

        // `usage_` keys never enter the switch, so they are never passed to the delegate. Only
        // `usage_data_show` hands the preferences to the header; any other `usage_` key makes
        // DataUsageMonitor refresh the header's views.
        if (key.startsWith("usage_")) {
            final QSSettingsHeader usageView = s.panel.getNotificationPanel().getQsContainer().getSettingsHeader();
            if (key.equals("usage_data_show")) {
                usageView.updateDataUsage(prefs);
            } else {
                DataUsageMonitor.refreshViews(usageView);
            }
        } else {
            switch (key) {
                case "num_rows":
                    // The static value is updated before the layout, so later reloads that read
                    // AppSettings agree with the layout.
                    AppSettings.numRows = prefs.getInt("num_rows", 3);
                    ((PagedTileLayout) s.panel.getNotificationPanel().getQsContainer()
                            .getQsPanel().getTileLayout()).setRows(AppSettings.numRows);
                    break;
                case "num_columns":
                    // Every page gets the new column count before one `relayout` call. The
                    // customizer's adapter span count and its grid layout manager's span count are
                    // both set, so the edit grid uses the same number of columns as the tiles.
                    AppSettings.numColumns = prefs.getInt("num_columns", 4);
                    PagedTileLayout tileLayout = (PagedTileLayout) s.panel.getNotificationPanel()
                            .getQsContainer().getQsPanel().getTileLayout();

                    final int numColumns = AppSettings.numColumns;
                    for (PagedTileLayout.TilePage page : tileLayout.pages) {
                        page.columns = numColumns;
                    }
                    tileLayout.relayout();
                    final QSCustomizer customizer = s.panel.getNotificationPanel().getQsContainer().getCustomizer();
                    customizer.adapter.spanCount = AppSettings.numColumns;
                    ((GridLayoutManager) customizer.recyclerView.getLayoutManager()).setSpanCount(numColumns);
                    break;
                case "num_qqs":
                    // The quick panel and its header both receive the new maximum tile count.
                    AppSettings.numQqs = prefs.getInt("num_qqs", 6);
                    final QsHolder qsHolder = s.panel.getNotificationPanel().getQsContainer();
                    qsHolder.quickPanel.maxTiles = (AppSettings.numQqs);
                    qsHolder.quickPanel.getQuickHeader().setMaxTiles(AppSettings.numQqs);
                    break;
                case "use_log_brightness":
                    // The panel is reloaded after the flag changes.
                    AppSettings.useLogBrightness = prefs.getBoolean("use_log_brightness", false);
                    s.refreshPanel();
                    break;
                case "keep_auto_bright":
                    // Only the static field changes; no view is touched here.
                    AppSettings.keepAutoBright = prefs.getBoolean("keep_auto_bright", false);
                    break;
                case "centered_actions":
                    AppSettings.centeredActions = prefs.getBoolean("centered_actions", true);
                    s.panel.updateNotificationViews();
                    break;
                case "colorize_hu_badge":
                    // The heads-up options from here to `disable_system_hu` go straight to the
                    // window view and are not kept in AppSettings.
                    s.panel.setColorizeHeadsUpBadge(prefs.getBoolean("colorize_hu_badge", true));
                    break;
                case "disable_hu_fullscreen":
                    s.panel.setDisableHuInFullscreen(prefs.getBoolean("disable_hu_fullscreen", false));
                    break;
                case "disable_system_hu":
                    s.panel.setSystemHeadsUpDisabled(prefs.getBoolean("disable_system_hu", false));
                    break;
                case "default_brightness_color":
                case "default_brightness_color_dark":
                    // Whichever key changed, the color is picked again from the current night
                    // state. For example, changing the dark key during the day reapplies the light
                    // color.
                    s.panel.getNotificationPanel().setBrightnessColor(AppSettings.getDefaultBrightnessColor(prefs,
                            DisplayUtils.isNightModeEnabled(s.panel.getResources())), null);
                    break;
                case "wallpaper_res":
                case "fg_color":
                case "fg_color_dark":
                case "tint_active_icon":
                    // These four keys only trigger a full panel refresh; no static field is
                    // updated for them.
                    s.refreshPanel();
                    break;
                case "auto_dark_mode":
                    // Dark mode is switched on only when the flag and the system night mode are
                    // both true; the flag alone is not enough.
                    AppSettings.autoDarkMode = prefs.getBoolean("auto_dark_mode", false);
                    s.panel.getNotificationPanel().setDarkMode(AppSettings.autoDarkMode && DisplayUtils.isNightModeEnabled(
                            s.panel.getResources()), true);
                    break;
                case "use_heads_up":
                    s.panel.setUseHeadsUp(prefs.getBoolean("use_heads_up", true));
                    break;
                case "show_power_button":
                    // The visibility is passed straight to the settings header with a default of
                    // hidden.
                    s.panel.getNotificationPanel().getQsContainer()
                            .getSettingsHeader().setPowerButtonVisible(prefs.getBoolean("show_power_button", false));
                    break;
                case "show_net_speed": {
                    final QuickStatusBarHeader header =
                            (QuickStatusBarHeader) s.panel.getNotificationPanel()
                                    .getQsContainer().getHeader();
                    // The icons holder can be null, in which case the change is not applied to any
                    // view.
                    final QSStatusIconsHolder splitIconsHolder = header.getIconsHolder();
                    if (splitIconsHolder != null) {
                        splitIconsHolder.setNetSpeedVisible(prefs.getBoolean("show_net_speed", false));
                    }
                }
                break;
                case "show_signal_x": {
                    AppSettings.showSignalX = prefs.getBoolean("show_signal_x", false);
                    final QuickStatusBarHeader header =
                            (QuickStatusBarHeader) s.panel.getNotificationPanel()
                                    .getQsContainer().getHeader();
                    final QSStatusIconsHolder splitIconsHolder = header.getIconsHolder();
                    if (splitIconsHolder != null) {
                        final boolean x = AppSettings.showSignalX;
                        SpinnerDrawable signalDrawable =
                                (SpinnerDrawable) splitIconsHolder.signalIcon.getDrawable();
                        // The overlay is shown only when the flag is on and the signal label is
                        // empty. For example, with the label showing text, the overlay stays
                        // hidden even with the flag on. `invalidateSelf` makes the drawable redraw
                        // with the new state.
                        signalDrawable.overlayVisible = TextUtils.isEmpty(splitIconsHolder.signalLabel.getText()) && x;
                        signalDrawable.invalidateSelf();

                        // The second signal icon is optional and gets the same rule from its own
                        // label.
                        if (splitIconsHolder.secondSignalIcon != null) {
                            signalDrawable = (SpinnerDrawable) splitIconsHolder.secondSignalIcon.getDrawable();
                            signalDrawable.overlayVisible = TextUtils.isEmpty(splitIconsHolder.secondSignalLabel.getText()) && x;
                            signalDrawable.invalidateSelf();
                        }
                    }
                }
                break;
                case "custom_carrier_name":
                    // An unset name falls back to an empty string.
                    s.panel.getNotificationPanel().setCarrierText(
                            prefs.getString("custom_carrier_name", ""));
                    break;
                case "profile_pic_url":
                    s.panel.getNotificationPanel().getQsContainer().getSettingsHeader()
                            .setProfilePic(prefs.getString("profile_pic_url", ""));
                    break;
                case "qs_icon_shape": {
                    // The shape name is resolved to a resource id before the refresh, so the
                    // rebuilt views see the new shape.
                    AppSettings.qsIconShape = CommonUtils.getShapeResId(prefs.getString("qs_icon_shape", "circle"));
                    s.refreshPanel();
                    break;
                }
                case "key_text_color":
                case "key_text_color_dark":
                case "key_notif_bg":
                case "key_notif_bg_dark":
                    // `loadColors` recomputes the panel, background and text colors together,
                    // because the text color and translucency depend on each other's results.
                    // Notifications and the stack are restyled for all four keys, but only the
                    // text color keys also reload the panel.
                    AppSettings.loadColors(prefs, DisplayUtils.isNightModeEnabled(s.panel.getResources()));
                    s.panel.updateNotificationViews();
                    s.panel.getStackScrollLayout().updateColors();
                    if (key.startsWith("key_text_color")) {
                        s.refreshPanel();
                    }
                    break;
                case "key_max_group_children":
                    // Only stored; no view is updated here.
                    AppSettings.maxGroupChildren = prefs.getInt("key_max_group_children", 8);
                    break;
                case "key_brightness_header":
                    AppSettings.keyBrightnessHeader = prefs.getBoolean("key_brightness_header", false);
                    s.refreshPanel();
                    break;
                case "scrim_alpha":
                    // Scrim alpha is a float defaulting to 0, and the scrim color below defaults
                    // to black.
                    s.panel.getNotificationPanel().setScrimAlpha(prefs.getFloat("scrim_alpha", 0));
                    break;
                case "scrim_color":
                    s.panel.getNotificationPanel().setScrimColor(prefs.getInt("scrim_color", Color.BLACK));
                    break;
                case "panel_color":
                case "panel_color_dark":
                    // After the colors are reloaded and the panel refreshed, the quick settings
                    // container becomes opaque only if nothing is translucent. For example, a
                    // panel color with alpha 200 makes it non-opaque. The block after the switch
                    // also runs for these two keys.
                    AppSettings.loadColors(prefs, DisplayUtils.isNightModeEnabled(s.panel.getResources()));
                    s.refreshPanel();
                    QSContainer container = s.panel.getNotificationPanel().getQsContainer();
                    container.opaque = !AppSettings.isNotifBgTranslucent();
                    s.panel.getStackScrollLayout().updateColors();
                    break;
                case "dynamic_colors_n":
                    // Notification views and stack colors are redrawn so the new flag takes effect
                    // at once.
                    AppSettings.dynamicColorsN = prefs.getBoolean("dynamic_colors_n", false);
                    s.panel.updateNotificationViews();
                    s.panel.getStackScrollLayout().updateColors();
                    break;
                case "auto_expand_notifs":
                    // The option is passed as a string, defaulting to `first`.
                    s.panel.setAutoExpandNotificationsOption(prefs.getString("auto_expand_notifs", "first"));
                    break;
                case "show_seconds":
                    // The seconds setting is applied through SplitClockView to the quick settings
                    // container.
                    SplitClockView.setShowSeconds(s.panel.getNotificationPanel().getQsContainer(), prefs.getBoolean("show_seconds", false));
                    break;
                case "big_clock_size":
                case "big_clock_gravity":
                    // `big_clock_gravity` is not read in this method; both keys reread the size
                    // and reload the panel.
                    ClockSettings.bigClockSize = prefs.getInt("big_clock_size", 44);
                    s.refreshPanel();
                    break;
                case "use_sections":
                    // When sections are turned off, the current index is set to -1 and the current
                    // header is cleared before `updateSections`, so no stale section header
                    // remains.
                    AppSettings.useSections = prefs.getBoolean("use_sections", true);
                    final DismissibleStackView stackScroll = s.panel.getStackScrollLayout();
                    final boolean useSections = AppSettings.useSections;
                    final SectionManager sectionManager = stackScroll.sectionManager;
                    sectionManager.enabled = useSections;
                    if (!useSections) {
                        sectionManager.setCurrentIndex(-1);
                        sectionManager.currentHeader = null;
                    }
                    stackScroll.updateSections();
                    break;
                case "hideContent":
                    AppSettings.hideContent = prefs.getBoolean("hideContent", true);
                    // The panel gets the inverse of the flag. For example, `hideContent` true
                    // passes false, so private notifications are not allowed in public.
                    s.panel.setUsersAllowsPrivateNotificationsInPublic(!prefs.getBoolean("hideContent", true));
                    break;
                case "qs_size":
                    // The dp value is converted to pixels with the panel's context before the
                    // reload.
                    AppSettings.qsSize = DisplayUtils.dpToPx(s.panel.getContext(), prefs.getInt("qs_size", 0));
                    s.refreshPanel();
                    break;
                case "small_corners":
                    // The new radius is stored before any background is rebuilt. Then the quick
                    // settings frame corners, the panel background (built from `panelColor`),
                    // every media player's background, the stack header background and the stack
                    // view's own radius are updated in turn.
                    AppSettings.cornerRadius = DisplayUtils.dpToPx(s.panel.getContext(), prefs.getBoolean("small_corners", false) ? 4 : 24);
                    final NotificationPanel panel = s.panel.getNotificationPanel();
                    final int radius = AppSettings.cornerRadius;
                    panel.qsFrame.updateCorners();
                    final PanelBackgroundHolder backgroundHolder = panel.backgroundHolder;
                    final GradientDrawable panelBackground = QSContainer.createBackground(AppSettings.panelColor, false);
                    backgroundHolder.backgroundView.setBackground(panelBackground);
                    for (MediaPlaybackManager view : (Collection<MediaPlaybackManager>) panel.mediaCarousel.mediaPlayers.values()) {
                        IlluminationDrawable drawable = (IlluminationDrawable) view.deviceManager.player.getBackground();
                        drawable.setCornerRadius(radius);
                        drawable.invalidateSelf();
                    }
                    final DismissibleStackView view = s.panel.getStackScrollLayout();
                    final StackHeader stackHeader = view.stackHeader;
                    final GradientDrawable headerBackground = QSContainer.createBackground(Color.WHITE, false);
                    stackHeader.backgroundView.setBackground(headerBackground);
                    view.cornerRadius = (radius);
                    // Only ExpandableNotificationRow children carry rounded backgrounds. Other children,
                    // such as section headers, are skipped.
                    for (int i = 0; i < view.getChildCount(); i++) {
                        final View child = view.getChildAt(i);
                        if (child instanceof ExpandableNotificationRow) {
                            ((ExpandableNotificationRow) child).updateColors();
                        }
                    }
                    break;
                case "qs_tile_animation":
                    // Only stored; no view is updated here.
                    AppSettings.qsTileAnimation = prefs.getBoolean("qs_tile_animation", false);
                    break;
                case "circle_battery":
                    // The panel is reloaded so the battery icon is rebuilt.
                    AppSettings.circleBattery = prefs.getBoolean("circle_battery", false);
                    s.refreshPanel();
                    break;
                case "original_hu_header":
                    // The value is passed to the panel's heads-up badge setting.
                    s.panel.setHeadsUpNoBadge(prefs.getBoolean("original_hu_header", false));
                    break;
                case "hu_timeout":
                    // The timeout defaults to 5 and goes to the heads-up manager.
                    s.panel.getHeadsUpManager().setTimeout(prefs.getInt("hu_timeout", 5));
                    break;
                default:
                    // Returning here skips the panel color block after the switch for every
                    // delegated key.
                    s.delegate.onSharedPreferenceChanged(prefs, key);
                    return;
            }
        }
        // Panel color changes also restyle the notifications.
        if (key.startsWith("panel_color")) {
            // `usage_` keys also reach this check but never match the prefix; only `panel_color`
            // and `panel_color_dark` do.
            s.panel.updateNotificationViews();
            s.panel.getStackScrollLayout().updateColors();
        }
    }
}
