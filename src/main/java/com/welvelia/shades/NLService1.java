package com.welvelia.ons;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welvelia.ons.util.events.EventBus;
import com.welvelia.ons.util.events.EventListener;

/**
 * Forwards notification events to whichever NotificationHandler arrives over the EventBus; events
 * are dropped until one does.
 */
public class NLService1 extends NotificationListenerService {
    private EventListener listener;
    private NotificationHandler notificationHandler;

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

        // A reconnect replaces the old listener on channel 2; only a first connect posts event 0.
        if (listener != null){
            listener = null;
            EventBus.getInstance().unregister(2);
        }
        else
            EventBus.getInstance().post(0);

        listener = e -> {
            // An event of type 1 unbinds the service; any other event must carry a
            // NotificationHandler as its data.
            if (e.getType() == 1) {
                requestUnbind();
                return;
            }
            notificationHandler = (NotificationHandler) e.getData();
            syncNotifications();
        };

        EventBus.getInstance().register(2, listener);
    }

    @Override
    public void onListenerDisconnected() {
        // Drops the handler so callbacks arriving after disconnect are ignored.
        EventBus.getInstance().unregister(2);

        listener = null;
        notificationHandler = null;
        System.gc();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification n, RankingMap b) {
        if (n == null)
            return;
        if (notificationHandler != null) {
            CharSequence title = n.getNotification().extras.getCharSequence(
                    Notification.EXTRA_TITLE, "");

            // skip the system's notifications about One Shade itself and MIUI system packages
            if (!(n.getPackageName().equals("android")
                    && title instanceof String
                    && title.toString().contains("One Shade")) && !n.getPackageName().equals("com.xiaomi.joyose") &&
                    !n.getPackageName().startsWith("com.miui")) {
                    notificationHandler.onPosted(n, b);
            }
        }
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap b) {
        if (notificationHandler != null)
            notificationHandler.onRankingUpdate(b);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification n, RankingMap b) {
        if (n == null)
            return;
        if (notificationHandler != null)
            notificationHandler.onRemoved(n.getKey(), b);
    }

    private void syncNotifications() {
        if (notificationHandler == null)
            return;

        // The handler gets the actions object even when disabled, so it can still cancel or
        // snooze.
        notificationHandler.setNoMan(notificationActions);
        if (notificationHandler.isDisabled())
            return;
        try {
            // getActiveNotifications can fail while the listener is not yet bound; the initial
            // load is then skipped.
            notificationHandler.loadInitial(getActiveNotifications(), getCurrentRanking());
        } catch (Exception ignored) {}
    }

    public interface NotificationActions {

        void cancel(String key);

        void dismiss(final String key);

        void cancelAll();

        void snooze(String key, int time);
    }
}
