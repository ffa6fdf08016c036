package com.welvelia.shades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welvelia.ons.R;
import com.welvelia.shades.panel.StatusBarWindowView;
import com.welvelia.shades.stack.DismissibleStackView;
import com.welvelia.shades.stack.ExpandableNotificationRow;
import com.welvelia.shades.stack.NotificationInfo;
import com.welvelia.shades.stack.ScrimView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.shades.listeners.PanelWindowManager;

/**
 * N1-N5: notifications posted through the listener in the panel's shade.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TmpRenderStackTest {
    private static final String PKG = "com.example.chat";
    private Application context;
    private PanelWindowManager pwm;
    private StatusBarWindowView sbv;
    private NLService1 listener;
    private ShadowNotificationListenerService system;
    private int id;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        PackageInfo chat = new PackageInfo();
        chat.packageName = PKG;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = PKG;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(context.getPackageManager()).installPackage(chat);

        // The QS host and the tiles' shared controller of an earlier test outlive its services.
        com.welvelia.shades.panel.qs.QSHost.instance = null;
        core.Controllers.wifiController = null;
        listener = Robolectric.setupService(NLService1.class);
        listener.onListenerConnected();
        system = Shadow.extract(listener);
        ServiceController<MAccessibilityService> controller = Robolectric.buildService(MAccessibilityService.class);
        MAccessibilityService service = controller.get();
        // As on a device, the service gets a base context of its own, so the views it inflates
        // belong to it (Robolectric shares the application's).
        Context base = service.getBaseContext().createConfigurationContext(service.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service));
        ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", base);
        controller.create();
        service.onServiceConnected();
        idle();
        pwm = service.panelWindowManager;
        sbv = pwm.statusBarView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private StatusBarNotification post(String title, String text, int importance, Notification.Builder b) {
        return post(++id, title, text, importance, b);
    }

    private StatusBarNotification post(int id, String title, String text, int importance, Notification.Builder b) {
        b.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text)
                .setWhen(System.currentTimeMillis());
        StatusBarNotification sbn = new StatusBarNotification(PKG, PKG, id, null, 10123, 0, 0, b.build(),
                android.os.Process.myUserHandle(), SystemClock.elapsedRealtime() + id);
        system.addActiveNotification(sbn);
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        ranking.populate(sbn.getKey(), 0, true, 0, 0, importance, null, null,
                new NotificationChannel("c", "Chats", importance), null, null, true, 0, false, 0, false,
                null, null, false, false, false, null, 0, false, 0, false);
        listener.onNotificationPosted(sbn, new NotificationListenerService.RankingMap(
                new NotificationListenerService.Ranking[]{ranking}));
        idle();
        return sbn;
    }

    private StatusBarNotification post(String title, String text) {
        return post(title, text, NotificationManager.IMPORTANCE_DEFAULT, new Notification.Builder(context, "c"));
    }

    private List<ExpandableNotificationRow> rows() {
        List<ExpandableNotificationRow> rows = new ArrayList<>();
        DismissibleStackView stack = sbv.getStackScrollLayout();
        for (int i = 0; i < stack.getChildCount(); i++) {
            if (stack.getChildAt(i) instanceof ExpandableNotificationRow) {
                rows.add((ExpandableNotificationRow) stack.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean active(StatusBarNotification sbn) {
        for (StatusBarNotification n : listener.getActiveNotifications()) {
            if (n.getKey().equals(sbn.getKey())) return true;
        }
        return false;
    }

    private void open() {
        pwm.expandPanel();
        idle();
    }

    @Test
    public void render() throws Exception {
        post("Anna", "See you at six");
        post("Ben", "Running late, start without me please, I will be there at seven");
        open();
        View v = sbv;
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(bm));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/st/window.png")) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
