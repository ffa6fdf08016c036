package com.welvelia.shades.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.util.Log;

/**
 * The click of a media-style action button: sends the action's intent.
 */
public final class ActionIntentRunnable implements Runnable {
    public final Notification.Action action;

    public ActionIntentRunnable(Notification.Action action) {
        this.action = action;
    }

    @Override
    public void run() {
        try {
            action.actionIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.d("MediaDataManager", "Intent canceled", e);
        }
    }
}
