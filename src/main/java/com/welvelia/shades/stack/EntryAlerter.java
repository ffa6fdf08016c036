package com.welvelia.shades.stack;

import android.app.Notification;
import android.util.ArrayMap;

import com.welvelia.shades.panel.PanelCallbacks;
import com.welvelia.shades.panel.StatusBarWindowView;

/**
 * Alerts for updates: an entry updated with a heads-up request peeks again, unless it asks to
 * alert only once. Entries still inflating are tracked until they land or go.
 */
public class EntryAlerter implements PanelCallbacks {
    public final StatusBarWindowView window;
    public final GroupManager groupManager;
    public final ArrayMap<String, NotificationEntry> pending = new ArrayMap<>();
    public HeadsUpManager headsUpManager;

    public EntryAlerter(StatusBarWindowView window, GroupManager groupManager) {
        this.window = window;
        this.groupManager = groupManager;
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public void onPendingEntryAdded(NotificationEntry entry) {
        pending.put(entry.key, entry);
    }

    public void onEntryUpdated(NotificationEntry entry) {
        pending.remove(entry.key);
        if (headsUpManager.isHeadsUp(entry.key)) {
            headsUpManager.updateNotification(entry.key);
        } else if (entry.notification.peeked
                && (entry.notification.getNotification().flags & Notification.FLAG_ONLY_ALERT_ONCE) == 0) {
            headsUpManager.showNotification(entry);
        }
    }

    public void onEntryRemoved(NotificationEntry entry) {
        pending.remove(entry.key);
    }
}
