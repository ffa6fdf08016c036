package com.welvelia.shades.panel.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvelia.ons.util.events.EventBus;
import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.settingslib.wifi.WifiStateTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.tiles.BluetoothTile;
import app.tiles.WifiTile;
import core.Controllers;
import settings.ClockSettings;

@RunWith(RobolectricTestRunner.class)
public class QsTilesTest {
    private Application app;
    private MAccessibilityService service;
    private QSHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WifiStateTracker.instance = null;
        service = Robolectric.setupService(MAccessibilityService.class);
        host = new QSHost(service);
    }

    @After
    public void tearDown() {
        host.destroy();
        idle();
        Controllers.wifiController = null;
    }

    private QSTile tile(String spec) {
        QSTile tile = host.tiles.containsKey(spec) ? host.tiles.get(spec) : host.createTile(spec);
        tile.setListening(this, true);
        idle();
        return tile;
    }

    private void send(QSTile tile, int what) {
        tile.handler.sendEmptyMessage(what);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStartedAction() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    private static boolean on(QSTile tile) {
        return ((QSTile.TileState) tile.state).enabled;
    }

    @Test
    public void defaultSpecListMakesTheTilesInOrder() {
        String[] specs = app.getString(2131952183).split(",");
        assertEquals(Arrays.asList(specs), new ArrayList<>(host.tiles.keySet()));
        for (String spec : app.getString(2131952184).split(",")) {
            assertNotNull(spec, host.createTile(spec));
        }
        assertNull(host.createTile("custom(com.example/.Tile)"));
    }

    @Test
    public void everyTileShowsAnIconAndLabelAndTakesItsClicks() {
        String specs = app.getString(2131952183) + app.getString(2131952184);
        for (String spec : specs.split(",")) {
            QSTile tile = tile(spec);
            assertNotNull(spec, tile.state.label);
            assertNotNull(spec, tile.state.icon.getIcon(service));
            send(tile, 2);
            send(tile, 3);
            send(tile, 4);
            assertNotNull(spec, tile.state.label);
        }
    }

    @Test
    public void settingTilesShowAndChangeTheDeviceState() {
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        QSTile rotation = tile("rotation");
        assertFalse(on(rotation));
        assertEquals("Auto-rotate", rotation.state.label.toString());
        send(rotation, 2);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(on(rotation));

        QSTile brightness = tile("brightness");
        assertFalse(on(brightness));
        send(brightness, 2);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        assertEquals("Auto brightness", brightness.state.label.toString());

        QSTile timeout = tile("timeout");
        send(timeout, 2);
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        send(timeout, 2);
        assertEquals("30S", timeout.state.label.toString());

        ContentResolver.setMasterSyncAutomatically(false);
        QSTile sync = tile("sync");
        assertFalse(on(sync));
        send(sync, 2);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(on(sync));

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        QSTile ringer = tile("ringer");
        assertEquals("Sound", ringer.state.label.toString());
        send(ringer, 2);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Vibrate", ringer.state.label.toString());
        send(ringer, 2);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(on(ringer));
    }

    @Test
    public void withoutWriteSettingsTheTileAsksForItAndChangesNothing() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        QSTile rotation = tile("rotation");
        send(rotation, 2);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
    }

    @Test
    public void actionTilesOpenWhatTheyNameAndLongPressOpensSettings() {
        send(tile("alarm"), 2);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, nextStartedAction());
        send(tile("camera"), 2);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStartedAction());
        send(tile("cast"), 2);
        assertEquals(Settings.ACTION_CAST_SETTINGS, nextStartedAction());
        send(tile("ringer"), 4);
        assertEquals(Settings.Panel.ACTION_VOLUME, nextStartedAction());
        send(tile("rotation"), 4);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextStartedAction());
        // Without root, airplane mode is changed in the system settings.
        send(tile("airplane"), 2);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStartedAction());
        // Over the lock screen in public mode the switches do nothing.
        shadowOf(app).clearNextStartedActivities();
        host.setLocked(true);
        send(tile("airplane"), 2);
        send(tile("wifi"), 2);
        assertNull(nextStartedAction());
    }

    @Test
    public void stockTileProxiesAskTheServiceToTapTheStockTile() {
        List<Object> asked = new ArrayList<>();
        EventBus.getInstance().register(3, event -> asked.add(event.getData()));
        asked.clear();
        QSTile dark = tile("dark");
        boolean wasOn = on(dark);
        send(dark, 2);
        assertEquals(Collections.singletonList("Dark theme"), asked);
        assertEquals(!wasOn, on(dark));
        EventBus.getInstance().unregister(3);
    }

    @Test
    public void wifiTileShowsTheAdapterAndItsDetailListsScannedNetworks() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        WifiTile tile = (WifiTile) tile("wifi");
        assertTrue(on(tile));
        assertEquals("Wi-Fi", tile.state.label.toString());
        assertEquals("Disconnected", tile.state.secondaryLabel.toString());

        // In the panel, the label of the tile's view is its secondary click: it opens the detail.
        ReflectionHelpers.callInstanceMethod(service.getBaseContext(), "setOuterContext",
                ReflectionHelpers.ClassParameter.from(Context.class, service));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        prefs.edit().putBoolean("qs_media_player", false).apply();
        new ClockSettings(null, prefs).load(service, prefs);
        QSContainer qs = (QSContainer) LayoutInflater.from(service).inflate(R.layout.qs_panel, null);
        qs.setHost(host);
        service.getSystemService(WindowManager.class).addView(qs, new WindowManager.LayoutParams(1080, 2000,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT));
        qs.setExpanded(true);
        qs.setListening(true);
        idle();
        QSTileView view = null;
        for (QSPanel.TileRecord record : qs.getQsPanel().records) {
            if (record.tile == tile) view = record.tileView;
        }
        assertEquals("Wi-Fi", view.label.getText().toString());
        assertTrue(view.icon.isActivated());
        view.labelContainer.performClick();
        idle();
        QSDetail detail = qs.detail;
        assertTrue(detail.isShowing());
        assertEquals("Wi-Fi", detail.title.getText().toString());
        QSDetailItems items = (QSDetailItems) detail.content.getChildAt(0);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Home", -80, "[ESS]"), scan("Cafe", -50, "[WPA2-PSK-CCMP]")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals(2, items.items.length);
        assertEquals("Cafe", items.items[0].line1.toString());
        assertEquals(2131231172, items.items[0].icon2);
        assertEquals("Home", items.items[1].line1.toString());
        assertEquals(-1, items.items[1].icon2);

        // From Android 10 apps can't switch Wi-Fi: a tap opens the Wi-Fi panel.
        send(tile, 2);
        assertEquals(Settings.Panel.ACTION_WIFI, nextStartedAction());
        // Off, the tile stays off while the panel is open and after it is closed unchanged.
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        send(tile, 2);
        assertEquals(Settings.Panel.ACTION_WIFI, nextStartedAction());
        assertFalse(on(tile));
    }

    @Test
    public void bluetoothTileShowsTheAdapterAndItsDetailListsPairedDevices() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Headphones");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothTile tile = (BluetoothTile) tile("bt");
        assertTrue(on(tile));
        assertEquals("Bluetooth", tile.state.label.toString());

        QSDetailItems items = (QSDetailItems) tile.getDetailAdapter()
                .createView(service, null, new FrameLayout(service));
        assertEquals(1, items.items.length);
        assertEquals("Headphones", items.items[0].line1.toString());

        // From Android 13 apps can't switch Bluetooth: a tap opens its settings.
        send(tile, 2);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStartedAction());
    }

    private static ScanResult scan(String ssid, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:00:00:00:00:0" + ssid.length();
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }
}
