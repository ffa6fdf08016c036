package com.welvelia.shades.stack;

import android.view.View;

import com.welvelia.shades.panel.PanelCallbacks;

import java.util.ArrayList;

/**
 * Keeps rows from jumping while a heads-up is on screen, and holds the lock-screen state.
 */
public class VisualStabilityManager implements PanelCallbacks {
    public interface Callback {
        void refreshPanel();
    }

    public final ArrayList<Callback> callbacks = new ArrayList<>();
    public final ArrayList<View> addedViews = new ArrayList<>();
    public DismissibleStackView stackScroller;
    public boolean pinned;
    public boolean unlocked = true;

    public void setStackScroller(DismissibleStackView stackScroller) {
        this.stackScroller = stackScroller;
    }

    public boolean isLocked() {
        return !unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void notifyViewAddition(View view) {
        addedViews.add(view);
    }

    /**
     * A row that was just added may always move; others wait while a heads-up is pinned.
     */
    public boolean canReorderNotification(ExpandableNotificationRow row) {
        return !pinned || addedViews.contains(row);
    }

    public void addReorderingAllowedCallback(Callback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void onReorderingFinished() {
        addedViews.clear();
    }

    public void onLowPriorityUpdated(NotificationEntry entry) {
        addedViews.add(entry.row);
    }

    @Override
    public void onPanelExpandChanged(boolean pinned) {
        this.pinned = pinned;
        if (!pinned && !callbacks.isEmpty()) {
            ArrayList<Callback> list = new ArrayList<>(callbacks);
            callbacks.clear();
            for (Callback c : list) c.refreshPanel();
        }
    }
}
