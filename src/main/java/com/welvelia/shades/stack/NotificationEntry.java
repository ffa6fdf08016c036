package com.welvelia.shades.stack;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.service.notification.NotificationListenerService;

/**
 * One notification in the shade: its record, ranking values and row.
 */
public class NotificationEntry {
    public final String key;
    public NotificationRecord notification;
    public ExpandableNotificationRow row;
    public int importance = NotificationManager.IMPORTANCE_DEFAULT;
    public int rank;
    public boolean lowPriority;
    public int suppressedVisualEffects;
    public int targetSdk;
    public boolean autoRedacted;
    /**
     * The channel the notification was posted on; it decides the sound of a heads-up repost.
     */
    public NotificationChannel alertData;
    public long lastActionTime = -1;
    public CharSequence appName;
    public Drawable appIcon;
    public RowInflaterTask inflateTask;

    public NotificationEntry(NotificationRecord sbn) {
        this.key = sbn.getKey();
        this.notification = sbn;
    }

    /**
     * Loads the app's label and icon.
     */
    public void initialize(Context context, NotificationRecord sbn) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(sbn.getPackageName(), 0);
            appName = pm.getApplicationLabel(info);
            appIcon = pm.getApplicationIcon(info);
        } catch (PackageManager.NameNotFoundException e) {
            appName = sbn.getPackageName();
        }
        CharSequence header = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_SUBSTITUTE_APP_NAME);
        if (header != null) appName = header;
    }

    public void populateFromRanking(NotificationListenerService.Ranking ranking) {
        importance = ranking.getImportance();
        rank = ranking.getRank();
        suppressedVisualEffects = ranking.getSuppressedVisualEffects();
        if (ranking.getChannel() != null) alertData = ranking.getChannel();
        lowPriority = importance < NotificationManager.IMPORTANCE_DEFAULT;
    }

    public void setRow(ExpandableNotificationRow row) {
        this.row = row;
    }

    public ExpandableNotificationRow getRow() {
        return row;
    }

    public boolean hasRow() {
        return row != null;
    }

    public boolean isPeekSuppressed() {
        return (suppressedVisualEffects & NotificationManager.Policy.SUPPRESSED_EFFECT_PEEK) != 0;
    }

    public void abortTask() {
        if (inflateTask != null) {
            inflateTask.abort();
            inflateTask = null;
        }
    }

    public void updateFrom(NotificationRecord sbn) {
        notification = sbn;
    }

    /**
     * Clears the per-post state before the row is bound again.
     */
    public void reset() {
        lastActionTime = -1;
        if (row != null) row.reset();
    }

    public boolean showsCustomContent() {
        Notification n = notification.getNotification();
        return n.contentView != null || n.bigContentView != null;
    }

    public boolean isMediaNotification() {
        return notification.getNotification().isMediaNotification();
    }

    /**
     * Foreground-service and system notifications can't be turned off from the guts.
     */
    public boolean isNonBlockable() {
        return (notification.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0
                || "android".equals(notification.getPackageName());
    }
}
