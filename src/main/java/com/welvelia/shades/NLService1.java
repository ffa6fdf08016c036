package com.welvelia.shades;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welvelia.ons.util.events.EventBus;

import app.settings.ServiceHolder;

/**
 * Forwards notification events to the panel window (the host that PanelWindowManager attaches
 * through serviceHolder); events are dropped until a host is attached.
 */
public class NLService1 extends NotificationListenerService {
    /**
     * Set while the listener is connected, so the panel window can find it.
     */
    public static ServiceHolder serviceHolder;
    public NotificationHost host;
    public final ServiceCallback noMan = new ServiceCallback(this);

    @Override
    public void onListenerConnected() {
        // A reconnect keeps the attached host; only a first connect asks the running accessibility
        // service (channel 0) to attach its panel window.
        boolean first = serviceHolder == null || serviceHolder.service != this;
        serviceHolder = new ServiceHolder(this);
        if (first) {
            EventBus.getInstance().post(0);
        }
    }

    @Override
    public void onListenerDisconnected() {
        // Drops the host so callbacks arriving after disconnect are ignored.
        if (host != null) {
            host.setNoMan(null);
        }
        host = null;
        if (serviceHolder != null && serviceHolder.service == this) {
            serviceHolder = null;
        }
    }

    /**
     * Returns true for the notifications the panel never shows: the system's notifications about
     * this app itself and the MIUI system packages.
     */
    public boolean processNotification(StatusBarNotification n) {
        CharSequence title = n.getNotification().extras.getCharSequence(
                Notification.EXTRA_TITLE, "");
        String app = getString(R.string.app_name);
        return (n.getPackageName().equals("android")
                && title instanceof String
                && title.toString().contains(app)) || n.getPackageName().equals("com.xiaomi.joyose")
                || n.getPackageName().startsWith("com.miui");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification n, RankingMap b) {
        if (n == null)
            return;
        if (host != null && !processNotification(n)) {
            host.onNotificationPosted(n, b);
        }
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap b) {
        if (host != null)
            host.onRankingUpdate(b);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification n, RankingMap b) {
        if (n == null)
            return;
        if (host != null)
            host.refreshEntryByKey(n.getKey(), b);
    }

    public interface Callback {

        void cancelNotification(String key);

        void cancelAllNotifications();

        void snoozeNotification(String key, int minutes);

        void hideFromSystem(String key);
    }

    /**
     * The actions the panel sends back to the system. Each one swallows SecurityException, which
     * the listener calls throw once the listener is no longer connected.
     */
    public static final class ServiceCallback implements Callback {
        public final NLService1 service;

        public ServiceCallback(NLService1 service) {
            this.service = service;
        }

        @Override
        public void cancelNotification(String key) {
            try {
                service.cancelNotification(key);
            } catch (SecurityException e) {
            }
        }

        @Override
        public void cancelAllNotifications() {
            try {
                service.cancelAllNotifications();
            } catch (SecurityException e) {
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void snoozeNotification(String key, int minutes) {
            try {
                // The time argument is in minutes; 5 becomes 300000 ms.
                service.snoozeNotification(key, minutes * 1000L * 60);
            } catch (SecurityException e) {
            }
        }

        /**
         * Takes the system's copy out of the stock shade for the shortest snooze, so only the
         * panel's own heads-up shows.
         */
        @SuppressLint("NewApi")
        @Override
        public void hideFromSystem(String key) {
            try {
                service.snoozeNotification(key, 1L);
            } catch (SecurityException e) {
            }
        }
    }
}
