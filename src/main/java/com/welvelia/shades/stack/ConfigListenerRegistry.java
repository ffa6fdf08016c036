/*
 * Tracks pairs of a weakly held SettingsConfig entry and an owner token, and reacts when an entry
 * changes. notifyUpdated prunes the list while checking whether the entry is still registered. It
 * passes that active state to the matching heads-up entry, so auto-removal is paused or
 * rescheduled, then relayouts the row and the window. postUpdate, when a callback is set, posts a
 * delayed removal for entries whose key is pending in the window. A separate map stores values by
 * string key.
 */
package com.welvelia.shades.stack;

import android.util.ArrayMap;
import android.util.Pair;

import com.welvelia.shades.config.SettingsConfig;
import com.welvelia.shades.panel.DelayedRemoveRunnable;
import com.welvelia.shades.panel.StatusBarWindowView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ConfigListenerRegistry {
    public ConfigUpdateCallback callback;
    /**
     * References are weak, so a SettingsConfig held only here can be collected; removeAndCheck
     * prunes the cleared ones.
     */
    public final ArrayList<Pair<WeakReference<SettingsConfig>, Object>> listeners = new ArrayList<>();
    public final ArrayMap<String, Object> settings = new ArrayMap<>();
    public final ConfigCallbackOwner host;

    public ConfigListenerRegistry(StatusBarWindowView.InputDelegate anonymousNotificationListener) {
        this.host = anonymousNotificationListener;
    }

    /**
     * Arguments are value first, key second; a repeated key overwrites the stored value.
     */
    public final void setValue(Object obj, String str) {
        this.settings.put(str, obj);
    }

    public final void notifyUpdated(SettingsConfig changedRow) {
        // With only changedRow given, nothing but cleared references is removed, and the result
        // tells whether changedRow still has any pair.
        boolean active = removeAndCheck(changedRow, null, null);
        StatusBarWindowView window = ((StatusBarWindowView.InputDelegate) this.host).window;
        RankingHelper notificationListenerWithPlugins2 = window.rankingHelper;
        HeadsUpManagerState.HeadsUpEntry headsUpEntry = (HeadsUpManagerState.HeadsUpEntry) notificationListenerWithPlugins2.findEntry(changedRow.key);
        // Work happens only when the state flips. Becoming active cancels the auto-removal
        // callbacks, and becoming inactive calls updateEntry(false).
        if (headsUpEntry != null && headsUpEntry.remoteInputActive != active) {
            headsUpEntry.remoteInputActive = active;
            if (active) {
                headsUpEntry.removeAutoRemovalCallbacks();
            } else {
                headsUpEntry.updateEntry(false);
            }
        }
        // Row height and window state are refreshed even when no heads-up entry matched.
        changedRow.row.notifyHeightChanged(true);
        window.updateWindowState();
        ConfigUpdateCallback notificationListenerWithPlugins3 = this.callback;
        if (notificationListenerWithPlugins3 != null) {
            // All-null arguments prune only cleared references.
            removeAndCheck(null, null, null);
            this.listeners.isEmpty();
        }
    }

    // Drops cleared references and entries matching the removal, and reports whether the given entry is still listed
    public final boolean removeAndCheck(SettingsConfig changedRow, SettingsConfig entry, Object obj) {
        ArrayList<Pair<WeakReference<SettingsConfig>, Object>> list = this.listeners;
        boolean found = false;
        // Walks backwards so list.remove(size) does not shift entries not yet visited.
        for (int size = list.size() - 1; size >= 0; size--) {
            SettingsConfig entryAdapterExpandableRow = list.get(size).first.get();
            Object obj2 = list.get(size).second;
            // A pair is dropped when its reference is cleared, or when it holds entry and obj is
            // null or equals its token. For example, removeAndCheck(null, e, t) removes e's pair
            // with token t but keeps e's pair with another token, while removeAndCheck(null, e,
            // null) removes all of e's pairs.
            if (entryAdapterExpandableRow != null && (entryAdapterExpandableRow != entry || (obj != null && obj2 != obj))) {
                if (entryAdapterExpandableRow == changedRow) {
                    // A surviving changedRow pair is still removed when obj is given and differs
                    // from its token; otherwise it counts as found.
                    if (obj != null && obj != obj2) {
                        list.remove(size);
                    } else {
                        found = true;
                    }
                }
            } else {
                list.remove(size);
            }
        }
        return found;
    }

    public final void postUpdate(SettingsConfig row) {
        ConfigUpdateCallback notificationListenerWithPlugins = this.callback;
        if (notificationListenerWithPlugins != null) {
            StatusBarWindowView.InputCallback notificationInflaterExpandCheck = (StatusBarWindowView.InputCallback) notificationListenerWithPlugins;
            StatusBarWindowView window = notificationInflaterExpandCheck.window;
            // Only keys still pending in the window get the removal, which runs 320 ms later on
            // the window handler.
            if (window.pendingKeys.contains(row.key)) {
                window.handler.postDelayed(new DelayedRemoveRunnable(notificationInflaterExpandCheck, row), 320L);
            }
        }
    }

    /**
     * Removes entry's pairs matching obj (all of them when obj is null), then notifies so the
     * heads-up state reflects whether any pair remains.
     */
    public final void replaceListener(SettingsConfig entry, Object obj) {
        removeAndCheck(null, entry, obj);
        notifyUpdated(entry);
    }

    public interface ConfigCallbackOwner {
    }

    public interface ConfigUpdateCallback {
    }
}
