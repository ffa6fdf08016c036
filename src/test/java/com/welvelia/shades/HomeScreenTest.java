package com.welvelia.shades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.welvelia.shades.activities.ColorsActivity;
import com.welvelia.shades.activities.LayoutActivity;
import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.activities.SettingsActivity;
import com.welvelia.shades.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import rating.RatingFlow;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String service = app.getPackageName() + "/" + MAccessibilityService.class.getName();

    private ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, intent.setClassName(app, info.activityInfo.name)).setup().visible();
    }

    private void grantServices(boolean a11y, boolean listener) {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(
                new ComponentName(app, NLService1.class), listener);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services", a11y ? service : "");
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    // The drawer moves only while it is drawn; this stands in for the frames.
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    // The next started activity other than the system's permission request.
    private Intent nextScreen() {
        Intent intent;
        do {
            intent = nextStarted();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    @Test
    public void launcherOpensHomeScreenBehindTheCheck() {
        MainActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        assertEquals(app.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(activity.findViewById(R.id.motto).isShown());
        assertTrue(activity.findViewById(R.id.switch_on_off) instanceof CompoundButton);
        assertTrue(activity.findViewById(R.id.header).isShown());
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.gifts_layout)).getChildCount());
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.menu_contact));
        assertNotNull(menu.findItem(R.id.menu_check_update));
        assertNotNull(menu.findItem(R.id.menu_tutorial));
        // The signature check answers false here, so the first start seeds nothing.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.contains("panel_color"));
        assertTrue(prefs.getBoolean("firstStart", true));
        // Missing access opens the permission screen at start.
        assertEquals(PermissionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pinnedIdsResolveToTheirNames() throws Exception {
        Resources res = app.getResources();
        NodeList publics = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/public.xml")).getElementsByTagName("public");
        assertTrue(publics.getLength() > 0);
        for (int i = 0; i < publics.getLength(); i++) {
            Element e = (Element) publics.item(i);
            int id = Integer.decode(e.getAttribute("id"));
            assertEquals(e.getAttribute("name"), res.getResourceEntryName(id));
            assertEquals(e.getAttribute("type"), res.getResourceTypeName(id));
        }
    }

    @Test
    public void switchOnWithAccessWritesTheServiceElseOpensPermissions() {
        grantServices(false, true);
        MainActivity activity = launch().get();
        nextStarted();
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        activity.findViewById(R.id.switch_on_off).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(service, Settings.Secure.getString(app.getContentResolver(), "enabled_accessibility_services"));
        assertEquals("On", ((TextView) activity.findViewById(R.id.main_switch_text)).getText().toString());
        // Turning on shows the MIUI notice on MIUI.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.miui_11_text), message.getText().toString());
        ShadowSystemProperties.reset();

        // Without notification access the header opens the permission screen.
        grantServices(false, false);
        activity = launch().get();
        nextStarted();
        activity.findViewById(R.id.header).performClick();
        assertEquals(PermissionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void switchOnWithoutSecureSettingsOpensAccessibilitySettings() {
        grantServices(false, true);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> requested = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        requested.remove(Manifest.permission.WRITE_SECURE_SETTINGS);
        info.requestedPermissions = requested.toArray(new String[0]);
        info.requestedPermissionsFlags = Arrays.copyOf(info.requestedPermissionsFlags, requested.size());
        MainActivity activity = launch().get();
        nextStarted();
        activity.findViewById(R.id.switch_on_off).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void switchOffAsksTheRunningServiceToStop() {
        grantServices(true, true);
        MAccessibilityService.connected = true;
        try {
            MainActivity activity = launch().get();
            activity.findViewById(R.id.switch_on_off).performClick();
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(MAccessibilityService.class.getName(), intent.getComponent().getClassName());
            assertEquals(MAccessibilityService.MESSAGE_DISABLE, intent.getIntExtra(MAccessibilityService.EXTRA_MESSAGE, -1));
            assertEquals("Off", ((TextView) activity.findViewById(R.id.main_switch_text)).getText().toString());
        } finally {
            MAccessibilityService.connected = false;
        }
    }

    @Test
    public void headerLongPressOpensPermissionsToDisable() {
        grantServices(true, true);
        MainActivity activity = launch().get();
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_on_off)).isChecked());
        activity.findViewById(R.id.header).performLongClick();
        Intent intent = nextStarted();
        assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("disable", false));
    }

    @Test
    public void eachCardOpensItsScreenAndIsDisabledUntilReturn() {
        grantServices(true, true);
        ActivityController<MainActivity> controller = launch();
        ViewGroup cards = controller.get().findViewById(R.id.gifts_layout);
        Class<?>[] screens = {LayoutActivity.class, ColorsActivity.class, SettingsActivity.class,
                SettingsActivity.class, SettingsActivity.class, SettingsActivity.class};
        for (int i = 0; i < 6; i++) {
            View card = cards.getChildAt(i);
            card.performClick();
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("cardNumber", -1));
            assertFalse(card.isEnabled());
        }
        controller.pause().resume();
        assertTrue(cards.getChildAt(3).isEnabled());
    }

    @Test
    public void overrideHintEveryThirdStart() {
        grantServices(true, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("showOverrideSystemCounter", 1).apply();
        launch();
        assertEquals(2, prefs.getInt("showOverrideSystemCounter", 0));
        prefs.edit().putInt("showOverrideSystemCounter", 3).apply();
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextScreen();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("cardNumber", -1));
        assertEquals("override_stock", intent.getStringExtra("scrollTo"));
        assertEquals(-1, prefs.getInt("showOverrideSystemCounter", 0));
    }

    @Test
    public void menuRateAndUpdateItemsAndBackExits() {
        grantServices(true, true);
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_contact);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("rate_dialog") instanceof RatingFlow.RateDialog);
        assertTrue(activity.findViewById(R.id.toolbar) != null);
        shadowOf(activity).clickMenuItem(R.id.menu_check_update);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationPermissionAskedOnceAccessIsGranted() {
        MainActivity activity = launch().get();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        grantServices(true, true);
        activity.onActivityResult(11223344, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void drawerSupportGiftsAndStartNowSnackbar() {
        grantServices(true, true);
        MainActivity activity = launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer)));
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.drawer)));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.drawer_support).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextScreen().getAction());

        assertTrue(activity.pulseLayout.isPulsing);
        activity.findViewById(R.id.drawer_gifts).performClick();
        assertFalse(activity.pulseLayout.isPulsing);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("seenGiftsSection", false));

        shadowOf(activity).clickMenuItem(R.id.menu_tutorial);
        assertEquals(TutorialActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void tutorialItemWhileOffOffersStartNow() {
        MainActivity activity = launch().get();
        nextStarted();
        shadowOf(activity).clickMenuItem(R.id.menu_tutorial);
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.app_not_running), text.getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(PermissionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
