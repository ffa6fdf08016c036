/*
 * Finishes wiring a row's group children container when its stub inflates. It stores the container
 * on the row, copies the row's low-priority state, links the container back to the row, tints its
 * overflow counter with the notification color and adds it to the row's layout views.
 */
package com.welvelia.shades.stack;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

public final class ChildrenInflateListener implements ViewStub.OnInflateListener {
    public final ExpandableNotificationRow row;

    public ChildrenInflateListener(ExpandableNotificationRow row) {
        this.row = row;
    }

    @Override
    public final void onInflate(ViewStub viewStub, View view) {
        ExpandableNotificationRow entryManager = this.row;
        NotificationChildrenContainer children = (NotificationChildrenContainer) view;
        entryManager.childrenContainer = children;
        children.setIsLowPriority(entryManager.isLowPriority);
        // The containing notification must be set before the color lookup below, which reads it
        // back through the container.
        entryManager.childrenContainer.setContainingNotification(entryManager);
        NotificationChildrenContainer container = entryManager.childrenContainer;
        TextView overflowNumber = container.overflowNumber;
        int notificationColor = container.containingNotification.getNotificationColor();
        container.overflowHelper.color = notificationColor;
        // The overflow text view may be absent, but the overflow helper still receives the color.
        if (overflowNumber != null) {
            overflowNumber.setTextColor(notificationColor);
        }
        entryManager.layoutViews.add(entryManager.childrenContainer);
    }
}
