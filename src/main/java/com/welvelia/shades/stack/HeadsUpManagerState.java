package com.welvelia.shades.stack;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.ArraySet;

import com.welvelia.shades.panel.PanelCallbacks;

import java.util.ArrayList;

/**
 * The heads-up entries and the window geometry they are laid out in. Each entry hides itself
 * after the timeout unless a remote input is active in it.
 */
public abstract class HeadsUpManagerState {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayMap<String, HeadsUpEntry> entries = new ArrayMap<>();
    public final ArrayList<PanelCallbacks> listeners = new ArrayList<>();
    public final ArraySet<String> snoozedPackages = new ArraySet<>();
    public int rotation;
    public int widthOffset;
    public int panelHeight;
    public boolean fullScreen;
    /**
     * Milliseconds a heads-up stays; set in seconds from hu_timeout.
     */
    public int timeout = 5000;

    public void setTimeout(int seconds) {
        timeout = seconds * 1000;
    }

    public void addListener(PanelCallbacks listener) {
        listeners.add(listener);
    }

    public void removeListener(PanelCallbacks listener) {
        listeners.remove(listener);
    }

    public boolean isHeadsUp(String key) {
        return entries.containsKey(key);
    }

    public boolean hasPinnedHeadsUp() {
        return !entries.isEmpty();
    }

    public boolean isSnoozed(String packageName) {
        return snoozedPackages.contains(packageName);
    }

    public abstract void showEntry(NotificationEntry entry);

    public abstract void removeEntry(String key, boolean releaseToShade);

    public abstract void releaseAllImmediately();

    public void scheduleRemoval(HeadsUpEntry entry) {
        handler.postDelayed(entry, timeout);
    }

    public void cancelRemoval(HeadsUpEntry entry) {
        handler.removeCallbacks(entry);
    }

    public void updateEntry(NotificationEntry entry, boolean alert) {
        HeadsUpEntry he = entries.get(entry.key);
        if (he != null) he.updateEntry(alert);
    }

    public class HeadsUpEntry implements Runnable {
        public final NotificationEntry entry;
        public boolean remoteInputActive;

        public HeadsUpEntry(NotificationEntry entry) {
            this.entry = entry;
        }

        public void removeAutoRemovalCallbacks() {
            cancelRemoval(this);
        }

        /**
         * Restarts the timeout, unless a remote input keeps the entry.
         */
        public void updateEntry(boolean alert) {
            removeAutoRemovalCallbacks();
            if (!remoteInputActive) {
                scheduleRemoval(this);
            }
        }

        @Override
        public void run() {
            removeEntry(entry.key, true);
        }
    }
}
