package com.welvelia.shades.media;

import com.welvelia.shades.PanelTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.NLService1;
import com.welvelia.shades.panel.qs.QSHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.shades.listeners.PanelWindowManager;
import core.Controllers;
import settings.ActivityLauncher;

/**
 * A media notification with a session shows a player in the QS carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private static final String PKG = "com.example.music";
    private Application context;
    private PanelWindowManager pwm;
    private NLService1 listener;
    private ShadowNotificationListenerService system;
    private MediaCarouselController carousel;

    private ServiceController<MAccessibilityService> serviceController;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The panel colour the home screen writes on the first start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("qs_media_player", true)
                .putInt("panel_color", 0xfff5f5f5).commit();
        PanelTestSupport.addHomeLauncher(context);
        PackageInfo music = new PackageInfo();
        music.packageName = PKG;
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = PKG;
        music.applicationInfo.nonLocalizedLabel = "Music";
        shadowOf(context.getPackageManager()).installPackage(music);
        ActivityLauncher.controllerCache.controllersByPackage.clear();
        // The panel and shared controllers of an earlier test are gone with its application.
        QSHost.instance = null;
        Controllers.wifiController = null;

        listener = Robolectric.setupService(NLService1.class);
        listener.onListenerConnected();
        system = Shadow.extract(listener);
        serviceController = PanelTestSupport.connectService();
        MAccessibilityService service = serviceController.get();
        idle();
        pwm = service.panelWindowManager;
        carousel = pwm.notificationPanel.mediaCarousel;
    }

    @After
    public void tearDown() {
        serviceController.destroy();
        idle();
        QSHost.instance = null;
        Controllers.wifiController = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Lets the background loaders run and the main thread take their results.
     */
    private void settle(int players) throws InterruptedException {
        for (int i = 0; i < 100 && carousel.mediaContent.getChildCount() != players; i++) {
            shadowOf(ActivityLauncher.looper).idle();
            Thread.sleep(20);
            idle();
        }
        Thread.sleep(50);
        idle();
    }

    /**
     * The session's controller as the system's active-session list gives it, playing a song.
     */
    private MediaSession session(String title, int state) {
        MediaSession session = new MediaSession(context, "player");
        MediaController controller = new MediaController(context, session.getSessionToken());
        shadowOf(controller).setPackageName(PKG);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Band")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200000)
                .putBitmap(MediaMetadata.METADATA_KEY_ART, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)).build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(state, 30000, 1f).setActions(PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_PAUSE).build());
        ActivityLauncher.controllerCache.controllersByPackage.put(PKG, controller);
        return session;
    }

    private StatusBarNotification post(int id, MediaSession session, String action) {
        PendingIntent pause = PendingIntent.getBroadcast(context, id, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = new Notification.Builder(context, "c")
                .setSmallIcon(android.R.drawable.ic_media_play).setContentTitle("Fallback title")
                .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()).setShowActionsInCompactView(0))
                .addAction(new Notification.Action.Builder(Icon.createWithResource(context, android.R.drawable.ic_media_pause), "Pause", pause).build());
        StatusBarNotification sbn = new StatusBarNotification(PKG, PKG, id, null, 10123, 0, 0, b.build(),
                android.os.Process.myUserHandle(), SystemClock.elapsedRealtime());
        system.addActiveNotification(sbn);
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        ranking.populate(sbn.getKey(), 0, true, 0, 0, NotificationManager.IMPORTANCE_LOW, null, null,
                new NotificationChannel("c", "Playback", NotificationManager.IMPORTANCE_LOW), null, null, true, 0, false, 0, false,
                null, null, false, false, false, null, 0, false, 0, false);
        listener.onNotificationPosted(sbn, new NotificationListenerService.RankingMap(
                new NotificationListenerService.Ranking[]{ranking}));
        idle();
        return sbn;
    }

    @Test
    public void playingNotificationShowsPlayerWhoseButtonsWork() throws Exception {
        post(1, session("Blue Song", PlaybackState.STATE_PLAYING), "com.example.music.PAUSE");
        settle(1);
        assertEquals(1, carousel.mediaPlayers.size());
        MediaViewHolder holder = carousel.mediaPlayers.values().iterator().next().deviceManager;
        assertSame(pwm.notificationPanel.qsContainer, carousel.mediaFrame.getParent());
        assertEquals(View.VISIBLE, carousel.mediaFrame.getVisibility());
        assertSame(holder.player, carousel.mediaContent.getChildAt(0));
        assertEquals("Blue Song", holder.titleView.getText().toString());
        assertEquals("The Band", holder.artistView.getText().toString());
        assertEquals("Music", holder.appNameView.getText().toString());
        assertEquals(View.VISIBLE, holder.seamlessButton.getVisibility());
        assertEquals(View.VISIBLE, holder.action0.getVisibility());
        assertEquals(View.GONE, holder.action1.getVisibility());
        assertEquals(200000, holder.seekBar.getMax());
        for (int i = 0; i < 50 && holder.albumView.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, holder.albumView.getVisibility());
        assertTrue(holder.albumView.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("Pause", holder.action0.getContentDescription().toString());

        holder.action0.performClick();
        idle();
        Intent sent = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("com.example.music.PAUSE", sent.getAction());

        // The output chip opens the system's output switcher for this app.
        holder.seamlessButton.performClick();
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            idle();
            started = shadowOf(context).getNextStartedActivity();
        }
        assertEquals("com.android.settings.panel.action.MEDIA_OUTPUT", started.getAction());
        assertEquals(PKG, started.getStringExtra("com.android.settings.panel.extra.PACKAGE_NAME"));
    }

    @Test
    public void theOutputChipFollowsAHeadsetPluggedInAndOutAtOnce() throws Exception {
        post(1, session("Blue Song", PlaybackState.STATE_PLAYING), "com.example.music.PAUSE");
        settle(1);
        MediaViewHolder holder = carousel.mediaPlayers.values().iterator().next().deviceManager;
        assertEquals("Phone speaker", holder.seamlessText.getText().toString());
        // The route is read at most every 470 ms (of the wall clock); a change inside that time is
        // read once it is up.
        AudioManager audio = context.getSystemService(AudioManager.class);
        Thread.sleep(500);
        audio.setWiredHeadsetOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals("Wired headphones", holder.seamlessText.getText().toString());
        audio.setWiredHeadsetOn(false);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        idle();
        assertEquals("Phone speaker", holder.seamlessText.getText().toString());
    }

    @Test
    public void secondPlayerMakesPagesAndRemovalHidesTheCarousel() throws Exception {
        StatusBarNotification first = post(1, session("Blue Song", PlaybackState.STATE_PAUSED), "com.example.music.A");
        settle(1);
        StatusBarNotification second = post(2, session("Red Song", PlaybackState.STATE_PLAYING), "com.example.music.B");
        settle(2);
        assertEquals(2, carousel.mediaPlayers.size());
        // The playing one comes first.
        assertEquals("Red Song", carousel.mediaPlayers.get(second.getKey()).deviceManager.titleView.getText().toString());
        assertSame(carousel.mediaPlayers.get(second.getKey()).deviceManager.player, carousel.mediaContent.getChildAt(0));

        listener.onNotificationRemoved(first, null);
        listener.onNotificationRemoved(second, null);
        settle(0);
        assertTrue(carousel.mediaPlayers.isEmpty());
        assertEquals(View.GONE, carousel.mediaFrame.getVisibility());
    }

    @Test
    public void swipingAStoppedPlayerAwayCancelsItsNotification() throws Exception {
        StatusBarNotification sbn = post(1, session("Blue Song", PlaybackState.STATE_PAUSED), "com.example.music.A");
        settle(1);
        pwm.expandPanel();
        idle();
        MediaScrollView scroller = carousel.pageController.mediaScrollView;
        assertTrue(carousel.pageController.pageWidth > 0);
        float width = scroller.getWidth();
        // A drag across the title, most of a page to the start.
        float y = carousel.mediaPlayers.get(sbn.getKey()).deviceManager.titleView.getBottom() - 2;
        long t = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, width - 10 - width * 0.08f * i, y, 0));
        }
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, width * 0.2f - 10, y, 0));
        assertTrue(carousel.pageController.translationX < -width / 2);
        idle();
        assertEquals(0, listener.getActiveNotifications().length);
        // The system reports the cancel back, which removes the player.
        listener.onNotificationRemoved(sbn, null);
        settle(0);
        assertTrue(carousel.mediaPlayers.isEmpty());
    }

    @Test
    public void notificationWithoutSessionMakesNoPlayer() throws Exception {
        Notification n = new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("Song").setStyle(new Notification.MediaStyle()).build();
        StatusBarNotification sbn = new StatusBarNotification(PKG, PKG, 3, null, 10123, 0, 0, n,
                android.os.Process.myUserHandle(), SystemClock.elapsedRealtime());
        pwm.notificationPanel.mediaDataManager.onNotificationAdded(sbn.getKey(), sbn, null);
        settle(0);
        assertTrue(carousel.mediaPlayers.isEmpty());
        assertFalse(pwm.notificationPanel.mediaDataManager.mediaDataByKey.containsKey(sbn.getKey()));
    }
}
