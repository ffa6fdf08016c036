package com.welvelia.shades.stack;

import android.service.notification.NotificationListenerService;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The entries shown in the shade, kept in ranking order: the playing media first, then the
 * system's rank, then the newest post.
 */
public class NotificationStore {
    public interface Callback {
        String getCurrentMediaNotificationKey();

        GroupManager getGroupManager();
    }

    public final ArrayMap<String, NotificationEntry> entries = new ArrayMap<>();
    public final ArrayList<NotificationEntry> sorted = new ArrayList<>();
    public final Callback callback;
    public NotificationListenerService.RankingMap rankingMap;
    public HeadsUpManager headsUpManager;
    private final NotificationListenerService.Ranking tmpRanking = new NotificationListenerService.Ranking();

    public NotificationStore(Callback callback) {
        this.callback = callback;
    }

    public static boolean isGroupSummary(NotificationRecord sbn) {
        return sbn.getNotification().isGroupSummary();
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public NotificationEntry get(String key) {
        return entries.get(key);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void add(NotificationEntry entry) {
        entries.put(entry.key, entry);
        updateEntryRanking(entry);
        callback.getGroupManager().onEntryAdded(entry);
        filterAndSort();
    }

    public NotificationEntry remove(String key, NotificationListenerService.RankingMap ranking) {
        NotificationEntry removed = entries.remove(key);
        if (removed == null) return null;
        callback.getGroupManager().onEntryRemoved(removed);
        updateRanking(ranking);
        return removed;
    }

    /**
     * A null map keeps the last one.
     */
    public void updateRanking(NotificationListenerService.RankingMap ranking) {
        if (ranking != null) {
            rankingMap = ranking;
        }
        for (int i = 0; i < entries.size(); i++) {
            updateEntryRanking(entries.valueAt(i));
        }
        filterAndSort();
    }

    public void updateEntryRanking(NotificationEntry entry) {
        if (rankingMap != null && rankingMap.getRanking(entry.key, tmpRanking)) {
            entry.populateFromRanking(tmpRanking);
        }
    }

    public void filterAndSort() {
        sorted.clear();
        sorted.addAll(entries.values());
        final String mediaKey = callback.getCurrentMediaNotificationKey();
        Collections.sort(sorted, (a, b) -> {
            boolean aMedia = a.key.equals(mediaKey);
            boolean bMedia = b.key.equals(mediaKey);
            if (aMedia != bMedia) return aMedia ? -1 : 1;
            if (a.rank != b.rank) return Integer.compare(a.rank, b.rank);
            return Long.compare(b.notification.getPostTime(), a.notification.getPostTime());
        });
    }

    public ArrayList<NotificationEntry> getActiveNotifications() {
        return sorted;
    }

    /**
     * The store hides no entry, so nothing is ever filtered out.
     */
    public boolean hasFilteredNotifications() {
        return false;
    }

    /**
     * The number of other entries in the group of the entry with this key.
     */
    public int countChildren(String key) {
        NotificationEntry entry = entries.get(key);
        if (entry == null || !entry.notification.isGroup()) return 0;
        String group = entry.notification.getGroupKey();
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            NotificationEntry other = entries.valueAt(i);
            if (other != entry && group.equals(other.notification.getGroupKey())) count++;
        }
        return count;
    }
}
