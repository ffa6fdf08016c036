package com.welvelia.shades.panel.qs.customize;

import com.welvelia.shades.PanelTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.panel.qs.QSContainer;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSPanel;
import com.welvelia.shades.panel.qs.QSTileView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.shades.listeners.PanelWindowManager;
import core.Controllers;
import settings.ActivityLauncher;

/**
 * The tile editor opened from the QS header menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TileEditorTest {
    private Application context;
    private QSContainer qs;
    private QSCustomizer editor;

    private ServiceController<MAccessibilityService> serviceController;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The panel and shared controllers of an earlier test are gone with its application.
        QSHost.instance = null;
        Controllers.wifiController = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(QSHost.TILES_KEY, "wifi,bt,dark,ringer").commit();
        PanelTestSupport.addHomeLauncher(context);
        // Another app's tile service.
        ResolveInfo tile = new ResolveInfo();
        tile.serviceInfo = new ServiceInfo();
        tile.serviceInfo.packageName = "com.example.notes";
        tile.serviceInfo.name = "com.example.notes.NoteTile";
        tile.serviceInfo.permission = "android.permission.BIND_QUICK_SETTINGS_TILE";
        tile.serviceInfo.icon = android.R.drawable.ic_menu_edit;
        tile.serviceInfo.nonLocalizedLabel = "Quick note";
        tile.serviceInfo.applicationInfo = new ApplicationInfo();
        tile.serviceInfo.applicationInfo.packageName = "com.example.notes";
        tile.serviceInfo.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.service.quicksettings.action.QS_TILE"), tile);
        shadowOf(context.getPackageManager()).addOrUpdateService(tile.serviceInfo);

        serviceController = PanelTestSupport.connectService();
        MAccessibilityService service = serviceController.get();
        idle();
        PanelWindowManager pwm = service.panelWindowManager;
        pwm.expandPanel();
        idle();
        qs = pwm.notificationPanel.qsContainer;
        editor = qs.getCustomizer();
    }

    @After
    public void tearDown() {
        serviceController.destroy();
        idle();
        QSHost.instance = null;
        Controllers.wifiController = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(ActivityLauncher.looper).idle();
            Thread.sleep(20);
            idle();
        }
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<String> editorSpecs() {
        List<String> specs = new ArrayList<>();
        for (CustomizeTileHost.TileInfo info : editor.adapter.tiles) {
            specs.add(info == null ? "|" : info.spec);
        }
        return specs;
    }

    private List<String> panelSpecs() {
        List<String> specs = new ArrayList<>();
        for (QSPanel.TileRecord record : qs.getQsPanel().records) {
            specs.add(record.tile.tileSpec);
        }
        return specs;
    }

    // A drag down from the quick row expands quick settings, whose header menu offers the editor.
    private void open() throws InterruptedException {
        Rect quick = new Rect();
        qs.getHeader().getQuickHeader().getChildAt(0).getGlobalVisibleRect(quick);
        PanelTestSupport.drag(qs.getRootView(), quick.centerX(), quick.centerY(), quick.centerX(), 1500);
        idle();
        PanelTestSupport.tap(qs.settingsHeader.getMenu());
        idle();
        PopupWindow popup = ReflectionHelpers.getField(qs.settingsHeader, "menuPopup");
        PanelTestSupport.tap(withText(popup.getContentView(), "Edit buttons"));
        settle();
    }

    private void close() {
        for (int i = 0; i < editor.toolbar.getChildCount(); i++) {
            if (editor.toolbar.getChildAt(i) instanceof ImageButton) editor.toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    @Test
    public void editorOpensMovesTilesAndThePanelShowsTheSavedOrder() throws Exception {
        assertEquals(Arrays.asList("wifi", "bt", "dark", "ringer"), panelSpecs());
        open();
        assertTrue(editor.isAnimatingOrCustomizing());
        assertEquals(View.VISIBLE, editor.getVisibility());
        List<String> specs = editorSpecs();
        assertEquals(Arrays.asList("wifi", "bt", "dark", "ringer", "|"), specs.subList(0, 5));
        assertTrue(specs.toString(), specs.contains("custom(com.example.notes/.NoteTile)"));

        // A tap on the third tile moves it to the top; the panel takes the new order.
        RecyclerView list = editor.recyclerView;
        PanelTestSupport.tap(list.findViewHolderForAdapterPosition(2).itemView);
        idle();
        assertEquals(Arrays.asList("dark", "wifi", "bt", "ringer"), panelSpecs());
        assertEquals("dark,wifi,bt,ringer", PreferenceManager.getDefaultSharedPreferences(context).getString(QSHost.TILES_KEY, null));

        // Dragging a tile below the divider takes it out of the panel once the editor closes.
        assertTrue(editor.adapter.move(3, 4));
        close();
        idle();
        assertFalse(editor.isAnimatingOrCustomizing());
        assertEquals(Arrays.asList("dark", "wifi", "bt"), panelSpecs());
    }

    @Test
    public void anotherAppsTileAddedInTheEditorShowsAndATapOpensTheStockTile() throws Exception {
        open();
        assertTrue(editor.adapter.move(editorSpecs().indexOf("custom(com.example.notes/.NoteTile)"), 4));
        close();
        QSTileView view = qs.getQsPanel().records.get(4).tileView;
        assertEquals("Quick note", view.label.getText().toString());
        assertNotNull(view.icon.getDrawable());

        // The stock quick settings, where the service looks for the tile of that label.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo stock = AccessibilityNodeInfo.obtain();
        stock.setText("Quick note");
        stock.setClickable(true);
        stock.setClassName("android.widget.Button");
        List<Integer> clicks = new ArrayList<>();
        shadowOf(stock).setOnPerformActionListener((action, args) -> clicks.add(action));
        shadowOf(root).addChild(stock);
        AccessibilityWindowInfo statusBar = AccessibilityWindowInfo.obtain();
        shadowOf(statusBar).setType(AccessibilityWindowInfo.TYPE_SYSTEM);
        shadowOf(statusBar).setBoundsInScreen(new Rect(0, 0, 1080, 200));
        shadowOf(statusBar).setRoot(root);
        shadowOf(serviceController.get()).setWindows(Collections.singletonList(statusBar));

        int[] at = new int[2];
        view.icon.getLocationInWindow(at);
        float x = at[0] + view.icon.getWidth() / 2f, y = at[1] + view.icon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), clicks);
    }

    @Test
    public void resetRestoresTheDefaultTiles() throws Exception {
        open();
        editor.toolbar.getMenu().performIdentifierAction(1, 0);
        close();
        idle();
        List<String> defaults = Arrays.asList(context.getString(2131952183).split(","));
        List<String> shown = panelSpecs();
        assertTrue(shown.contains("rotation"));
        List<String> inOrder = new ArrayList<>(defaults);
        inOrder.retainAll(shown);
        assertEquals(inOrder, shown);
    }
}
