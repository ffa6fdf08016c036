/*
 * Applies a clear-all to a batch of rows. Dismissable rows are removed through the status bar
 * window by entry key in mode 0, or hidden in any other mode. Rows that cannot be dismissed get
 * their translation reset. In mode 0 it then asks the listener service to cancel all notifications
 * and removes each entry whose key is still pending in the window.
 */
package com.welvelia.shades.stack;

import com.welvelia.shades.NLService1;
import com.welvelia.shades.panel.StatusBarWindowView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ClearNotificationsRunnable implements Runnable {
    public final ArrayList rows;
    public final int mode;
    public final DismissibleStackView host;

    public ClearNotificationsRunnable(DismissibleStackView dismissibleStackView, ArrayList arrayList, int i) {
        this.host = dismissibleStackView;
        this.rows = arrayList;
        this.mode = i;
    }

    @Override
    public final void run() {
        DismissibleStackView expandableListNotificationsLayout = this.host;
        Iterator it = this.rows.iterator();
        while (it.hasNext()) {
            ExpandableNotificationRow expandableNotificationRow = (ExpandableNotificationRow) it.next();
            // Rows that cannot be dismissed are reset rather than removed, so any horizontal
            // offset they carry is undone.
            if (StackScrollState.isRowDismissable(expandableNotificationRow)) {
                if (this.mode == 0) {
                    expandableListNotificationsLayout.statusBarWindow.removeNotification(expandableNotificationRow.getEntry().key, null);
                } else {
                    expandableListNotificationsLayout.statusBarWindow.hideNotification(expandableNotificationRow.getEntry().key);
                }
            } else {
                expandableNotificationRow.resetTranslation();
            }
        }
        // Mode 0 also clears everything at the listener service and drops the pending keys
        if (this.mode == 0) {
            // Any other exception here, including a failed cast of the window's callback, ends
            // this step without propagating.
            try {
                StatusBarWindowView statusBarWindowView = expandableListNotificationsLayout.statusBarWindow;
                NLService1.ServiceCallback mNotificationCallback = (NLService1.ServiceCallback) statusBarWindowView.notificationCallback;
                try {
                    // A SecurityException from the service is swallowed so the pending-key cleanup
                    // below still runs.
                    mNotificationCallback.service.cancelAllNotifications();
                } catch (SecurityException e1) {
                }
                q.d_2<String> pendingKeys = statusBarWindowView.pendingKeys;
                // Entries are removed one by one during iteration, and the pending keys are
                // cleared only after the loop.
                if (!pendingKeys.isEmpty()) {
                    Iterator<String> it2 = pendingKeys.iterator();
                    while (it2.hasNext()) {
                        statusBarWindowView.removeEntry(it2.next());
                    }
                    pendingKeys.clear();
                }
            } catch (Exception e) {
            }
        }
    }
}
