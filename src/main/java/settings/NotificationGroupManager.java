/*
 * Coordinates heads-up display for notification groups. A shown group summary can be swapped for
 * its first child. If more high-priority children arrive within 300 ms, the shown children are
 * pulled back and the summary is shown instead. PeopleFilter callbacks keep one GroupState per
 * group key and trigger these checks. The controller supplied through setHeadsUpManager holds the
 * shown entries. Entries whose row lacks inflation flag bit 4 are parked in pendingEntries, and
 * their rows are marked heads-up pending instead of being shown.
 */
package settings;

import android.os.SystemClock;
import android.util.ArrayMap;

import com.welvelia.shades.config.SettingsConfig;
import com.welvelia.shades.panel.StatusBarWindowView;
import com.welvelia.shades.stack.HeadsUpManagerImpl;
import com.welvelia.shades.stack.HeadsUpManagerState;
import com.welvelia.shades.stack.PeopleFilter;
import com.welvelia.shades.stack.StatusBarNotificationCompatX;

import java.util.ArrayList;
import java.util.Objects;

import app.shades.listeners.NotificationPanelListener;

public final class NotificationGroupManager implements NotificationPanelListener {

    /**
     * Supplies group keys, summary and child tests, and child lists; the constructor registers
     * this class's listener on it.
     */
    public final PeopleFilter groupManager;
    /**
     * May be null. When null, pending notifications are neither counted toward group size nor
     * checked before swapping to a child.
     */
    public final StatusBarWindowView statusBarWindow;

    /**
     * Null until setHeadsUpManager is called. The listener callbacks, addEntry and both expansion
     * methods read it, so it must be set before any group changes.
     */
    public HeadsUpManagerState controller;

    /**
     * Keyed by group key; filled by onGroupCreated and emptied by onGroupRemoved.
     */
    public final ArrayMap<String, GroupState> groupStates = new ArrayMap<>();
    /**
     * Keyed by notification key; addEntry adds to it whenever it cannot show a row yet.
     */
    public final ArrayMap<String, PendingEntry> pendingEntries = new ArrayMap<>();

    public NotificationGroupManager(StatusBarWindowView statusBarWindow, PeopleFilter groupManager) {
        this.groupManager = groupManager;
        this.statusBarWindow = statusBarWindow;
        groupManager.addListener(new PeopleFilter.Listener() {
            @Override
            public final void onGroupCreated(PeopleFilter.Group filterEntry, String key) {
                groupStates.put(key, new GroupState(filterEntry));
            }

            // A child change re-runs the swap from summary to first child. Other changes either
            // finish a deferred summary expansion or re-check the 300 ms window.
            @Override
            public final void onGroupStateChanged(PeopleFilter.Group filterEntry, boolean isGroupChild) {
                if (isGroupChild) {
                    if (controller.entries.containsKey(filterEntry.row.getStatusBarNotification().key)) {
                        expandFirstChild(filterEntry.row.getEntry());
                    }
                    return;
                }
                if (filterEntry.row == null) {
                    return;
                }
                GroupState groupState = groupStates.get(NotificationGroupManager.this.groupManager
                        .getGroupKey(filterEntry.row.getStatusBarNotification()));
                // Finishes a deferred expansion set by expandGroupIfNeeded. The summary row is
                // added unless it is already shown, and the flag is cleared so this happens once.
                if (groupState.expandPending) {
                    if (!controller.entries.containsKey(filterEntry.row.getStatusBarNotification().key)) {
                        addEntry(filterEntry.row.getEntry());
                    }
                    groupState.expandPending = false;
                } else {
                    expandGroupIfNeeded(groupState);
                }
            }

            @Override
            public final void onGroupRemoved(String str) {
                groupStates.remove(str);
            }
        });
    }

    /**
     * Only alertMode 1 counts; any other value is treated as not high priority.
     */
    public static boolean isHighPriority(SettingsConfig entry) {
        return entry.sbn.notification.alertMode == 1;
    }

    public final void addEntry(SettingsConfig parentEntry) {
        // Bit value 4 of the row's inflation flags decides between showing the entry now and
        // parking it.
        boolean childSeen = (parentEntry.row.inflationState.flags & 4) != 0;
        if (childSeen) {
            // An entry already in the controller is updated instead of being shown a second time.
            if (controller.entries.containsKey(parentEntry.key)) {
                controller.updateEntry(parentEntry, true);
            } else {
                controller.showEntry(parentEntry);
            }
        } else {
            // A later call for the same key replaces this PendingEntry in the map.
            PendingEntry pendingEntry = new PendingEntry(parentEntry);
            pendingEntries.put(parentEntry.key, pendingEntry);
            parentEntry.row.setHeadsUpPending(true);
            parentEntry.row.inflationState.apply(parentEntry.row.inflationState.flags);
        }
    }

    public final void expandGroupIfNeeded(GroupState groupState) {
        // Milliseconds since the group's timer started. Example: a timer set at 10,000 read at
        // 10,200 gives 200, so the check runs; read at 10,400 it gives 400 and nothing happens. A
        // timestamp of 0 gives the full time since boot, which is past 300 once the device has
        // been up that long.
        long currentTimeMillis = SystemClock.elapsedRealtime() - groupState.timestamp;
        if (currentTimeMillis < 300L) {
            PeopleFilter.Group rowHolder = groupState.rowHolder;
            if (rowHolder.row == null) {
                return;
            }
            SettingsConfig parentEntry = groupState.rowHolder.row.getEntry();
            // Check the high-priority children and determine if anything
            // changed.
            if (!isHighPriority(parentEntry)) {
                return;
            }
            // Counts high-priority pending notifications of this group that are not yet attached
            // as children.
            int groupChildren = 0;
            boolean anythingChanged = false;
            ArrayList<SettingsConfig> children = groupManager.getChildren(parentEntry.sbn);
            if (statusBarWindow != null) {
                for (SettingsConfig entry : statusBarWindow.getPendingNotificationsIterator()) {
                    if (isSameGroup(entry, rowHolder) && isHighPriority(entry)) {
                        groupChildren++;
                    }
                }
            }
            // Example: one attached child plus one pending notification gives 2, so the method
            // continues; a lone child gives 1 and returns.
            int size = children.size() + groupChildren;
            if (size <= 1) {
                return;
            }
            // Shown high-priority children are removed from the controller, and pending ones are
            // flagged updated; either counts as a change.
            for (int i = 0; i < children.size(); i++) {
                SettingsConfig entry = children.get(i);
                if (isHighPriority(entry)
                        && controller.entries.containsKey(entry.key)) {
                    controller.removeEntry(entry.key, true);
                    anythingChanged = true;
                }
                if (pendingEntries.containsKey(entry.key)) {
                    pendingEntries.get(entry.key).updated = true;
                    anythingChanged = true;
                }
            }
            // Show the summary unless it is already showing, or mark the expansion as pending.
            if (anythingChanged && !controller.entries.containsKey(parentEntry.key)) {
                // Here size minus groupChildren equals the attached child count. With two or more
                // attached, the summary is shown now. With one, the summary waits until
                // onGroupStateChanged sees expandPending.
                if (size - groupChildren > 1) {
                    addEntry(parentEntry);
                } else {
                    groupState.expandPending = true;
                }
                // Reset the timer.
                groupState.timestamp = 0;
            }
        }
    }

    /**
     * Replaces a shown summary with its first child. It returns early when the entry is not a
     * summary, is not shown, or has no GroupState. It also returns early when a pending
     * notification of the group is still in the status bar window, or when there are no children.
     */
    public final void expandFirstChild(SettingsConfig parentEntry) {
        StatusBarNotificationCompatX sbn = parentEntry.sbn;
        String groupKey = groupManager.getGroupKey(sbn);
        GroupState groupState = groupStates.get(groupKey);
        if (!groupManager.isGroupSummary(parentEntry.sbn) || !controller.entries.containsKey(sbn.key)
                || groupState == null) {
            return;
        }
        if (statusBarWindow != null) {
            for (SettingsConfig entry : statusBarWindow.getPendingNotificationsIterator()) {
                if (isSameGroup(entry, groupState.rowHolder)) {
                    return;
                }
            }
        }
        ArrayList<SettingsConfig> children = groupManager.getChildren(parentEntry.sbn);
        if (children == null || children.isEmpty()) {
            return;
        }
        // Only the first child in the list is considered. If it is dismissed, removed or blocked,
        // no swap happens and the summary stays.
        SettingsConfig child = children.iterator().next();
        if (child != null && !(child.row.dismissed || child.row.removed || child.row.blocked)) {
            // Starts the 300 ms window read by expandGroupIfNeeded, but only when the child is not
            // already shown and the summary is high priority.
            if (!controller.entries.containsKey(child.key)
                    && isHighPriority(parentEntry)) {
                groupState.timestamp = SystemClock.elapsedRealtime();
            }
            // The summary is removed first. The child then goes through addEntry, which either
            // shows it or parks it as pending.
            controller.removeEntry(parentEntry.key, true);
            addEntry(child);
        }
    }

    /**
     * Only expandable group summaries trigger the swap to the first child.
     */
    @Override
    public final void onSettingChanged(SettingsConfig entry, boolean expandable) {
        if (expandable && groupManager.isGroupSummary(entry.sbn)) {
            expandFirstChild(entry);
        }
    }

    /**
     * True only for a group child that shares the group key of the holder's row and is not yet in
     * the holder's children map.
     */
    public final boolean isSameGroup(SettingsConfig child, PeopleFilter.Group attachedParentRows) {
        String group = groupManager.getGroupKey(attachedParentRows.row
                .getStatusBarNotification());
        if (groupManager.isGroupChild(child.sbn) &&
                Objects.equals(groupManager.getGroupKey(child.sbn), group)
                && !attachedParentRows.children.containsKey(child.key)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no GroupState exists for the entry's group key.
     */
    public final void refreshGroup(SettingsConfig entry) {
        String logicalGroupKey = groupManager.getGroupKey(entry.sbn);
        GroupState groupState = groupStates.get(logicalGroupKey);
        if (groupState != null) {
            expandGroupIfNeeded(groupState);
        }
    }

    /**
     * Must be called before any group callback arrives, since those paths dereference controller.
     */
    public final void setHeadsUpManager(HeadsUpManagerImpl controller) {
        this.controller = controller;
    }

    /**
     * Snapshot of an entry parked by addEntry; updated is set when expandGroupIfNeeded touches its
     * key.
     */
    public final class PendingEntry {
        public final StatusBarNotificationCompatX notification;
        public final SettingsConfig entry;
        public boolean updated;

        public PendingEntry(SettingsConfig entry) {
            this.notification = entry.sbn;
            this.entry = entry;
        }
    }

    /**
     * Per-group state created in onGroupCreated and shared by both expansion methods.
     */
    public static final class GroupState {
        public final PeopleFilter.Group rowHolder;
        /**
         * Start of the swap window in elapsedRealtime milliseconds; it is reset to 0 once
         * expandGroupIfNeeded acts on the window.
         */
        public long timestamp;
        /**
         * Set when the summary expansion has to wait; cleared once onGroupStateChanged adds the
         * summary.
         */
        public boolean expandPending;

        public GroupState(PeopleFilter.Group rowHolder) {
            this.rowHolder = rowHolder;
        }
    }

}
