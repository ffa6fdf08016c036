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
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.shades.listeners.PanelWindowManager;

/**
 * Notifications posted through the listener in the panel's shade, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationShadeTest {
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
        PanelTestSupport.addHomeLauncher(context);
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
        ServiceController<MAccessibilityService> controller = PanelTestSupport.connectService();
        MAccessibilityService service = controller.get();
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
        return post(PKG, id, title, text, importance, b);
    }

    private StatusBarNotification post(String pkg, int id, String title, String text, int importance, Notification.Builder b) {
        b.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text)
                .setWhen(System.currentTimeMillis());
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10123, 0, 0, b.build(),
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

    // A swipe down the status strip.
    private void open() {
        PanelTestSupport.drag(sbv, 300, 5, 300, 1500);
        idle();
    }

    @Test
    public void postedNotificationsShowWithTheirTextsNewestFirst() {
        // What the system already shows comes in when the panel attaches to the listener.
        system.addActiveNotification(new StatusBarNotification(PKG, PKG, 99, null, 10123, 0, 0,
                new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("Earlier").build(), android.os.Process.myUserHandle(), 1));
        listener.host = null;
        pwm.syncNotifications();
        idle();
        assertEquals("Earlier", text(rows().get(0), R.id.title));
        listener.onNotificationRemoved(listener.getActiveNotifications()[0], null);
        idle();
        post("Anna", "See you at six");
        post("Ben", "Running late");
        List<ExpandableNotificationRow> rows = rows();
        assertEquals(2, rows.size());
        assertEquals("Ben", text(rows.get(0), R.id.title));
        assertEquals("Running late", text(rows.get(0), R.id.text));
        assertEquals("Chat", text(rows.get(0), R.id.app_name));
        assertEquals("Anna", text(rows.get(1), R.id.title));
        assertFalse(text(rows.get(1), R.id.time).isEmpty());
        // An update changes the same row; the system's removal takes it away.
        ExpandableNotificationRow anna = rows.get(1);
        StatusBarNotification first = post(1, "Anna", "Make it seven", NotificationManager.IMPORTANCE_DEFAULT,
                new Notification.Builder(context, "c"));
        assertEquals(2, rows().size());
        assertEquals("Make it seven", text(anna, R.id.text));
        listener.onNotificationRemoved(first, null);
        idle();
        assertEquals(1, rows().size());
        assertEquals("Ben", text(rows().get(0), R.id.title));
    }

    @Test
    public void tapSendsContentIntentAndCancelsAutoCancel() throws Exception {
        Intent open = new Intent("com.example.OPEN_CHAT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StatusBarNotification sbn = post("Anna", "Hi", NotificationManager.IMPORTANCE_DEFAULT,
                new Notification.Builder(context, "c").setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, 1, open, PendingIntent.FLAG_IMMUTABLE)));
        open();
        // The row shows in the window below the quick row, and a finger there reaches it.
        ExpandableNotificationRow row = rows().get(0);
        View quickRow = sbv.panelView.qsContainer.getHeader().getQuickHeader();
        int[] rowAt = new int[2];
        int[] quickAt = new int[2];
        row.getLocationInWindow(rowAt);
        quickRow.getLocationInWindow(quickAt);
        assertTrue(quickRow.isShown());
        assertTrue(rowAt[1] >= quickAt[1] + quickRow.getHeight());
        // It lies below the header's buttons too, which would take its taps.
        Rect header = new Rect();
        sbv.panelView.qsContainer.getSettingsHeader().getGlobalVisibleRect(header);
        assertTrue(quickAt[1] >= header.bottom);
        assertTrue(rowAt[1] + row.getHeight() <= sbv.getHeight());
        PanelTestSupport.tap(row);
        Intent started = null;
        for (int i = 0; i < 50 && (started == null || active(sbn)); i++) {
            Thread.sleep(20);
            idle();
            if (started == null) started = shadowOf(context).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("com.example.OPEN_CHAT", started.getAction());
        assertFalse(active(sbn));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void swipeAndClearAllRemoveAndCancelInSystem() {
        StatusBarNotification music = post("Music", "Playing", NotificationManager.IMPORTANCE_DEFAULT,
                new Notification.Builder(context, "c").setOngoing(true));
        StatusBarNotification a = post("Anna", "Hi");
        StatusBarNotification b = post("Ben", "Yo");
        StatusBarNotification c = post("Cleo", "Hey");
        open();
        swipe(rows().get(0));
        assertFalse(active(c));
        assertEquals(3, rows().size());
        // An ongoing notification slides back and stays through clear all.
        swipe(rows().get(2));
        assertTrue(active(music));
        assertEquals(0f, rows().get(2).getTranslationX(), 0f);

        PanelTestSupport.tap(sbv.getStackScrollLayout().shelf.clearAll);
        idle();
        assertEquals(1, rows().size());
        assertEquals("Music", text(rows().get(0), R.id.title));
        assertFalse(active(a) || active(b));
    }

    private void swipe(ExpandableNotificationRow row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        PanelTestSupport.drag(sbv, 50, y, 800, y);
        idle();
    }

    @Test
    public void swipeUpOnARowOrAQuickTileClosesTheShadeOnceTheListIsAtItsEnd() {
        post("Anna", "Hi");
        post("Ben", "Yo");
        open();
        swipeUpFrom(rows().get(0));
        assertTrue(sbv.panelView.isFullyCollapsed());
        open();
        swipeUpFrom(sbv.panelView.qsContainer.getHeader().getQuickHeader().getChildAt(0));
        assertTrue(sbv.panelView.isFullyCollapsed());

        // A list longer than the window scrolls to its end first.
        for (int i = 0; i < 12; i++) post("More " + i, "Text");
        open();
        DismissibleStackView stack = sbv.getStackScrollLayout();
        assertTrue(stack.canScrollVertically(1));
        while (stack.canScrollVertically(1)) {
            int scrolled = stack.getScrollY();
            swipeUpFrom(stack);
            assertTrue(stack.getScrollY() > scrolled && sbv.panelView.isFullyExpanded());
        }
        swipeUpFrom(stack);
        assertTrue(sbv.panelView.isFullyCollapsed());
    }

    private void swipeUpFrom(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        PanelTestSupport.drag(sbv, shown.centerX(), shown.centerY(), shown.centerX(), shown.centerY() - 600);
        idle();
    }

    @Test
    public void headsUpShowsWhileCollapsedAndHidesAfterTimeout() {
        ViewGroup container = sbv.findViewById(R.id.heads_up_container);
        StatusBarNotification quiet = post("Anna", "Low", NotificationManager.IMPORTANCE_DEFAULT,
                new Notification.Builder(context, "c"));
        assertEquals(View.GONE, container.getVisibility());
        StatusBarNotification sbn = post("Ben", "Urgent", NotificationManager.IMPORTANCE_HIGH,
                new Notification.Builder(context, "c"));
        assertEquals(View.VISIBLE, container.getVisibility());
        ExpandableNotificationRow row = (ExpandableNotificationRow) container.getChildAt(0);
        assertEquals("Urgent", text(row, R.id.text));
        assertTrue(sbv.getHeadsUpManager().isHeadsUp(sbn.getKey()));
        assertFalse(sbv.getHeadsUpManager().isHeadsUp(quiet.getKey()));
        assertEquals(pwm.expandedHeight, pwm.layoutParams.height);

        // An expanded heads-up that is tapped stays 4.7 s from the tap, past its 5 s timeout.
        row.findViewById(R.id.expand_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, container.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(2, rows().size());
        assertEquals(pwm.fullScreen ? pwm.halfHeight : pwm.panelHeight, pwm.layoutParams.height);

        // With heads-up off nothing peeks.
        sbv.setUseHeadsUp(false);
        post("Cleo", "Also urgent", NotificationManager.IMPORTANCE_HIGH, new Notification.Builder(context, "c"));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void openingAnAppTakesOnlyItsOwnHeadsUpsAway() {
        post("Anna", "Urgent", NotificationManager.IMPORTANCE_HIGH,
                new Notification.Builder(context, "c"));
        post(PKG + "s", ++id, "Ben", "Also urgent", NotificationManager.IMPORTANCE_HIGH,
                new Notification.Builder(context, "c"));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(PKG);
        event.setClassName(PKG + ".ChatActivity");
        ((MAccessibilityService) sbv.getContext()).onAccessibilityEvent(event);
        idle();
        // In the shade, once the heads-up is over, only the other app's notification is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        open();
        assertEquals(1, rows().size());
        assertEquals("Also urgent", text(rows().get(0), R.id.text));
    }

    @Test
    public void firstHeadsUpShowsOnlyItsCardAndAFingerOnChevronOrReplyKeepsIt() {
        ViewGroup container = sbv.findViewById(R.id.heads_up_container);
        post("Anna", "Call me now", NotificationManager.IMPORTANCE_HIGH, new Notification.Builder(context, "c")
                .addAction(new Notification.Action.Builder(null, "Reply", PendingIntent.getBroadcast(context, 2,
                        new Intent("com.example.REPLY"), PendingIntent.FLAG_MUTABLE))
                        .addRemoteInput(new RemoteInput.Builder("reply").build()).build()));
        ExpandableNotificationRow row = (ExpandableNotificationRow) container.getChildAt(0);
        assertEquals("Call me now", text(row, R.id.text));
        assertEquals(pwm.expandedHeight, pwm.layoutParams.height);
        // The never opened shade (QS, media, the list) stays out of sight behind the card.
        assertEquals(0f, sbv.findViewById(R.id.notification_container_parent).getAlpha(), 0f);

        tap(row.findViewById(R.id.expand_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(row.isExpanded());
        tap(((ViewGroup) row.findViewById(R.id.actions)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(row, container.getChildAt(0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.remote_input).getVisibility());
    }

    // A finger tap at the view's place in the panel window.
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        sbv.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sbv.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void longPressShowsGutsExpandAndInlineReply() throws Exception {
        RemoteInput input = new RemoteInput.Builder("reply").setLabel("Reply").build();
        Intent replyIntent = new Intent("com.example.REPLY");
        Notification.Action reply = new Notification.Action.Builder(null, "Reply",
                PendingIntent.getBroadcast(context, 2, replyIntent, PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(input).build();
        post("Anna", "Dinner?", NotificationManager.IMPORTANCE_DEFAULT,
                new Notification.Builder(context, "c").addAction(reply)
                        .setStyle(new Notification.BigTextStyle().bigText("Dinner at eight, the usual place?")));
        open();
        ExpandableNotificationRow row = rows().get(0);

        // The first row opens expanded (auto_expand_notifs "first"); the button collapses and expands it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.big_text).getVisibility());
        PanelTestSupport.tap(row.findViewById(R.id.expand_button));
        assertEquals(View.GONE, row.findViewById(R.id.big_text).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.actions).getVisibility());
        PanelTestSupport.tap(row.findViewById(R.id.expand_button));
        assertEquals("Dinner at eight, the usual place?", text(row, R.id.big_text));
        ViewGroup actions = row.findViewById(R.id.actions);
        PanelTestSupport.tap(actions.getChildAt(0));
        ((TextView) row.findViewById(R.id.remote_input_text)).setText("Yes");
        PanelTestSupport.tap(row.findViewById(R.id.remote_input_send));
        idle();
        Intent sent = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("com.example.REPLY", sent.getAction());
        assertEquals("Yes", RemoteInput.getResultsFromIntent(sent).getCharSequence("reply").toString());

        PanelTestSupport.longPress(row);
        idle();
        assertTrue(row.areGutsExposed());
        assertTrue(row.getGuts().gutsContent instanceof NotificationInfo);
        PanelTestSupport.tap(row.getGuts().findViewById(R.id.info_settings));
        idle();
        Intent settings = shadowOf(context).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(PKG, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Snooze from the guts goes to the system for the chosen time.
        List<String> snoozed = new ArrayList<>();
        sbv.setNoMan(new NLService1.Callback() {
            public void cancelNotification(String key) {
            }

            public void cancelAllNotifications() {
            }

            public void snoozeNotification(String key, int minutes) {
                snoozed.add(key + " " + minutes);
            }

            public void hideFromSystem(String key) {
            }
        });
        // Opening the settings closed the shade.
        open();
        PanelTestSupport.longPress(row);
        idle();
        PanelTestSupport.tap(row.getGuts().findViewById(R.id.info_snooze));
        idle();
        PanelTestSupport.tap(row.getGuts().findViewById(R.id.snooze_60));
        idle();
        assertEquals(row.getEntry().key + " 60", String.join(",", snoozed));
        assertFalse(row.areGutsExposed());
    }

    @Test
    public void scrimFollowsExpansionAndPublicModeHidesContent() {
        post("Anna", "Secret plan");
        ScrimView scrim = sbv.findViewById(R.id.scrim_behind);
        assertEquals(0, scrim.scrimColor >>> 24);
        open();
        scrim.getViewTreeObserver().dispatchOnPreDraw();
        idle();
        assertTrue((scrim.scrimColor >>> 24) > 0);
        assertSame(sbv.panelView.getScrimController().scrimView, scrim);

        sbv.setUsersAllowsPrivateNotificationsInPublic(false);
        sbv.setLockscreenPublicMode(true);
        ExpandableNotificationRow row = rows().get(0);
        assertEquals(context.getString(R.string.notification_hidden_text), text(row, R.id.text));
        sbv.setLockscreenPublicMode(false);
        assertEquals("Secret plan", text(row, R.id.text));
        assertNull(row.getGuts());
    }

    @Test
    public void groupChildrenGoUnderTheirSummary() {
        post("Anna", "One", NotificationManager.IMPORTANCE_DEFAULT, new Notification.Builder(context, "c").setGroup("g"));
        post("Chat", "2 messages", NotificationManager.IMPORTANCE_DEFAULT,
                new Notification.Builder(context, "c").setGroup("g").setGroupSummary(true));
        // A summary with one child stays hidden; the child shows on its own.
        assertEquals(2, rows().size());
        assertEquals(View.GONE, rows().get(0).getVisibility());
        post("Ben", "Two", NotificationManager.IMPORTANCE_DEFAULT, new Notification.Builder(context, "c").setGroup("g"));
        List<ExpandableNotificationRow> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("Chat", text(rows.get(0), R.id.title));
        assertEquals(View.VISIBLE, rows.get(0).getVisibility());
        assertEquals(2, rows.get(0).getNotificationChildren().size());
        assertEquals("Ben", text(rows.get(0).getNotificationChildren().get(0), R.id.title));
    }
}
