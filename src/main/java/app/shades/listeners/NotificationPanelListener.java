/*
 * Callback interface for notification panel events, with every method a no-op default so
 * implementers override only the events they need.
 */
package app.shades.listeners;

import com.welvelia.shades.stack.NotificationEntry;
import com.welvelia.shades.stack.ExpandableNotificationRow;

public interface NotificationPanelListener {
    default void onRowAdded(ExpandableNotificationRow row) {}
    default void onRowRemoved(ExpandableNotificationRow row) {}

    default void onSettingChanged(NotificationEntry config, boolean newValue) {}
    default void onStateChanged(boolean open) {}
}
