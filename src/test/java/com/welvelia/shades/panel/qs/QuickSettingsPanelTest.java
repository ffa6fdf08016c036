package com.welvelia.shades.panel.qs;

import com.welvelia.shades.PanelTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.activities.LayoutActivity;
import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.panel.ToggleSlider;
import com.welvelia.shades.settingslib.wifi.WifiStateTracker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.util.ReflectionHelpers;

import app.settings.backup.BrightnessController;
import app.settings.backup.BrightnessCurve;
import app.shades.listeners.ToggleThumbDrawable;
import core.Controllers;
import settings.ActivityLauncher;
import settings.ClockSettings;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsPanelTest {
    private MAccessibilityService service;
    private SharedPreferences prefs;
    private QSContainer qs;

    @Before
    public void setUp() {
        // The host, the Wi-Fi controller and the Wi-Fi tracker live as long as the process; each
        // test has a new one.
        QSHost.instance = null;
        Controllers.wifiController = null;
        WifiStateTracker.instance = null;
        service = Robolectric.setupService(MAccessibilityService.class);
        // As the system does when it creates a service: views inflated from it get the service.
        ReflectionHelpers.callInstanceMethod(service.getBaseContext(), "setOuterContext",
                ReflectionHelpers.ClassParameter.from(Context.class, service));
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
        prefs.edit().putInt("num_rows", 2).putBoolean("qs_media_player", false).putString("profile_pic_url", "default")
                .putBoolean("show_power_button", true).apply();
        new ClockSettings(null, prefs).load(service, prefs);
        qs = (QSContainer) LayoutInflater.from(service).inflate(R.layout.qs_panel, null);
        qs.setHost(new QSHost(service));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1080, 2000,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        service.getSystemService(WindowManager.class).addView(qs, lp);
        qs.setExpanded(true);
        qs.setListening(true);
        qs.setExpansionProgress(1f, 0f);
        idle();
    }

    private void idle() {
        shadowOf(ActivityLauncher.looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent clickAndGetIntent(View view) {
        view.performClick();
        idle();
        return shadowOf(service).getNextStartedActivity();
    }

    @Test
    public void panelShowsDefaultTilesInPagesWithDotsAndQuickRow() {
        QSHost host = qs.getQsPanel().getHost();
        int tiles = host.tiles.size();
        assertTrue(tiles > 8);
        PagedTileLayout pager = (PagedTileLayout) qs.getQsPanel().getTileLayout();
        assertEquals(tiles, pager.tiles.size());
        // 4 columns x 2 rows per page
        assertEquals((tiles + 7) / 8, pager.pages.size());
        assertEquals(8, pager.pages.get(0).records.size());
        assertEquals(pager.pages.size(), ((PageIndicator) qs.getQsPanel().pageIndicator).getChildCount());
        assertEquals(Math.min(6, tiles), qs.getHeader().getQuickHeader().getChildCount());
        String firstSpec = service.getString(R.string.quick_settings_tiles_default).split(",")[0];
        assertEquals(host.tiles.get(firstSpec), pager.pages.get(0).records.get(0).tile);
    }

    @Test
    public void headerButtonsOpenWhatTheyName() {
        QSSettingsHeader header = qs.getSettingsHeader();
        SettingsButton settings = header.findViewById(R.id.settings_button);
        assertEquals("android.settings.SETTINGS", clickAndGetIntent(settings).getAction());
        settings.performLongClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertEquals("android.settings.USER_SETTINGS", clickAndGetIntent(header.findViewById(R.id.multi_user_avatar)).getAction());
        assertEquals(Intent.ACTION_ASSIST, clickAndGetIntent(header.findViewById(R.id.qs_search)).getAction());

        header.findViewById(R.id.qs_power_button).performClick();
        assertTrue(shadowOf((AccessibilityService) service).getGlobalActionsPerformed()
                .contains(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG));

        header.findViewById(R.id.menu).performClick();
        PopupWindow popup = ReflectionHelpers.getField(header, "menuPopup");
        assertTrue(popup.isShowing());
        View grid = ((android.view.ViewGroup) popup.getContentView()).getChildAt(1);
        assertEquals("Button grid", ((TextView) grid).getText().toString());
        Intent intent = clickAndGetIntent(grid);
        assertEquals(LayoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("cardNumber", -1));
    }

    @Test
    public void statusIconsFollowTheirState() {
        QuickStatusBarHeader header = qs.getHeader();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        service.sendBroadcast(battery);
        idle();
        assertEquals("42%", header.batteryLevel.getText().toString());
        ToggleThumbDrawable meter = (ToggleThumbDrawable) header.batteryMeter;
        assertEquals(42, meter.level);
        assertTrue(meter.checked);

        QSStatusIconsHolder icons = header.getIconsHolder();
        int shown = visibleChildren(icons);
        service.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(shown + 1, visibleChildren(icons));
        int withHeadset = visibleChildren(icons);
        service.sendBroadcast(new Intent("android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION")
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        idle();
        int silent = visibleChildren(icons);
        service.sendBroadcast(new Intent("android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION")
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
        idle();
        assertEquals(silent - 1, visibleChildren(icons));
        assertTrue(silent >= withHeadset);

        WifiManager wifi = service.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        service.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        int wifiOff = visibleChildren(icons);
        wifi.setWifiEnabled(true);
        service.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(wifiOff + 1, visibleChildren(icons));
    }

    private static int visibleChildren(android.view.ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void brightnessWithoutWritePermissionIsNotWritten() {
        ToggleSlider slider = qs.findViewById(R.id.brightness_view);
        Settings.System.putInt(service.getContentResolver(), "screen_brightness", 10);
        ShadowAppOpsManager appOps = shadowOf(service.getSystemService(android.app.AppOpsManager.class));
        appOps.setMode(android.app.AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(),
                service.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        slider.onStartTrackingTouch(slider.getSlider());
        slider.getSlider().setProgress(200);
        assertEquals(10, Settings.System.getInt(service.getContentResolver(), "screen_brightness", -1));
    }

    @Test
    public void airplaneModeShowsTheSignalAsOff() {
        QSStatusIconsHolder icons = qs.getHeader().getIconsHolder();
        Settings.Global.putInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        idle();
        assertTrue(QSStatusIconsHolder.isAirplaneModeOn(service));
        assertEquals(20, icons.signalIcon.getDrawable().getLevel());
    }

    @Test
    public void draggedDownPanelShowsTilesMenuAndSliderAndFollowsLiveSettings() throws Exception {
        PanelTestSupport.addHomeLauncher(service);
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View window = service.panelWindowManager.statusBarView;
        QSContainer panelQs = service.panelWindowManager.notificationPanel.getQsContainer();
        PagedTileLayout pager = (PagedTileLayout) panelQs.getQsPanel().getTileLayout();
        // One swipe down the status strip opens the shade with the quick row, a second one from a
        // quick tile expands quick settings.
        PanelTestSupport.drag(window, 300, 5, 300, 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(pager.isShown());
        Rect quick = new Rect();
        panelQs.getHeader().getQuickHeader().getChildAt(0).getGlobalVisibleRect(quick);
        PanelTestSupport.drag(window, quick.centerX(), quick.centerY(), quick.centerX(), 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(pager.isShown());
        assertEquals((pager.tiles.size() + 7) / 8, pager.pages.size());
        assertTrue(panelQs.getSettingsHeader().getMenu().isShown());

        // The brightness slider dragged to its end writes the brightest value.
        SeekBar slider = ((ToggleSlider) panelQs.findViewById(R.id.brightness_view)).getSlider();
        Rect bar = new Rect();
        assertTrue(slider.getGlobalVisibleRect(bar));
        PanelTestSupport.drag(window, bar.centerX(), bar.centerY(), bar.right, bar.centerY());
        idle();
        BrightnessController brightness = panelQs.footer.getBrightnessController();
        assertEquals(BrightnessCurve.scaleBrightness(slider.getMax(), brightness.minValue, brightness.maxValue),
                Settings.System.getInt(service.getContentResolver(), "screen_brightness"));
        assertEquals(0, Settings.System.getInt(service.getContentResolver(), "screen_brightness_mode", 1));

        View power = panelQs.getSettingsHeader().findViewById(R.id.qs_power_button);
        assertEquals(View.VISIBLE, power.getVisibility());
        prefs.edit().putBoolean("show_power_button", false).commit();
        assertEquals(View.GONE, power.getVisibility());
        prefs.edit().putInt("num_rows", 3).commit();
        idle();
        assertEquals((pager.tiles.size() + 11) / 12, pager.pages.size());
    }
}
