/*
 * Runnable that builds a MediaData from values captured at construction and publishes it for one
 * key. run takes the package name from the status bar notification and the click intent from the
 * notification, then builds the record. It replaces the manager's entry only if the key is still
 * present, so a key removed before the task runs stays removed. Each registered listener then gets
 * onMediaDataLoaded with the key, the stored packageName as the old-key argument, and the new
 * data.
 */
package com.welvelia.shades.media;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MediaDataPublishTask implements Runnable {

    public final MediaDataManager manager;
    public final String key;
    public final String packageName;
    public final int uid;
    public final String appName;
    public final Drawable icon;
    public final CharSequence title;
    public final CharSequence artist;
    public final Icon artwork;
    public final List actions;
    public final List compactActions;
    public final StatusBarNotification statusBarNotification;
    public final Notification notification;
    public final Runnable clickAction;

    public MediaDataPublishTask(
            MediaDataManager owner,
            String key,
            String packageName,
            int uid,
            String appName,
            Drawable icon,
            CharSequence title,
            CharSequence artist,
            Icon artwork,
            ArrayList actions,

            ArrayList compactActions,
            StatusBarNotification statusBarNotification,
            Notification notification,
            Runnable clickAction) {

            this.manager = owner;
            this.key = key;
            this.packageName = packageName;
            this.uid = uid;
            this.appName = appName;
            this.icon = icon;
            this.title = title;
            this.artist = artist;
            this.artwork = artwork;
            this.actions = actions;
            this.compactActions = compactActions;
            this.statusBarNotification = statusBarNotification;
            this.notification = notification;
            this.clickAction = clickAction;
    }

    @Override
    public final void run() {
        String sbnPackage = this.statusBarNotification.getPackageName();
        PendingIntent clickIntent = this.notification.contentIntent;
        int uidValue = this.uid;
        String appNameValue = this.appName;
        Drawable iconValue = this.icon;
        CharSequence titleValue = this.title;
        CharSequence artistValue = this.artist;
        Icon artworkValue = this.artwork;
        List actionsValue = this.actions;
        List compactValue = this.compactActions;
        Runnable clickValue = this.clickAction;
        String localKey;
        String keyCopy = localKey = this.key;
        // The leading true and the trailing 0x8000 are the same for every record this task builds.
        // The package field comes from the notification, not from the packageName field.
        MediaData data = new MediaData(true, uidValue, appNameValue, iconValue, titleValue, artistValue,
                artworkValue, actionsValue, compactValue, sbnPackage, clickIntent, clickValue, keyCopy, 0x8000);

        MediaDataManager owner = this.manager;
        AbstractMap entries = owner.mediaDataByKey;
        // Only entries that are still tracked get updated and announced
        if (entries.containsKey(localKey)) {
            entries.put(localKey, data);
            // Listeners are called in the order of manager.listeners; AudioRouteTracker, for
            // example, adds the key to its subscriptions during this call.
            Iterator iterator = owner.listeners.iterator();
            while (iterator.hasNext()) {
                ((MediaDataManager.MediaDataListener) iterator.next()).onMediaDataLoaded(localKey, packageName, data);
            }
        }
    }
}
