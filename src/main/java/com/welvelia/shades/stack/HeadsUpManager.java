package com.welvelia.shades.stack;

import android.content.Context;
import android.graphics.Rect;
import android.util.ArraySet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welvelia.ons.R;
import com.welvelia.shades.panel.PanelCallbacks;
import com.welvelia.shades.panel.StatusBarWindowView;

import java.util.ArrayList;

/**
 * Shows one heads-up at a time: the entry's row moves from the stack into the heads-up container
 * at the top of the window, and goes back to the stack when it is released. A tap in the container
 * (TapGestureListener) restarts hideRunnable: 300 ms, or 4700 ms for the keys in
 * extendedDelayKeys (an expanded row or an open reply).
 */
public class HeadsUpManager extends HeadsUpManagerState implements TouchableRegionHost {
    public final Context context;
    public final StatusBarWindowView window;
    public final GroupManager groupManager;
    public final VisualStabilityManager visualStability;
    public final int statusBarHeight;
    public final ArraySet<String> extendedDelayKeys = new ArraySet<>();
    public String currentKey;
    public boolean touched;
    public boolean trackingHeadsUp;
    public int topInset;
    public int bottomInset;
    public CutoutInsetsListener insetsListener;
    private final Rect touchRect = new Rect();
    public final Runnable hideRunnable = () -> {
        if (currentKey != null) removeEntry(currentKey, true);
    };

    public HeadsUpManager(Context context, StatusBarWindowView window, GroupManager groupManager,
                          VisualStabilityManager visualStability, int statusBarHeight) {
        this.context = context;
        this.window = window;
        this.groupManager = groupManager;
        this.visualStability = visualStability;
        this.statusBarHeight = statusBarHeight;
        this.topInset = statusBarHeight;
    }

    /**
     * While a heads-up shows, only the heads-up and the status strip take touches; the rest of
     * the window lets them through to the app beneath.
     */
    @Override
    public boolean hasPinnedContent() {
        return hasPinnedHeadsUp();
    }

    @Override
    public boolean isAnimatingAway() {
        return false;
    }

    @Override
    public void updateTouchableRegion(ViewTreeObserver.InternalInsetsInfo info, boolean forceTouchable) {
        if (forceTouchable || !window.panelView.isFullyCollapsed()) {
            info.setTouchableInsets(ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_FRAME);
            return;
        }
        info.setTouchableInsets(ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION);
        View container = getContainer();
        if (hasPinnedHeadsUp()) {
            container.getBoundsOnScreen(touchRect);
        } else {
            touchRect.set(0, 0, window.getWidth(), statusBarHeight);
        }
        touchRect.union(0, 0, window.getWidth(), statusBarHeight);
        info.touchableRegion.set(touchRect);
    }

    private void updateInsetsListener(boolean removed) {
        if (insetsListener == null) {
            insetsListener = new CutoutInsetsListener(this, window, statusBarHeight);
        }
        if (removed) {
            // The region stays until the window has shrunk back to the strip.
            insetsListener.pendingLayout = true;
            window.addOnLayoutChangeListener(new InsetsLayoutListener(insetsListener));
        }
        insetsListener.updateListener();
    }

    public ViewGroup getContainer() {
        return window.findViewById(R.id.heads_up_container);
    }

    @Override
    public void scheduleRemoval(HeadsUpEntry entry) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, timeout);
    }

    @Override
    public void cancelRemoval(HeadsUpEntry entry) {
        handler.removeCallbacks(hideRunnable);
    }

    public void showNotification(NotificationEntry entry) {
        showEntry(entry);
    }

    @Override
    public void showEntry(NotificationEntry entry) {
        if (entry.row == null || entry.row.isChildInGroup()) return;
        if (currentKey != null && !currentKey.equals(entry.key)) {
            removeEntry(currentKey, true);
        }
        boolean wasPinned = hasPinnedHeadsUp();
        HeadsUpEntry he = entries.get(entry.key);
        if (he == null) {
            he = new HeadsUpEntry(entry);
            entries.put(entry.key, he);
        }
        currentKey = entry.key;
        ViewGroup container = getContainer();
        ExpandableNotificationRow row = entry.row;
        if (row.getParent() != container) {
            if (row.getParent() != null) ((ViewGroup) row.getParent()).removeView(row);
            container.removeAllViews();
            row.resetTranslation();
            container.addView(row);
        }
        if (row.aboveShelfObserver != null) row.aboveShelfObserver.onAboveShelfStateChanged(true);
        container.setPadding(0, topInset, 0, 0);
        container.setVisibility(View.VISIBLE);
        he.updateEntry(true);
        updateInsetsListener(false);
        for (PanelCallbacks l : new ArrayList<>(listeners)) {
            if (!wasPinned) l.onPanelExpandChanged(true);
            l.onHeadsUpStateChanged(entry, true);
        }
    }

    /**
     * The row was expanded or its reply opened. A tap's own click comes after TapGestureListener
     * has chosen the short hide, so a touched heads-up gets the longer one now.
     */
    public void extendHeadsUp(String key) {
        extendedDelayKeys.add(key);
        if (touched && key.equals(currentKey)) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 4700L);
        }
    }

    public void updateNotification(String key) {
        HeadsUpEntry he = entries.get(key);
        if (he != null) he.updateEntry(false);
    }

    /**
     * releaseToShade puts the row back into the stack; otherwise it is dropped (the notification
     * is gone).
     */
    @Override
    public void removeEntry(String key, boolean releaseToShade) {
        HeadsUpEntry he = entries.remove(key);
        if (he == null) return;
        he.removeAutoRemovalCallbacks();
        extendedDelayKeys.remove(key);
        ViewGroup container = getContainer();
        ExpandableNotificationRow row = he.entry.row;
        if (row != null && row.getParent() == container) {
            container.removeView(row);
        }
        if (key.equals(currentKey)) {
            currentKey = null;
            touched = false;
        }
        if (entries.isEmpty()) {
            container.setVisibility(View.GONE);
            if (row != null && row.aboveShelfObserver != null) row.aboveShelfObserver.onAboveShelfStateChanged(false);
        }
        for (PanelCallbacks l : new ArrayList<>(listeners)) {
            l.onHeadsUpStateChanged(he.entry, false);
            if (entries.isEmpty()) l.onPanelExpandChanged(false);
        }
        if (entries.isEmpty()) {
            updateInsetsListener(true);
        }
        if (releaseToShade) {
            window.updateNotificationViews();
        }
    }

    public void releaseImmediately(String key, boolean releaseToShade) {
        removeEntry(key, releaseToShade);
    }

    public void releaseAllImmediately() {
        snoozedPackages.clear();
        for (String key : new ArrayList<>(entries.keySet())) {
            removeEntry(key, true);
        }
    }

    /**
     * The user swiped the heads-up away: its app doesn't peek again until the shade opens.
     */
    public void removeHeadsUpEntry(NotificationEntry entry, boolean signalNextAlert) {
        snoozedPackages.add(entry.notification.getPackageName());
        removeEntry(entry.key, false);
    }

    public void setTrackingHeadsUp(boolean tracking) {
        trackingHeadsUp = tracking;
    }

    public void setInsets(int top, int bottom) {
        bottomInset = bottom;
    }

    public void setTopInset(int top) {
        topInset = top;
    }
}
