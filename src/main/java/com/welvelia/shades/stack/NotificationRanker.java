/*
 * Keeps notification entries keyed by their key, refreshes each entry's importance, channel, smart
 * actions and priority from the latest RankingMap, and rebuilds a sorted list for display.
 * updateRanking drives the flow: it copies each entry's ranking into the shared ranking object,
 * has updateFromRanking and isPrioritized read it, then calls sortEntries. Sorting uses
 * rankComparator, which puts heads-up entries first, then the media entry, high-importance system
 * entries, prioritized entries, lower rank and newer post time. The comparator also writes each
 * compared entry's topSection flag.
 */
package com.welvelia.shades.stack;

import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationListenerService.Ranking;
import android.util.ArrayMap;

import com.welvelia.shades.config.Notification;
import com.welvelia.shades.config.SettingsConfig;
import com.welvelia.shades.media.MediaContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class NotificationRanker {
    /**
     * sortEntries and updateRanking hold this map's monitor while iterating it.
     */
    public final ArrayMap<String, SettingsConfig> entries = new ArrayMap<>();
    /**
     * Rebuilt from scratch by each sortEntries call and holds only entries that pass the flag
     * check.
     */
    public final ArrayList<SettingsConfig> sortedEntries = new ArrayList<>();
    public final boolean channelsEnabled = true;
    public NotificationListenerService.RankingMap rankingMap;
    /**
     * After a sort this reflects only the last entry visited in the loop, not the whole result.
     */
    public boolean filteredOut;
    public final PeopleFilter peopleFilter;
    /**
     * Must be set through setListener before a sort compares two heads-up entries, because the
     * comparator dereferences it then.
     */
    public RankingHelper rankingHelper;
    public final MediaContext context;
    /**
     * Scratch ranking that updateRanking fills for one entry at a time; updateFromRanking and
     * isPrioritized read whatever it last held.
     */
    public final Ranking ranking = new Ranking();

    public NotificationRanker(MediaContext context, PeopleFilter peopleFilter) {
        this.context = context;
        this.peopleFilter = peopleFilter;
    }

    public final void sortEntries() {
        sortedEntries.clear();
        synchronized (entries) {
            final int size = entries.size();
            for (int i = 0; i < size; i++) {
                SettingsConfig entry = entries.valueAt(i);
                if (channelsEnabled && entry.hasFlag(256)) {
                    filteredOut = true;
                } else {
                    filteredOut = false;
                    sortedEntries.add(entry);
                }
            }
        }
        // Collections.sort does not call the comparator for a single element, so it is invoked
        // directly to set that entry's topSection; with zero entries nothing is set.
        if (sortedEntries.size() == 1) {
            rankComparator.compare(sortedEntries.get(0), sortedEntries.get(0));
        } else {
            try {
                // An IllegalArgumentException from the sort is swallowed, leaving sortedEntries in
                // whatever order the sort had reached.
                Collections.sort(sortedEntries, rankComparator);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * A negative result means firstEntry is shown earlier. Comparing also marks both entries'
     * topSection, which is true when an entry is heads-up, media, system or highPriority.
     */
    public final Comparator<SettingsConfig> rankComparator = new Comparator<SettingsConfig>() {
        // These two are reused by every compare call, so each call overwrites them.
        private final Ranking rankingFirst = new Ranking();
        private final Ranking rankingSecond = new Ranking();

        @Override
        public int compare(SettingsConfig firstEntry, SettingsConfig secondEntry) {
            StatusBarNotificationCompatX firstNotification = firstEntry.sbn;
            StatusBarNotificationCompatX secondNotification = secondEntry.sbn;
            int firstImportance = Ranking.IMPORTANCE_DEFAULT;
            int secondImportance = Ranking.IMPORTANCE_DEFAULT;
            int firstRank = 0;
            int secondRank = 0;
            String firstKey = firstEntry.key;
            String secondKey = secondEntry.key;
            // Without a RankingMap both entries count as default importance and rank 0, so the
            // system test fails and only heads-up, media, priority and post time decide.
            if (rankingMap != null) {
                rankingMap.getRanking(firstKey, rankingFirst);
                rankingMap.getRanking(secondKey, rankingSecond);
                firstImportance = rankingFirst.getImportance();
                secondImportance = rankingSecond.getImportance();
                firstRank = rankingFirst.getRank();
                secondRank = rankingSecond.getRank();
            }
            // The current media entry only counts when its importance is above minimum.
            boolean firstMedia = firstKey.equals(context.mediaNotificationKey)
                    && firstImportance > NotificationListenerService.Ranking.IMPORTANCE_MIN;
            boolean secondMedia = secondKey.equals(context.mediaNotificationKey)
                    && secondImportance > NotificationListenerService.Ranking.IMPORTANCE_MIN;
            boolean firstSystem = firstImportance >= NotificationListenerService.Ranking.IMPORTANCE_HIGH
                    && isSystemPackage(firstNotification);
            boolean secondSystem = secondImportance >= NotificationListenerService.Ranking.IMPORTANCE_HIGH
                    && isSystemPackage(secondNotification);
            boolean firstHeadsUp = firstEntry.row.isHeadsUp;
            boolean secondHeadsUp = secondEntry.row.isHeadsUp;
            firstEntry.topSection = firstHeadsUp || firstMedia || firstSystem || firstEntry.highPriority;
            secondEntry.topSection = secondHeadsUp || secondMedia || secondSystem || secondEntry.highPriority;
            if (firstHeadsUp != secondHeadsUp) {
                return firstHeadsUp ? -1 : 1;
            }

            // Heads-up entries are ordered by the ranking helper; otherwise upsort the current media notification
            if (firstHeadsUp) {
                final RankingHelper helper = rankingHelper;
                RankingHelper.ChannelKey firstChannel = helper.findEntry(firstKey);
                RankingHelper.ChannelKey secondChannel = helper.findEntry(secondKey);
                // Among two heads-up entries, one with no ChannelKey sorts after one that has it,
                // and two missing keys tie.
                return (firstChannel == null || secondChannel == null) ? (firstChannel == secondChannel ? 0 : firstChannel == null ? 1 : -1) : firstChannel.compareTo(secondChannel);
            } else if (firstMedia != secondMedia) {
                return firstMedia ? -1 : 1;
            }

            // Upsort high-importance system notifications
            if (firstSystem != secondSystem) {
                return firstSystem ? -1 : 1;
            }

            boolean firstPeople = firstEntry.highPriority;
            boolean secondPeople = secondEntry.highPriority;
            if (firstPeople != secondPeople) {
                // Negated so the prioritized entry comes first: true against false gives -1.
                return Boolean.compare(firstPeople, secondPeople) * -1;
            }

            // Compare Ranks
            if (firstRank != secondRank) {
                // Lower rank comes first: ranks 2 and 5 give -3, so firstEntry leads. Equal ranks
                // fall through to post time, newer first: when values 2000 and 1000 yield -1.
                return firstRank - secondRank;
            }

            // Compare Times
            return Long.compare(
                    secondNotification.notification.when, firstNotification.notification.when);
        }
    };

    /**
     * The comparator applies this only once importance is at least high.
     */
    public static boolean isSystemPackage(StatusBarNotificationCompatX sbn) {
        final String pkg = sbn.packageName;
        return "android".equals(pkg) || "com.android.systemui".equals(pkg);
    }

    public final SettingsConfig getEntry(String key) {
        return entries.get(key);
    }

    /**
     * Returns false while no RankingMap has arrived and true for any importance at or above
     * default. Below default, an entry counts when its notification has flag bit 0x40 and the
     * shared ranking reports at least low importance, or it has a media session extra, lists
     * people, uses MessagingStyle, or is a group summary with a child that passes the same test.
     */
    public final boolean isPrioritized(int importance, StatusBarNotificationCompatX sbn) {
        if (rankingMap == null) {
            return false;
        }

        // Below default importance, only specific kinds of notifications are prioritized
        if (importance < Ranking.IMPORTANCE_DEFAULT) {
            Ranking ranking = this.ranking;
            if (channelsEnabled) {
                // Channel lookup; the result is not used
                ranking.getChannel();
            }
            // The importance tested here comes from the shared ranking, not from the importance
            // argument.
            if ((sbn.notification.flags & 0x40)
                    != 0 && ranking.getImportance() >= Ranking.IMPORTANCE_LOW){
                return true;
            }

            if (sbn.notification.extras.getParcelable(
                    "android.mediaSession") != null) {
                return true;
            }

            // Null extras yield an empty list, so this check fails.
            ArrayList<?> people = sbn.notification.extras != null
                    ? sbn.notification.extras.getParcelableArrayList(
                    "android.people.list")
                    : new ArrayList<>();
            if (people != null && !people.isEmpty()) {
                return true;
            }

            if (Notification.MessagingStyle.class.equals(
                    sbn.notification.getNotificationStyle())) {
                return true;
            }
            if (peopleFilter.isGroupSummary(sbn)) {
                // Each child is checked with its own stored importance and sbn; the first
                // prioritized child ends the search.
                for (SettingsConfig entry : peopleFilter.getGroupChildren(sbn)) {
                    if (isPrioritized(entry.importance, entry.sbn)) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Copies fields from the shared ranking, so the caller must first fill it with
     * rankingMap.getRanking for this entry's key, as updateRanking does.
     */
    public final void updateFromRanking(SettingsConfig entry) {
        final Ranking ranking = this.ranking;
        entry.ambient = ranking.isAmbient();
        entry.importance = ranking.getImportance();
        if (channelsEnabled) {
            entry.channel = ranking.getChannel();
        }
        entry.suppressedVisualEffects = ranking.getSuppressedVisualEffects();
        // Smart actions and replies are read by reflection only when RankingCompat reports
        // support; a failure or null result leaves an empty list or array.
        if (compat.RankingCompat.isSupported) {
            List smartActions = Collections.EMPTY_LIST;
            try {
                List actions = (List) compat.RankingCompat.smartActionsMethod.invoke(ranking);
                if (actions != null) {
                    smartActions = Notification.convertActions(
                            (android.app.Notification.Action[]) actions.toArray(new android.app.Notification.Action[0]),
                            null);
                }
            } catch (Throwable ignored) {
            }
            entry.smartActions = smartActions;
            CharSequence[] smartReplies = new CharSequence[0];
            try {
                List replies = (List) compat.RankingCompat.smartRepliesMethod.invoke(ranking);
                if (replies != null) {
                    smartReplies = (CharSequence[]) replies.toArray(new CharSequence[0]);
                }
            } catch (Throwable ignored) {
            }
            entry.smartReplies = smartReplies;
        }
    }

    /**
     * The listener becomes the RankingHelper the comparator uses to order heads-up entries.
     */
    public final void setListener(HeadsUpManagerState listener) {
        rankingHelper = listener;
    }

    /**
     * A null map keeps the previous map but still re-sorts.
     */
    public final void updateRanking(NotificationListenerService.RankingMap rankingMap) {
        if (rankingMap != null) {
            this.rankingMap = rankingMap;
            synchronized (entries) {
                final int N = entries.size();
                for (int i = 0; i < N; i++) {
                    final SettingsConfig entry = entries.valueAt(i);
                    // Entries missing from the map keep their earlier ranking values and priority.
                    if (this.rankingMap.getRanking(entry.key, ranking)) {
                        updateFromRanking(entry);
                        // Runs after updateFromRanking because it uses the importance just copied.
                        entry.highPriority = isPrioritized(entry.importance, entry.sbn);
                    }
                }
            }
        }
        sortEntries();
    }
}
