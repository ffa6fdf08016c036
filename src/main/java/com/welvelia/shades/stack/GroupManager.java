package com.welvelia.shades.stack;

import android.util.ArrayMap;

import com.welvelia.shades.panel.PanelCallbacks;

import java.util.ArrayList;

/**
 * Groups the entries by their group key. A summary with exactly one child is suppressed: the child
 * shows on its own.
 */
public class GroupManager implements PanelCallbacks {
    public interface OnGroupChangeListener {
        void onGroupExpansionChanged(ExpandableNotificationRow row, boolean expanded);
    }

    public static final class Group {
        public NotificationEntry summary;
        public final ArrayList<NotificationEntry> children = new ArrayList<>();
        public boolean expanded;
    }

    public final ArrayMap<String, Group> groups = new ArrayMap<>();
    public OnGroupChangeListener listener;
    public HeadsUpManager headsUpManager;

    public void setOnGroupChangeListener(OnGroupChangeListener listener) {
        this.listener = listener;
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public void onEntryAdded(NotificationEntry entry) {
        NotificationRecord sbn = entry.notification;
        if (!sbn.isGroup()) return;
        Group group = groups.get(sbn.getGroupKey());
        if (group == null) {
            group = new Group();
            groups.put(sbn.getGroupKey(), group);
        }
        if (NotificationStore.isGroupSummary(sbn)) {
            group.summary = entry;
        } else if (!group.children.contains(entry)) {
            group.children.add(entry);
        }
    }

    public void onEntryRemoved(NotificationEntry entry) {
        NotificationRecord sbn = entry.notification;
        Group group = groups.get(sbn.getGroupKey());
        if (group == null) return;
        if (group.summary == entry) {
            group.summary = null;
        }
        group.children.remove(entry);
        if (group.summary == null && group.children.isEmpty()) {
            groups.remove(sbn.getGroupKey());
        }
    }

    public void onEntryUpdated(NotificationEntry entry, NotificationRecord oldSbn) {
        NotificationRecord newSbn = entry.notification;
        entry.notification = oldSbn;
        onEntryRemoved(entry);
        entry.notification = newSbn;
        onEntryAdded(entry);
    }

    private Group groupOf(NotificationRecord sbn) {
        return sbn.isGroup() ? groups.get(sbn.getGroupKey()) : null;
    }

    private static boolean isSuppressed(Group group) {
        return group.summary != null && group.children.size() == 1;
    }

    public boolean isChildInGroupWithSummary(NotificationRecord sbn) {
        Group group = groupOf(sbn);
        return group != null && !NotificationStore.isGroupSummary(sbn) && group.summary != null
                && group.summary.row != null && !isSuppressed(group);
    }

    public boolean isSummaryOfSuppressedGroup(NotificationRecord sbn) {
        Group group = groupOf(sbn);
        return group != null && NotificationStore.isGroupSummary(sbn) && isSuppressed(group);
    }

    public ExpandableNotificationRow getGroupSummary(NotificationRecord sbn) {
        Group group = groupOf(sbn);
        return group == null || group.summary == null ? null : group.summary.row;
    }

    public ExpandableNotificationRow getLogicalGroupSummary(NotificationRecord sbn) {
        return getGroupSummary(sbn);
    }

    public int getTotalNumberOfChildren(NotificationRecord sbn) {
        Group group = groupOf(sbn);
        return group == null ? 0 : group.children.size();
    }

    public boolean isOnlyChildInGroup(NotificationRecord sbn) {
        Group group = groupOf(sbn);
        return group != null && group.summary != null && !NotificationStore.isGroupSummary(sbn)
                && group.children.size() == 1;
    }

    public boolean isGroupExpanded(NotificationRecord sbn) {
        Group group = groupOf(sbn);
        return group != null && group.expanded;
    }

    public void toggleGroupExpansion(NotificationRecord sbn) {
        Group group = groupOf(sbn);
        if (group == null) return;
        group.expanded = !group.expanded;
        if (listener != null && group.summary != null && group.summary.row != null) {
            listener.onGroupExpansionChanged(group.summary.row, group.expanded);
        }
    }
}
