package com.welvelia.shades.stack;

/**
 * Keeps the heads-up in step with the entries: shows the alerting row, restarts its timeout on an
 * update and drops it when the notification goes.
 */
public class HeadsUpCoordinator {
    public final NotificationBinder binder;
    public final VisualStabilityManager visualStability;
    public final HeadsUpManager headsUpManager;

    public HeadsUpCoordinator(NotificationBinder binder, VisualStabilityManager visualStability,
                              HeadsUpManager headsUpManager) {
        this.binder = binder;
        this.visualStability = visualStability;
        this.headsUpManager = headsUpManager;
    }

    public void showAlertingView(NotificationEntry entry) {
        headsUpManager.showNotification(entry);
        binder.removal.onEntryShown(entry);
    }

    public void onNotificationUpdated(NotificationEntry entry) {
        headsUpManager.updateNotification(entry.key);
    }

    public void onNotificationRemoved(String key) {
        headsUpManager.removeEntry(key, false);
    }
}
