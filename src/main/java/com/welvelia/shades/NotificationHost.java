package com.welvelia.shades;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The view that shows the listener's notifications (the panel window's StatusBarWindowView).
 */
public interface NotificationHost {
    void setNoMan(NLService1.Callback callback);

    void onNotificationPosted(StatusBarNotification sbn, NotificationListenerService.RankingMap ranking);

    void onNotificationsPosted(StatusBarNotification[] sbs, NotificationListenerService.RankingMap ranking);

    void onRankingUpdate(NotificationListenerService.RankingMap ranking);

    void removeNotificationByKey(String key, NotificationListenerService.RankingMap ranking);

    /**
     * A removal reported by the system; keys the panel took over itself are left alone.
     */
    void refreshEntryByKey(String key, NotificationListenerService.RankingMap ranking);
}
