package com.welvelia.shades.stack;

public interface NotificationListContainer {
    void setExpandingNotification(ExpandableNotificationRow row);
}
