package com.welvelia.shades.stack;

import android.app.PendingIntent;
import android.view.View;

/**
 * Connects each row to the window: clicks on its pending intents, touches, expansion and
 * dismissal.
 */
public class NotificationBinder {
    public interface Callback {
        void onRowDismissed(NotificationEntry entry, boolean byDismissAll);

        void onRowTouched(ExpandableNotificationRow row);

        void sendPendingIntent(View view, PendingIntent pendingIntent);

        void setupExpandedRow(ExpandableNotificationRow row, View view);

        void onHeadsUpPanelReady(ExpandableNotificationRow row);

        boolean hasActiveNotifications();
    }

    public Callback callback;
    public EntryCallbacks.Removal removal;
    public EntryCallbacks.Dismiss dismiss;

    public void setUp(Callback callback, EntryCallbacks.Removal removal, EntryCallbacks.Dismiss dismiss) {
        this.callback = callback;
        this.removal = removal;
        this.dismiss = dismiss;
    }

    public void bindRow(ExpandableNotificationRow row) {
        row.binder = this;
        row.setOnTouchListener((v, ev) -> {
            callback.onRowTouched(row);
            return false;
        });
    }

    public void sendPendingIntent(View view, PendingIntent pendingIntent) {
        callback.sendPendingIntent(view, pendingIntent);
    }

    /**
     * A dismissed heads-up leaves the heads-up list first.
     */
    public void onRowDismissed(ExpandableNotificationRow row, boolean byDismissAll) {
        NotificationEntry entry = row.getEntry();
        if (row.headsUpManager != null && row.headsUpManager.isHeadsUp(entry.key)) {
            removal.onHeadsUpChanged(entry, false);
        }
        dismiss.onDismissed(entry);
        callback.onRowDismissed(entry, byDismissAll);
    }
}
