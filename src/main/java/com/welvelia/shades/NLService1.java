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

    private NotificationActions notificationActions = new NotificationActions() {
        @Override
        public void cancel(final String key) {
            // Each action swallows SecurityException, which the listener calls throw once the
            // listener is no longer connected.
            try {
                cancelNotification(key);
            } catch (SecurityException e) {
            }

        }

        @Override
        public void dismiss(final String key) {
            cancel(key);
        }

        @Override
        public void cancelAll() {
            try {
                cancelAllNotifications();
            } catch (SecurityException e) {
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void snooze(final String key, int time) {
            try {
                // The time argument is in minutes; 5 becomes 300000 ms.
                snoozeNotification(key, time * 1000 * 60);
            } catch (SecurityException e) {
            }
        }
    };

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

    public interface NotificationActions {

        void cancel(String key);

        void dismiss(final String key);

        void cancelAll();

        void snooze(String key, int time);
    }

    /**
     * The actions the panel sends back to the system, through the listener's NotificationActions.
     */
    public static final class ServiceCallback implements Callback {
        public final NLService1 service;

        public ServiceCallback(NLService1 service) {
            this.service = service;
        }

        @Override
        public void cancelNotification(String key) {
            service.notificationActions.cancel(key);
        }

        @Override
        public void cancelAllNotifications() {
            service.notificationActions.cancelAll();
        }

        @Override
        public void snoozeNotification(String key, int minutes) {
            service.notificationActions.snooze(key, minutes);
        }

        /**
         * The panel takes the notification over (its own heads-up shows): the system's copy is
         * dismissed.
         */
        @Override
        public void hideFromSystem(String key) {
            service.notificationActions.dismiss(key);
        }
    }
}
