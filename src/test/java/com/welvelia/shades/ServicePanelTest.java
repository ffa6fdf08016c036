package com.welvelia.shades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import org.robolectric.RuntimeEnvironment;

import com.welvelia.ons.util.events.EventBus;
import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.StatusBarWindowView;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSStatusIconsHolder;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.settingslib.wifi.WifiStateTracker;
import com.welvelia.shades.util.blur.ScreenshotCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.shades.listeners.PanelWindowManager;
import blur.ScreenshotBlur;
import blur.WallpaperBlur;
import ui.trigger.EdgeTriggerView;

/**
 * The accessibility service's panel window and the notification listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePanelTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Process-wide state of earlier tests' services.
        NLService1.serviceHolder = null;
        core.Controllers.wifiController = null;
        QSHost.instance = null;
        WifiStateTracker.instance = null;
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The media player in quick settings is the media area's; these tests keep it off.
        prefs.edit().putBoolean("qs_media_player", false).commit();
        // The device's launcher, which the panel window looks up as the home package.
        PanelTestSupport.addHomeLauncher(context);
    }

    private MAccessibilityService connect() {
        MAccessibilityService service = Robolectric.setupService(MAccessibilityService.class);
        service.onServiceConnected();
        // Robolectric places every window at the top of the screen, where the full-screen probe
        // would read "status bar hidden"; these tests keep the status bar shown unless they say.
        PanelWindowManager pwm = service.panelWindowManager;
        pwm.windowManager.removeViewImmediate(pwm.positionProbe);
        idle();
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static List<View> windows(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void connectAddsStatusStripAndSwipeOpensBackCloses() {
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        assertTrue(pwm.initialized);
        assertTrue(windows(service).contains(pwm.statusBarView));
        assertTrue(pwm.statusBarView.isAttachedToWindow());
        assertEquals(service.getStatusBarHeight(), pwm.layoutParams.height);

        NotificationPanel panel = pwm.notificationPanel;
        PanelTestSupport.drag(pwm.statusBarView, 300, 5, 300, 1500);
        idle();
        assertTrue(panel.isFullyExpanded());
        assertEquals(pwm.expandedHeight, pwm.layoutParams.height);
        assertEquals(0, pwm.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(panel.isFullyCollapsed());
        assertEquals(service.getStatusBarHeight(), pwm.layoutParams.height);
    }

    @Test
    public void stockShadeOpeningIsReplacedByPanel() {
        prefs.edit().putBoolean("override_stock", true).commit();
        MAccessibilityService service = connect();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.systemui");
        event.getText().add("Notification shade.");
        event.getText().add("2 notifications");
        service.onAccessibilityEvent(event);
        idle();
        assertTrue(service.panelWindowManager.notificationPanel.isFullyExpanded());
    }

    @Test
    public void aClickedSystemLabelIsPostedWithoutItsStateWord() {
        MAccessibilityService service = connect();
        List<Object> posted = new ArrayList<>();
        EventBus.getInstance().register(4, event -> posted.add(event.getData()));
        // The word before a lower-case state word goes too, unless it was skipped for its digits.
        for (String label : new String[]{"Wi-Fi Home on", "Battery 80% on", "Wi-Fi Home. off"}) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
            event.setPackageName("com.android.systemui");
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.setText(label);
            ((org.robolectric.shadows.ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
            service.onAccessibilityEvent(event);
        }
        EventBus.getInstance().clear(4);
        assertEquals(java.util.Arrays.asList("Wi-Fi", "Battery", "Wi-Fi"), posted);
    }

    @Test
    public void closeDialogsAndScreenOffCollapseButNotOwnBroadcast() {
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        NotificationPanel panel = pwm.notificationPanel;

        // The launcher shortcut and the preview screens toggle the panel on channel 1.
        EventBus.getInstance().post(1);
        idle();
        // The service's own close-dialogs broadcast (when it closes the stock shade) is ignored.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("noRespond", true));
        idle();
        assertTrue(panel.isFullyExpanded());
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        assertTrue(panel.isFullyCollapsed());

        pwm.expandPanel();
        idle();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(panel.isFullyCollapsed());
    }

    @Test
    public void fullScreenStripFlickOpensTapPassesThroughOrIsRemoved() {
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        pwm.setFullScreen(true);
        assertEquals(service.getStatusBarHeight() / 2, pwm.layoutParams.height);
        long t = SystemClock.uptimeMillis();
        StatusBarWindowView sbv = pwm.statusBarView;
        sbv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 3, 0));
        sbv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 3, 0));
        idle();
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
        sbv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 200, 2, 0));
        sbv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 200, 200, 0));
        idle();
        assertTrue(pwm.notificationPanel.isExpanded());
        pwm.collapsePanel();
        idle();
        pwm.setFullScreen(false);
        prefs.edit().putBoolean("remove_in_fullscreen", true).commit();
        idle();
        assertNull(pwm.statusBarView.systemGestureListener);
        pwm.setFullScreen(true);
        assertEquals(0, pwm.layoutParams.height);
    }

    @Test
    public void openTileClicksStockTileByLabel() {
        MAccessibilityService service = connect();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo tile = AccessibilityNodeInfo.obtain();
        tile.setText("Bluetooth");
        tile.setClickable(true);
        tile.setClassName("android.widget.Switch");
        List<Integer> clicks = new ArrayList<>();
        shadowOf(tile).setOnPerformActionListener((action, args) -> clicks.add(action));
        shadowOf(root).addChild(tile);
        AccessibilityWindowInfo statusBar = AccessibilityWindowInfo.obtain();
        shadowOf(statusBar).setType(AccessibilityWindowInfo.TYPE_SYSTEM);
        shadowOf(statusBar).setBoundsInScreen(new Rect(0, 0, 1080, 200));
        shadowOf(statusBar).setRoot(root);
        shadowOf(service).setWindows(Collections.singletonList(statusBar));

        service.openTile("Bluetooth");
        idle();
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), clicks);
        // Tile mode ends once the stock shade has been told to close.
        assertFalse(service.panelWindowManager.notificationPanel.openingTile);
    }

    @Test
    public void listenerFeedsPanelAndActionsGoBackToSystem() {
        MAccessibilityService service = connect();
        NLService1 listener = Robolectric.setupService(NLService1.class);
        listener.onListenerConnected();
        idle();
        assertSame(service.panelWindowManager.statusBarView, listener.host);

        List<String> calls = new ArrayList<>();
        listener.host = new RecordingHost(calls);
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", 1,
                null, 1000, 1000, 0, new Notification.Builder(context, "c").setContentTitle("Hi").build(),
                android.os.Process.myUserHandle(), 0);
        listener.onNotificationPosted(sbn, null);
        listener.onNotificationRankingUpdate(null);
        listener.onNotificationRemoved(sbn, null);
        assertEquals("posted " + sbn.getKey() + ",ranking,removed " + sbn.getKey(), String.join(",", calls));
        // The system's own notice about this app never reaches the panel.
        StatusBarNotification notice = new StatusBarNotification("android", "android", 2, null, 1000, 1000, 0,
                new Notification.Builder(context, "c").setContentTitle(
                        context.getString(R.string.app_name) + " is displaying over other apps").build(),
                android.os.Process.myUserHandle(), 0);
        listener.onNotificationPosted(notice, null);
        assertEquals(3, calls.size());

        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        String first = shadow.addActiveNotification("com.example.chat", 1, new Notification());
        shadow.addActiveNotification("com.example.chat", 2, new Notification());
        listener.noMan.cancelNotification(first);
        assertEquals(1, listener.getActiveNotifications().length);
        listener.noMan.cancelAllNotifications();
        assertEquals(0, listener.getActiveNotifications().length);
        listener.noMan.snoozeNotification(first, 5);
    }

    @Test
    public void changedPreferencesReachRunningPanel() {
        prefs.edit().putInt("panel_color", 0xfff5f5f5).commit();
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        // The stored colours are read when the panel starts, not only when one changes.
        assertEquals(0xfff5f5f5, settings.AppSettings.panelColor);
        prefs.edit().putString("custom_carrier_name", "Home net").putBoolean("remove_on_lockscreen", true)
                .putString("image_blur_uri", "/sdcard/none.png").putString("bg_type", "image_blur").commit();
        idle();
        assertEquals("Home net", pwm.notificationPanel.getCarrierText().toString());
        assertTrue(pwm.removeOnLockscreen);
        assertTrue(pwm.blurEffect instanceof WallpaperBlur);
        assertSame(pwm.blurEffect, pwm.statusBarView.blurController);
        prefs.edit().putString("bg_type", "color").commit();
        idle();
        assertNull(pwm.blurEffect);
    }

    @Test
    public void liveBlurRunsInForegroundAndAsksForScreenCaptureOnOpen() {
        prefs.edit().putString("bg_type", "live_blur").commit();
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        assertTrue(pwm.blurEffect instanceof ScreenshotBlur);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        pwm.expandPanel();
        idle();
        assertEquals(ScreenshotCaptureActivity.class.getName(),
                shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void edgeTriggerOpensPanelAndHidesWithKeyboard() {
        prefs.edit().putString("edge_triggers", "true/5/-16777216/0.5/14/0.4")
                .putBoolean("trigger_remove_keyboard", true).commit();
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        assertEquals(1, pwm.triggers.triggers.size());
        EdgeTriggerView trigger = pwm.triggers.triggers.get(0);
        assertTrue(windows(service).contains(trigger));
        assertSame(pwm.statusBarView, trigger.targetView);

        PanelTestSupport.drag(trigger, 300, 300, 300, 1500);
        idle();
        assertTrue(pwm.notificationPanel.isExpanded());
        pwm.collapsePanel();
        idle();

        pwm.setImeVisible(true);
        assertFalse(windows(service).contains(trigger));
        pwm.setImeVisible(false);
        assertTrue(windows(service).contains(trigger));
    }

    @Test
    public void fingerprintTapTogglesPanel() {
        prefs.edit().putBoolean("override_fp", true).commit();
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        pwm.fingerprintUnlock.onAuthenticationHelp(5, "");
        idle();
        assertTrue(pwm.notificationPanel.isExpanded());
        pwm.fingerprintUnlock.onAuthenticationHelp(5, "");
        idle();
        assertTrue(pwm.notificationPanel.isFullyCollapsed());
    }

    @Test
    public void closingTheShadeWithBluetoothAudioStopsTheTiles() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        MAccessibilityService service = connect();
        PanelWindowManager pwm = service.panelWindowManager;
        PanelTestSupport.drag(pwm.statusBarView, 300, 5, 300, 1500);
        idle();
        QSTile bluetooth = QSHost.instance.tiles.get("bt");
        assertFalse(bluetooth.listeners.isEmpty());
        // The user's back key, which the window gives to the focused panel.
        pwm.statusBarView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pwm.statusBarView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(pwm.notificationPanel.isFullyCollapsed());
        assertTrue(bluetooth.listeners.isEmpty());
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.A2DP));
    }

    @Test
    public void mobileDataShowsItsTypeNextToTheSignal() {
        context.getSystemService(WifiManager.class).setWifiEnabled(false);
        MAccessibilityService service = connect();
        PanelTestSupport.drag(service.panelWindowManager.statusBarView, 300, 5, 300, 1500);
        idle();
        shadowOf(context.getSystemService(TelephonyManager.class)).getListener()
                .onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        QSStatusIconsHolder icons = service.panelWindowManager.notificationPanel.qsContainer.getHeader().getIconsHolder();
        assertEquals("4G", icons.signalLabel.getText().toString());
        assertEquals(View.VISIBLE, icons.signalLabel.getVisibility());
    }

    @Test
    public void netSpeedIsCountedOnlyWhileTheShadeIsOpen() {
        prefs.edit().putBoolean("show_net_speed", true).commit();
        MAccessibilityService service = connect();
        View window = service.panelWindowManager.statusBarView;
        PanelTestSupport.drag(window, 300, 5, 300, 1500);
        QSStatusIconsHolder icons = service.panelWindowManager.notificationPanel.qsContainer.getHeader().getIconsHolder();
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowTrafficStats.setTotalRxBytes(2048);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 KB/s", icons.netSpeedText.getText().toString());

        NotificationPanel panel = service.panelWindowManager.notificationPanel;
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(panel.isFullyCollapsed());
        String closed = icons.netSpeedText.getText().toString();
        ShadowTrafficStats.setTotalRxBytes(8192);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(closed, icons.netSpeedText.getText().toString());

        PanelTestSupport.drag(window, 300, 5, 300, 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowTrafficStats.setTotalRxBytes(8192 + 3072);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3 KB/s", icons.netSpeedText.getText().toString());
    }

    private static final class RecordingHost implements NotificationHost {
        final List<String> calls;

        RecordingHost(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public void setNoMan(NLService1.Callback callback) {
        }

        @Override
        public void onNotificationPosted(StatusBarNotification sbn, NotificationListenerService.RankingMap ranking) {
            calls.add("posted " + sbn.getKey());
        }

        @Override
        public void onNotificationsPosted(StatusBarNotification[] sbs, NotificationListenerService.RankingMap ranking) {
        }

        @Override
        public void onRankingUpdate(NotificationListenerService.RankingMap ranking) {
            calls.add("ranking");
        }

        @Override
        public void removeNotificationByKey(String key, NotificationListenerService.RankingMap ranking) {
        }

        @Override
        public void refreshEntryByKey(String key, NotificationListenerService.RankingMap ranking) {
            calls.add("removed " + key);
        }
    }
}
