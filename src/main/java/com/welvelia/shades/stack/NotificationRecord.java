package com.welvelia.shades.stack;

import android.app.Notification;
import android.content.Context;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

/**
 * The panel's copy of a posted notification.
 */
public class NotificationRecord {
    public final StatusBarNotification sbn;
    public final Context context;
    public boolean peeked;

    public NotificationRecord(Context context, StatusBarNotification sbn) {
        this.context = context;
        this.sbn = sbn;
    }

    public String getKey() {
        return sbn.getKey();
    }

    public String getPackageName() {
        return sbn.getPackageName();
    }

    public Notification getNotification() {
        return sbn.getNotification();
    }

    public boolean isClearable() {
        return sbn.isClearable();
    }

    public boolean isGroup() {
        return sbn.isGroup();
    }

    public String getGroupKey() {
        return sbn.getGroupKey();
    }

    public long getPostTime() {
        return sbn.getPostTime();
    }

    public int getUid() {
        return sbn.getUid();
    }

    public UserHandle getUser() {
        return sbn.getUser();
    }

    public Context getPackageContext(Context context) {
        return sbn.getPackageContext(context);
    }

    /**
     * Remembers that this post already alerted as a heads-up.
     */
    public void markPeeked() {
        peeked = true;
    }
}
