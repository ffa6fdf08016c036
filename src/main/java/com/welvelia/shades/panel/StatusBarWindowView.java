/*
 * Hosts the notification shade window. It takes notifications from a listener callback, keeps them
 * in a NotificationStore, inflates one ExpandableNotificationRow per entry and reconciles those
 * rows inside the DismissibleStackView. It also routes touches between itself and the
 * NotificationPanel. Listener callbacks post their work to handler. addNotification parks a new
 * entry in pendingEntries until removeEntry(NotificationEntry, int) moves it into the store, and
 * then updateNotificationViews and applySortOrder rebuild row order and expansion. Heads-up rows
 * either go straight through HeadsUpNotifier or are hidden from the system shade and tracked in
 * pendingKeys, and removeEntryByKey clears a row locally, in the system and from that set.
 * onFinishInflate must run before the other methods, because it creates the store, managers and
 * shelf they use.
 */
package com.welvelia.shades.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.collection.ArraySet;

import com.welvelia.ons.R;
import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.NLService1;
import com.welvelia.shades.NotificationHost;
import com.welvelia.shades.stack.AboveShelfObserver;
import com.welvelia.shades.stack.DismissibleStackView;
import com.welvelia.shades.stack.EntryAlerter;
import com.welvelia.shades.stack.EntryCallbacks;
import com.welvelia.shades.stack.ExpandableNotificationRow;
import com.welvelia.shades.stack.GroupManager;
import com.welvelia.shades.stack.GutsFactory;
import com.welvelia.shades.stack.HeadsUpCoordinator;
import com.welvelia.shades.stack.HeadsUpManager;
import com.welvelia.shades.stack.HeadsUpManagerState;
import com.welvelia.shades.stack.HeadsUpStatusBarController;
import com.welvelia.shades.stack.HeadsUpStatusBarView;
import com.welvelia.shades.stack.HeightUpdater;
import com.welvelia.shades.stack.NotificationBinder;
import com.welvelia.shades.stack.NotificationEntry;
import com.welvelia.shades.stack.NotificationExpandAnimator;
import com.welvelia.shades.stack.NotificationGuts;
import com.welvelia.shades.stack.NotificationInfo;
import com.welvelia.shades.stack.NotificationInflater;
import com.welvelia.shades.stack.NotificationRecord;
import com.welvelia.shades.stack.NotificationShelf;
import com.welvelia.shades.stack.NotificationSnooze;
import com.welvelia.shades.stack.NotificationStore;
import com.welvelia.shades.stack.NotificationSuppressor;
import com.welvelia.shades.stack.RowInflaterTask;
import com.welvelia.shades.stack.RowTouchHelper;
import com.welvelia.shades.stack.ScrimController;
import com.welvelia.shades.stack.ScrimView;
import com.welvelia.shades.stack.ShelfLayoutController;
import com.welvelia.shades.stack.StackInterpolators;
import com.welvelia.shades.stack.VisualStabilityManager;

import app.settings.backup.HeadsUpNotifier;
import app.settings.backup.TouchTracker;
import app.shades.listeners.PanelWindowManager;
import blur.BlurController;
import blur.ScreenshotBlur;
import settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Root window view
 */

public class StatusBarWindowView extends FrameLayout implements NotificationStore.Callback,
        NotificationGuts.OnGutsClosedListener, NotificationBinder.Callback, VisualStabilityManager.Callback,
        NotificationInflater.InflationCallback, NotificationHost,
        PanelCallbacks {
    /**
     * Static, so one value is shared by every instance. shouldShowHeadsUp returns false while it
     * is off. onNotificationsPosted clears it for 500 ms around a batch, so rows bound in that
     * window do not request a heads-up.
     */
    private static boolean useHeadsUp;
    public static boolean DEBUG;
    /**
     * True until the listener's active notifications were first handed to a window view.
     */
    public static boolean firstLoad = true;
    /**
     * Keys of notifications this view has hidden from the system shade and shown itself;
     * countPendingForPackage and removePendingForPackage match the package field of these keys.
     */
    public final ArraySet<String> pendingKeys = new ArraySet<>();
    /**
     * Same set object as pendingKeys, not a copy, so a change made through either name shows in
     * both.
     */
    public final ArraySet<String> notificationKeys = pendingKeys;
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, guarded by its
     * registered flag.
     */
    public final SystemHeadsUp systemHeadsUp = new SystemHeadsUp();
    /**
     * Filled during one updateNotificationViews pass. It maps a group summary row to the ordered
     * list of its child rows, is read by reorderGroupChildren and reattachChildren, and is cleared
     * at the end of that pass.
     */
    private final ArrayMap<ExpandableNotificationRow, List<ExpandableNotificationRow>>
            childrenByParent = new ArrayMap<>();
    /**
     * Bound to the looper of the constructing thread. Every listener callback and every delayed
     * removal below is posted here, and onDetachedFromWindow drops all of its queued work.
     */
    public final Handler handler = new Handler();
    /**
     * Entries whose rows are still being built, by key. releaseEntry aborts and drops them, and
     * removeEntry(NotificationEntry, int) drops an entry when it moves into the store.
     */
    private final ArrayMap<String, NotificationEntry> pendingEntries = new ArrayMap<>();
    private DismissibleStackView stackScroller;
    public NotificationPanel panelView;
    private NotificationBinder notificationBinder;
    private HeightUpdater heightUpdater;
    private ShelfLayoutController shelfController;
    private MAccessibilityService statusBarHost;
    private PanelWindowManager windowBridge;
    private BlurController blurProjectionManager;
    private AboveShelfObserver aboveShelfListener;
    /**
     * Latest side and bottom insets. Each is the larger of the cutout safe inset and the stable
     * inset, and updateInsetMargins turns them into margins.
     */
    private int insetRight = 0;
    private int insetLeft = 0;
    private int insetBottom = 0;
    /**
     * Set only when applyBottomInset runs in portrait, so the bottom inset reaches headsUpManager
     * a single time.
     */
    private boolean insetsApplied;
    private View brightnessMirror;
    private EntryAlerter alertManager;
    private HeadsUpManager headsUpManager;
    private HeadsUpCoordinator headsUpCoordinator;
    private HeadsUpStatusBarController headsUpStatusBarController;
    /**
     * The guts currently open, at most one. Its closed listener or onGutsClosed clears it, and
     * closeAndSaveGuts closes it.
     */
    private NotificationGuts exposedGuts;
    public NLService1.Callback notificationCallback;
    /**
     * Stays set for the rest of a gesture once that gesture is routed to the panel.
     * dispatchTouchEvent clears it on up or cancel, but still routes that last event by the old
     * value.
     */
    private boolean interceptTouch;
    private GroupManager groupManager;

    private NotificationStore notificationEntries;
    /**
     * Expansion mode read by applySortOrder: first, all or none. Any other non-null value behaves
     * like first.
     */
    private String groupMode;
    protected VisualStabilityManager visualStability = new VisualStabilityManager();
    private NotificationClicker clicker = new NotificationClicker();
    /**
     * When true, default-priority rows are not force-expanded and setLockscreenPublicMode leaves
     * sensitive hiding alone.
     */
    private boolean filterPackages;
    public BlurController blurController;
    private HeadsUpNotifier headsUpNotifier;
    private String currentMediaKey;
    private boolean isFullScreen;
    /**
     * Time of the last post with importance 4 or more that bindNotificationRow saw while
     * useHeadsUp was off.
     */
    private long lastSystemHuTime;
    private boolean systemHeadsUpDisabled;
    private NotificationExpandAnimator gestureController;
    public TouchTracker systemGestureListener;
    private boolean expandAnimationRunning;
    private boolean disableHuInFullscreen;
    /**
     * The context must be the MAccessibilityService hosting this window, or the cast throws.
     * onFinishInflate later reads the status bar height from it.
     */
    public StatusBarWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Touches are not split between children, so every pointer of a gesture goes where the
        // first one went.
        setMotionEventSplittingEnabled(false);
        setWillNotDraw(true);
        statusBarHost = (MAccessibilityService) context;
    }

    /**
     * The checks run in order and the first failing one decides. With heads_up_new true, the lock,
     * group-silence, peek and snooze checks are skipped, leaving only the global switch,
     * importance, the android package and the full-screen intent. Example: an entry of importance
     * 4 from another package with no full-screen intent passes with heads_up_new true even while
     * visual stability is locked.
     */
    public static boolean shouldShowHeadsUp(NotificationEntry entry,
                                            NotificationRecord sbn,
                                            HeadsUpManagerState headsUpManager, boolean heads_up_new,
                                            VisualStabilityManager visualStabilityManager) {
        if (!useHeadsUp) {
            return false;
        }
        if (entry.importance < 4) {
            return false;
        }
        if (sbn.getPackageName().equals("android")) {
            return false;
        }
        if (!heads_up_new) {
            if (visualStabilityManager.isLocked()) {
                return false;
            }
        }
        if (!heads_up_new) {
            boolean silent = sbn.isGroup() && sbn.getNotification().suppressAlertingDueToGrouping();
            if (silent) {
                return false;
            }
        }
        if (!heads_up_new) {
            if (entry.isPeekSuppressed()) {
                return false;
            }
        }
        if (!heads_up_new) {
            if (headsUpManager.isSnoozed(sbn.getPackageName())) {
                return false;
            }
        }
        // A notification carrying a full-screen intent never gets a heads-up from this view.
        return entry.notification.getNotification().fullScreenIntent == null;
    }
    /**
     * Opens the app's notification settings. The package and uid go in under both extra names, and
     * when a channel is given its id goes in under the fragment argument keys. If the launch
     * throws, the app details screen opens instead. Afterwards the panel collapses, the stack
     * scroll resets and any open guts close around the view's centre.
     */
    @SuppressLint("NewApi")
    private void openNotificationSettings(View view, String mPackageNameToOpen, int uid,
                                          NotificationChannel channel) {

        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", mPackageNameToOpen);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, mPackageNameToOpen);
        intent.putExtra("app_uid", uid);
        if (channel != null) {
            Bundle args = new Bundle();
            intent.putExtra(":settings:fragment_args_key", channel.getId());
            args.putString(":settings:fragment_args_key", channel.getId());
            intent.putExtra(":settings:show_fragment_args", args);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            mContext.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", mPackageNameToOpen, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        panelView.collapse(false, 1);
        collapsePanelIfNeeded();
        collapseAfterClick(view);
    }

    /**
     * The footer shows when the stack has active children or the store holds any active entry, and
     * both flags are passed to the stack.
     */
    private void updateDisplayState() {
        boolean hasChildren = stackScroller.hasActiveChildren(0);
        boolean visible = hasChildren || notificationEntries.getActiveNotifications().size() != 0;
        stackScroller.updateFooterVisibility(visible, hasChildren);
    }

    /**
     * Runs for every newly inflated or rebound row. It refreshes the ranking, flags a low-priority
     * change only when the entry was already in the store, binds the click listener, reads the
     * app's target SDK and then decides on a heads-up. The entry is pushed into the row last.
     */
    private void bindNotificationRow(NotificationEntry entry, PackageManager packageManager,
                                     NotificationRecord sbn, ExpandableNotificationRow row) {
        notificationEntries.updateEntryRanking(entry);
        boolean low = entry.lowPriority;
        NotificationEntry existing = notificationEntries.get(entry.key);
        boolean update = existing != null;
        boolean childLowPriority = row.isLowPriority();
        row.setIsLowPriority(low);
        // A brand-new entry never reports a low-priority change. removeEntry(NotificationEntry,
        // int) reads this flag and then resets it.
        row.setLowPriorityStateUpdated(update && childLowPriority != low);
        clicker.bindClickListener(row, sbn);
        try {
            // If the lookup fails, targetSdk keeps its previous value and only a log line is
            // written.
            entry.targetSdk = packageManager.getApplicationInfo(sbn.getPackageName(), 0).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("YES-StatusBarWindowView", "Failed looking up ApplicationInfo for " +
                    sbn.getPackageName(), e);
        }
        entry.autoRedacted = entry.notification.getNotification().publicVersion == null;
        entry.setRow(row);
        // Messaging rows get the taller collapsed height. The taller heads-up height also needs
        // the panel not to be fully collapsed.
        boolean increasedHeight = shouldIncreaseHeight(sbn, entry.importance);
        boolean isNew = increasedHeight && !panelView.isFullyCollapsed();
        row.setUseIncreasedCollapsedHeight(increasedHeight);
        row.setUseIncreasedHeadsUpHeight(isNew);
        // With this view's heads-up off, a post with importance 4 or more only records its arrival
        // time, which getLastSystemHuTime exposes.
        if (!useHeadsUp) {
            if (entry.importance >= 4)
                lastSystemHuTime = System.currentTimeMillis();
        }
        // Let's show a HU for this one
        if ((!disableHuInFullscreen || !isFullScreen)
                && shouldShowHeadsUp(entry, sbn, headsUpManager, true, visualStability)) {
            // Nothing in this block runs when full-screen suppression is on and the window is full
            // screen. Because shouldShowHeadsUp was called with heads_up_new true, the lock and
            // peek checks are repeated here by hand. In direct mode HeadsUpNotifier posts the
            // record itself. Otherwise the notification is hidden from the system shade, tracked
            // in pendingKeys and re-posted through HeadsUpNotifier.
            if (!systemHeadsUpDisabled) {
                if (!visualStability.isLocked() && !entry.isPeekSuppressed()) {
                    if (HeadsUpNotifier.isDirectMode) {
                        headsUpNotifier.post(handler, sbn);
                    } else {
                        // The key is added after hiding, so clicks, dismissals and clear-all later
                        // know that this view, not the system, is showing the notification.
                        notificationCallback.hideFromSystem(sbn.getKey());
                        pendingKeys.add(sbn.getKey());
                        // Only clearable, non-ongoing notifications are re-posted. The boolean is
                        // true when this is the only pending key of its package; for example, the
                        // first key of a package gives a count of 1.
                        if ((sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) == 0 && sbn.isClearable()) {
                            headsUpNotifier.postHeadsUp(sbn, countPendingForPackage(sbn.getPackageName()) == 1, entry.alertData);
                        }
                        sbn.markPeeked();
                    }
                    // Group children whose alerts are suppressed by grouping stay out of the
                    // in-panel heads-up.
                    if (!sbn.isGroup() || !sbn.getNotification().suppressAlertingDueToGrouping()) {
                        row.requestHeadsUp(4, true);
                    }
                } else {
                    // Not showing it, drop it from the pending keys
                    if (!HeadsUpNotifier.isDirectMode) {
                        // removeFromPending touches the notifier only when the key was really
                        // pending, so a key that was never added passes through unchanged.
                        removeFromPending(sbn.getKey());
                    }
                }
            } else if (!visualStability.isLocked() && !entry.isPeekSuppressed()) {
                // With system heads-up disabled nothing is hidden from the system; only the
                // in-panel heads-up is requested.
                row.requestHeadsUp(4, true);
            }
        }
        // The row is updated last, so it sees the target SDK, redaction flag and height choices
        // set above.
        row.updateNotification(entry);
        row.onNotificationUpdated();
    }

    /**
     * Reconciles the stack with the store's active entries. It splits rows into top-level rows and
     * group children, removes stale top-level rows, detaches children no longer listed, adds new
     * rows and reattaches children. It then moves rows into store order where visual stability
     * allows, and finally refreshes expansion, speed bump, empty view, footer and shelf.
     */
    public void updateNotificationViews() {
        if (stackScroller == null) return;
        // Defer the update while the panel is in transition
        if (panelView.isInTransition()) {
            // Retries every 400 ms until the panel leaves its transition. Each call made during a
            // transition queues its own retry.
            handler.postDelayed(StatusBarWindowView.this::updateNotificationViews, 400);
            return;
        }
        // Split the active rows into top-level rows and group children
        ArrayList<NotificationEntry> toShow = notificationEntries.getActiveNotifications();
        final int N = toShow.size();
        ArrayList<View> added = new ArrayList<>(N);
        for (int i = 0; i < N; i++) {
            NotificationEntry ent = toShow.get(i);

            // Skip dismissed or removed rows.
            if (ent.row.isDismissed() || ent.row.isRemoved()) {
                continue;
            }
            // Rows of default priority are force-expanded unless package filtering is on.
            boolean is_base = ent.notification.getNotification().priority == Notification.PRIORITY_DEFAULT;
            // A summary whose key has no children in the store is force-expanded whatever its
            // priority.
            boolean summaryForceExpand = hasNoActiveEntries(ent.notification.getKey());
            boolean forceExpand = (is_base && !filterPackages) || summaryForceExpand;
            ent.row.setForceExpanded(forceExpand, !filterPackages);
            // Add grouped notifications to their parent.
            if (groupManager.isChildInGroupWithSummary(ent.notification)) {
                ExpandableNotificationRow parent = groupManager.getGroupSummary(ent.notification);
                // Children are appended in store order, and reattachChildren later applies that
                // order inside the parent.
                List<ExpandableNotificationRow> orderedChildren = childrenByParent.get(
                        parent);
                if (orderedChildren == null) {
                    orderedChildren = new ArrayList<>();
                    childrenByParent.put(parent, orderedChildren);
                }
                orderedChildren.add(ent.row);
            } else {
                added.add(ent.row);
            }
        }
        // Any row in the stack that is not a top-level row this pass is removed, including a row
        // that has just become a group child.
        List<ExpandableNotificationRow> toRemove = new ArrayList<>();
        for (int i = 0; i < stackScroller.getChildCount(); i++) {
            View child = stackScroller.getChildAt(i);
            if (!added.contains(child) && child instanceof ExpandableNotificationRow) {
                toRemove.add((ExpandableNotificationRow) child);
            }
        }
        final int toRemoveCount = toRemove.size();
        for (int i = 0; i < toRemoveCount; i++) {
            ExpandableNotificationRow remove = toRemove.get(i);
            if (groupManager.isChildInGroupWithSummary(remove.getStatusBarNotification())) {
                // Marks the removal as a move into a group. The flag is reset after every single
                // removal.
                stackScroller.setChildTransferInProgress(true);
            }
            if (remove.isSummaryWithChildren()) {
                remove.removeAllChildren();
            }
            stackScroller.removeView(remove);
            stackScroller.setChildTransferInProgress(false);
        }
        // Runs before the additions, so children not listed in childrenByParent are detached
        // before new parents appear.
        reorderGroupChildren();
        for (int i = 0; i < added.size(); i++) {
            View stackChild = added.get(i);
            // A row with no parent is announced to visual stability and added. A row that already
            // has some other parent and is not in the stack is dropped from added, and i steps
            // back because remove shifts the list.
            if (stackChild.getParent() == null) {
                visualStability.notifyViewAddition(stackChild);
                stackScroller.addView(stackChild);
            } else if (!stackScroller.containsView(stackChild)) {
                added.remove(stackChild);
                i--;
            }
        }
        // Reads childrenByParent, so it must run before the clear further down.
        reattachChildren();
        int j = 0;
        // Walks the stack's rows in order against added, which now lists exactly the rows present.
        // On a mismatch the target moves into place only when visual stability allows; otherwise
        // this view registers to be called back once reordering is allowed.
        for (int i = 0; i < stackScroller.getChildCount(); i++) {
            View child = stackScroller.getChildAt(i);
            if (child instanceof ExpandableNotificationRow) {
                ExpandableNotificationRow target = (ExpandableNotificationRow) added.get(j++);
                if (child != target) {
                    if (visualStability.canReorderNotification(target)) {
                        stackScroller.changeViewPosition(target, i);
                    } else {
                        visualStability.addReorderingAllowedCallback(this);
                    }
                }
            }
        }
        visualStability.onReorderingFinished();
        // Cleared so the next pass never sees this pass's children.
        childrenByParent.clear();
        applySortOrder();
        stackScroller.updateSpeedBumpIndex();
        stackScroller.updateEmptyShadeView();
        updateDisplayState();
        shelfController.update();
    }

    /**
     * Adds each ordered child that is missing from its parent at its ordered index, first
     * detaching it from any other parent, and then lets the parent apply the full order. A single
     * child-order event is raised if any parent changed.
     */
    private void reattachChildren() {
        boolean changed = false;
        for (int i = 0; i < stackScroller.getChildCount(); i++) {
            View child = stackScroller.getChildAt(i);
            if (child instanceof ExpandableNotificationRow) {
                ExpandableNotificationRow parent = (ExpandableNotificationRow) child;
                List<ExpandableNotificationRow> attachedChildren = parent.getNotificationChildren();
                List<ExpandableNotificationRow> orderedChildren = childrenByParent.get(parent);
                if (orderedChildren != null) {
                    for (int j = 0; j < orderedChildren.size(); j++) {
                        ExpandableNotificationRow trans = orderedChildren.get(j);
                        // A summary with no children list yet takes every ordered child.
                        if (attachedChildren == null || !attachedChildren.contains(trans)) {
                            if (trans.getParent() != null) {
                                ((ViewGroup) trans.getParent()).removeView(trans);
                            }
                            visualStability.notifyViewAddition(trans);
                            parent.addChildNotification(trans, j);
                            stackScroller.notifyGroupChildAdded(trans);
                        }
                    }
                }
                changed |= parent.applyChildOrder(orderedChildren, this.visualStability, this);
            }
        }
        if (changed) {
            stackScroller.generateChildOrderChangedEvent();
        }
    }

    /**
     * Both brightness mirror margins start from the stack's left padding plus the matching side
     * inset, while the panel takes the insets as plain margins. Example: left padding 16 and a
     * left inset of 80 give a left mirror margin of 96.
     */
    private void updateInsetMargins() {
        FrameLayout.LayoutParams mirrorParams = (FrameLayout.LayoutParams)
                brightnessMirror.getLayoutParams();
        mirrorParams.rightMargin = stackScroller.getPaddingLeft() + insetRight;
        mirrorParams.leftMargin = stackScroller.getPaddingLeft() + insetLeft;
        brightnessMirror.requestLayout();

        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) panelView.getLayoutParams();
        params.rightMargin = insetRight;
        params.leftMargin = insetLeft;
        params.bottomMargin = insetBottom;
        panelView.requestLayout();
    }

    /**
     * Inflates a row's long-press guts and binds them by kind: snooze guts get the swipe helper
     * and relayout on height change, and info guts get the settings callback. The closed listener
     * re-measures the row unless it is going away, and clears exposedGuts only if it still points
     * at these guts.
     */
    private void setupGuts(ExpandableNotificationRow row, GutsFactory.Holder listener) {
        row.inflateGuts();
        row.setGutsView(listener);
        NotificationRecord sbn = row.getStatusBarNotification();
        // The row's plain tag is set to the package name.
        row.setTag(sbn.getPackageName());
        NotificationGuts guts = row.getGuts();
        guts.setClosedListener((NotificationGuts g) -> {
            if (!g.willBeRemoved() && !row.isRemoved()) {
                stackScroller.onHeightChanged(row,
                        !panelView.isFullyCollapsed());
            }
            if (exposedGuts == g) {
                exposedGuts = null;
            }
        });
        View gutsView = listener.getGutsView();
        if (gutsView instanceof NotificationSnooze) {
            NotificationSnooze snoozeGuts = (NotificationSnooze) gutsView;
            snoozeGuts.setSnoozeListener(stackScroller.getSwipeActionHelper());
            snoozeGuts.bind(sbn,
                    row.getBackgroundColorWithoutTint(), row.getHeaderIconColor());
            guts.setHeightChangedListener((NotificationGuts g) -> stackScroller.onHeightChanged(row, row.isShown()));
        } else if (gutsView instanceof NotificationInfo) {
            NotificationInfo.SettingsListener listener1 = new NotificationInfo.SettingsListener() {

                @Override
                public void onSettingsRequested(View view, String mPackageNameToOpen,
                                                NotificationChannel channel, int uid) {
                    StatusBarWindowView.this.openNotificationSettings(view, mPackageNameToOpen,
                            uid, channel);
                }
            };
            NotificationInfo infoView = (NotificationInfo) gutsView;
            infoView.bindNotification(mContext.getPackageManager(),
                    sbn.getPackageName(), row.getNotificationChannel(), listener1,
                    row.getUniqueChannelsNumber(), sbn, row.getBackgroundColorWithoutTint(),
                    NotificationStore.isGroupSummary(sbn), row.getEntry().isNonBlockable()
            );
        }
    }

    /**
     * One-time wiring for a newly inflated row before its first bind. Dismissing the row later
     * goes through removeEntryByKey: local removal, system cancel and pending cleanup.
     */
    private void prepareRow(NotificationRecord sbn, ExpandableNotificationRow row) {
        row.setGroupManager(groupManager);
        row.setHeadsUpManager(headsUpManager);
        row.setAboveShelfChangedListener(aboveShelfListener);
        notificationBinder.bindRow(row);
        stackScroller.onRowBound(row);

        row.setInflationCallback(this);
        row.setOnDismissRunnable(() -> removeEntryByKey(sbn.getKey()));
        row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

    }

    /**
     * Clears the notifier only for keys that were pending, so a second call with the same key does
     * nothing.
     */
    private void removeFromPending(String key) {
        if (pendingKeys.remove(key)) {
            removeEntry(key);
        }
    }

    /**
     * Builds a launch animation that reveals the activity from the row's bounds. On API 28 and
     * later a windowing mode is also set on the options.
     */
    @SuppressLint("NewApi")
    private static Bundle makeClipRevealOptions(View v) {
        ActivityOptions ao = ActivityOptions.makeClipRevealAnimation(
                v, 0, 0, v.getWidth(), v.getHeight());
        if (Build.VERSION.SDK_INT >= 28) {
            ao.setLaunchWindowingMode(4);
        }
        return ao.toBundle();
    }

    /**
     * Counts pending keys whose package field is pkg.
     */
    private int countPendingForPackage(String pkg) {
        int count = 0;
        for (String key : pendingKeys) {
            // The surrounding bars stop one package from matching another that contains its name;
            // for example, "|com.app|" does not match a key holding "|com.app.pro|".
            if (key.contains("|" + pkg + "|")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs while a summary is being removed. Each child not tied to a foreground service is marked
     * removed and kept in its parent, and the children of an autoGroup summary are also cancelled
     * in the system. If the summary was pending, the children's own removal follows 360 ms later.
     */
    private void handleGroupChildren(NotificationEntry entry) {
        if (entry != null && entry.row != null
                && entry.row.isSummaryWithChildren()) {
            NotificationRecord sbn = entry.notification;
            boolean auto = "autoGroup".equals(sbn.getNotification().getGroup());
            boolean toRemove = pendingKeys.contains(entry.key);
            final List<ExpandableNotificationRow> children =
                    entry.row.getNotificationChildren();
            for (int i = 0; i < children.size(); i++) {
                ExpandableNotificationRow row = children.get(i);

                // Foreground-service children are left as they are.
                if ((row.getStatusBarNotification().getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
                    continue;
                }

                row.setKeepInParent(true);
                row.setRemoved();
                if (auto) {
                    notificationCallback.cancelNotification(row.getStatusBarNotification().getKey());
                }
            }
            if (toRemove) {
                // Uses the children list captured before the delay. Each child is taken out of the
                // store and, if it was pending, out of the notifier.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < children.size(); i++) {
                            ExpandableNotificationRow row = children.get(i);
                            String key = row.getStatusBarNotification().getKey();
                            removeNotificationByKey(key, null);
                            removeFromPending(key);
                        }
                    }
                }, 360);
            }
        }
    }

    /**
     * Inflated against the stack so it gets layout params, but not attached by the inflater;
     * setShelf hands it to the stack.
     */
    private NotificationShelf inflateShelf() {
        NotificationShelf shelf = (NotificationShelf) LayoutInflater.from(mContext).inflate(
                R.layout.status_bar_notification_shelf, stackScroller /* root */, false);
        stackScroller.setShelf(shelf);
        return shelf;
    }

    /**
     * In landscape it returns without setting insetsApplied, so a later inset change while in
     * portrait still applies the bottom inset.
     */
    private void applyBottomInset() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            return;
        insetsApplied = true;
        headsUpManager.setInsets(0, insetBottom);
    }

    /**
     * Aborts inflation for every active entry and drops any pending entry under the same key.
     * Pending entries whose key is not active are left alone.
     */
    private void releaseAllEntries() {
        for (NotificationEntry entry : notificationEntries.getActiveNotifications()) {
            releaseEntry(entry.key, entry);
        }
    }

    /**
     * True when the store reports no child entries for this key.
     */
    private boolean hasNoActiveEntries(String key) {
        return notificationEntries.countChildren(key) == 0;
    }

    /**
     * Aborts both the pending entry of this key, if there is one, and the given entry's task;
     * either may be null.
     */
    private void releaseEntry(String key, NotificationEntry pending) {
        NotificationEntry entry = pendingEntries.remove(key);
        if (entry != null) {
            entry.abortTask();
        }
        if (pending != null) {
            pending.abortTask();
        }
    }

    /**
     * Withdraws the key's heads-up from HeadsUpNotifier, and the whole package once no pending key
     * of that package remains. The package is the second bar-separated field; for example,
     * "0|com.app|7|null|10001" gives com.app. A key with no bar fails with an index exception.
     */
    public void removeEntry(String key) {
        headsUpNotifier.remove(key);
        String pkg = key.split("\\|", 3)[1];
        if (countPendingForPackage(pkg) == 0) {
            headsUpNotifier.removePackage(pkg);
        }
    }

    /**
     * Detaches from each summary the children not listed for it this pass, except those kept in
     * their parent during a removal. A detached child that is no longer in the store is reported
     * to the stack as removed from the group.
     */
    private void reorderGroupChildren() {
        ArrayList<ExpandableNotificationRow> toShow = new ArrayList<>();
        for (int i = 0; i < stackScroller.getChildCount(); i++) {
            View child = stackScroller.getChildAt(i);
            if (child instanceof ExpandableNotificationRow) {
                ExpandableNotificationRow parent = (ExpandableNotificationRow) child;
                List<ExpandableNotificationRow> children = parent.getNotificationChildren();
                List<ExpandableNotificationRow> orderedChildren = childrenByParent.get(parent);
                if (children != null) {
                    toShow.clear();
                    for (ExpandableNotificationRow childRow : children) {
                        if (orderedChildren == null || !orderedChildren.contains(childRow)) {
                            if (!childRow.keepInParent()) {
                                toShow.add(childRow);
                            }
                        }
                    }
                    for (ExpandableNotificationRow row : toShow) {
                        parent.removeChildNotification(row);
                        NotificationRecord record = row.getStatusBarNotification();
                        if (notificationEntries.get(record.getKey()) == null) {
                            stackScroller.notifyGroupChildRemoved(row, parent.getChildrenContainer());
                        }
                    }
                }
            }
        }
    }

    /**
     * Used before a child is removed: a summary with at most one child is removed too, in the
     * system as well as here.
     */
    private void removeSummaryIfSingle(NotificationRecord sbn) {
        ExpandableNotificationRow parentToRemove = groupManager.getLogicalGroupSummary(sbn);
        if (parentToRemove != null && groupManager.getTotalNumberOfChildren(parentToRemove.getStatusBarNotification()) <= 1) {
            removeEntryByKey(parentToRemove.getEntry().key);
        }
    }

    /**
     * Closes guts centred on the view with a delay, and resets the stack's exposed menu.
     */
    private void collapseAfterClick(View view) {
        closeAndSaveGuts(false, false, true, view.getWidth() / 2,
                view.getHeight() / 2, true /* resetOffset */);
    }

    /**
     * With a summary, the runnable carries reason 0 and the summary key, which stops RowRunnable
     * from scheduling a height update. Without one, it carries the suppressor's reason.
     */
    public void postNotificationRunnable(NotificationRecord sbn, NotificationSuppressor.Result result) {
        if (result.summary != null) {
            handler.post(new RowRunnable(sbn.getKey(), 0, result.summary.getKey()));
        } else {
            handler.post(new RowRunnable(sbn.getKey(), result.reason, null));
        }
    }

    /**
     * Aborts any inflation still running for the key, and stops there for an unknown key.
     * Otherwise the entry takes the new record, the group manager compares it with the old one,
     * and the existing row is rebound before the stack is reconciled and the coordinator is told.
     */
    public void updateExistingNotification(NotificationRecord sbn, NotificationListenerService.RankingMap ranking) {
        String key = sbn.getKey();
        NotificationEntry oldEntry = notificationEntries.get(key);
        releaseEntry(key, oldEntry);
        if (oldEntry == null) {
            return;
        }
        // ranking is null when this is reached through addDelayed.
        notificationEntries.updateRanking(ranking);
        NotificationRecord oldSbn = oldEntry.notification;
        oldEntry.notification = sbn;
        groupManager.onEntryUpdated(oldEntry, oldSbn);
        oldEntry.updateFrom(sbn);
        inflateRow(oldEntry, stackScroller);
        updateNotificationViews();
        headsUpCoordinator.onNotificationUpdated(oldEntry);
        if (!sbn.isClearable()) {
            stackScroller.snapViewIfNeeded(oldEntry.row);
        }
    }

    /**
     * Reached through onRankingUpdate, which posts it on the handler.
     */
    protected void onRankingChanged(NotificationListenerService.RankingMap ranking) {
        notificationEntries.updateRanking(ranking);
        updateNotificationViews();
    }

    /**
     * Only redraws the content of existing rows; order and membership stay as they are.
     */
    public void refreshRows() {
        ArrayList<NotificationEntry> toShow = notificationEntries.getActiveNotifications();
        for (int i = 0; i < toShow.size(); i++) {
            NotificationEntry ent = toShow.get(i);
            ExpandableNotificationRow row = ent.getRow();
            if (row != null) {
                row.refreshViews();
            }
        }
    }

    /**
     * Re-filters and re-sorts the store before reconciling the stack.
     */
    public void refreshEntries() {
        notificationEntries.filterAndSort();
        updateNotificationViews();
    }

    /**
     * Starts inflating a fresh entry and parks it in pendingEntries; it reaches the store only
     * through removeEntry(NotificationEntry, int). Any older pending or active inflation for the
     * key is aborted before the new entry is parked.
     */
    public void addNotification(NotificationRecord sbn, NotificationListenerService.RankingMap ranking) {
        String key = sbn.getKey();
        notificationEntries.updateRanking(ranking);

        NotificationEntry shadeEntry = createEntry(sbn);
        NotificationEntry entry = notificationEntries.get(key);
        releaseEntry(key, entry);
        pendingEntries.put(key, shadeEntry);

        alertManager.onPendingEntryAdded(shadeEntry);
    }

     /**
     * Updates expansion and visibility of the rows in the notification list.
     */
     protected void applySortOrder() {
        final int n = stackScroller.getChildCount();
        // Push in reverse so the rows are popped in display order
        Stack<ExpandableNotificationRow> allRows = new Stack<>();
        for (int i = n - 1; i >= 0; i--) {
            View child = stackScroller.getChildAt(i);
            if (!(child instanceof ExpandableNotificationRow)) {
                continue;
            }
            allRows.push((ExpandableNotificationRow) child);
        }
        // notifs counts visible top-level rows that are not removed, so in first mode only the
        // first such row expands. Example: with stack A (a summary with a1 and a2) then B, A is
        // popped with notifs 0 and expanded. a1 and a2 are children, so they are neither expanded
        // nor counted. B sees notifs 1 and stays collapsed, and notifs ends at 2.
        int notifs = 0;
        while (!allRows.isEmpty()) {
            ExpandableNotificationRow row = allRows.pop();
            NotificationEntry entry = row.getEntry();
            boolean isTop = groupManager.isChildInGroupWithSummary(entry.notification);
            switch (groupMode) {
                case "first":
                    row.setSystemExpanded(notifs == 0 && !isTop);
                    break;
                case "all":
                    row.setSystemExpanded(true);
                    break;
                case "none":
                    row.setSystemExpanded(false);
                    break;
                default:
                    row.setSystemExpanded(notifs == 0 && !isTop);
                    break;

            }
            // A summary of a suppressed group is hidden unless it shows custom content. A row made
            // visible again gets an add animation only when it is a top-level row that is still
            // present.
            boolean suppressedSummary = groupManager.isSummaryOfSuppressedGroup(entry.notification) && !entry.showsCustomContent();
            if (suppressedSummary) { // Suppressed summary that doesn't show a custom content view.
                entry.row.setVisibility(View.GONE);
            } else {
                boolean isGone = entry.row.getVisibility() == View.GONE;
                if (isGone) {
                    entry.row.setVisibility(View.VISIBLE);
                }
                if (!isTop && !entry.row.isRemoved()) {
                    if(isGone){
                        stackScroller.generateAddAnimation(entry.row, false);
                    }
                    notifs++;
                }
            }
            // Children are pushed in reverse so they pop in order straight after their summary,
            // giving a depth-first walk.
            if (row.isSummaryWithChildren()) {
                List<ExpandableNotificationRow> children = row.getNotificationChildren();
                for (int i = children.size() - 1; i >= 0; i--) {
                    allRows.push(children.get(i));
                }
            }

        }
        // A count of 0 puts the panel into its empty state.
        panelView.updateEmptyState(notifs == 0, notificationEntries.hasFilteredNotifications());
        stackScroller.updateShelfPosition();
    }

    /**
     * Idempotent: a screenshot blur attached to the back scrim is created only when none exists,
     * and destroyed only when one does.
     */
    public void setBlurEnabled(boolean enabled) {
        if (enabled) {
            if (!isBlurActive())
                {
                blurProjectionManager = new ScreenshotBlur(mContext);
                blurProjectionManager.attachScrim((ScrimView) findViewById(R.id.scrim_behind));
            }
        } else {
            if (isBlurActive()) {
                blurProjectionManager.destroy();
                blurProjectionManager = null;
            }
        }
    }

    public boolean isBlurActive() {
        return blurProjectionManager != null;
    }

    /**
     * Only resets the stack's scroll position and does nothing to the panel itself.
     */
    public void collapsePanelIfNeeded() {
        if (stackScroller != null) stackScroller.resetScrollPosition();
    }

    /**
     * Closes the open guts, if any, from point x, y. resetOffset also resets the stack's exposed
     * menu view.
     */
    public void closeAndSaveGuts(boolean forceCollapse, boolean animate, boolean delayed,
                                 int x, int y, boolean resetOffset) {
        if (exposedGuts != null) {
            exposedGuts.closeControls(forceCollapse, delayed, x, y, animate);
        }
        if (resetOffset) {
            stackScroller.resetExposedMenuView(false,true);
        }
    }

    /**
     * Creates a new notification entry and inflates its row.
     */
    protected NotificationEntry createEntry(NotificationRecord sbn) {
        // Inflation starts here, and a newly built row is bound later through the callback in
        // inflateRow.
        NotificationEntry entry = new NotificationEntry(sbn);
        entry.initialize(mContext, sbn);
        inflateRow(entry, stackScroller);
        return entry;
    }
    /**
     * Used when inflation fails: the notification is removed locally only, without a system
     * cancel.
     */
    void removeFromRanking(NotificationRecord sbn) {
        removeNotificationByKey(sbn.getKey(), null);
    }

    /**
     * Whether to add or update is decided when the delay ends, and both paths get a null ranking.
     */
    public void addDelayed(final NotificationRecord sbn, int delay) {
        handler.postDelayed(() -> {
            if (notificationEntries.get(sbn.getKey()) != null) {
                updateExistingNotification(sbn, null);
            } else {
                addNotification(sbn, null);
            }
        }, delay);
    }

    /**
     * An entry that already has a row is reset and rebound at once. Otherwise RowInflaterTask
     * builds a row and its callback wires and binds it, so prepareRow runs once per row.
     */
    protected void inflateRow(NotificationEntry entry, ViewGroup viewGroup) {
        PackageManager packageManager = mContext.getPackageManager();
        NotificationRecord sbn = entry.notification;
        if (entry.hasRow()) {
            entry.updateFrom(sbn);
            entry.reset();
            bindNotificationRow(entry, packageManager, sbn, entry.row);
        } else {
            RowInflaterTask creator = new RowInflaterTask();
            creator.inflate(mContext, viewGroup, entry, row -> {
                prepareRow(sbn, row);
                bindNotificationRow(entry, packageManager, sbn, row);
            });
        }
    }

    /**
     * The store is refreshed first. A single dismissal also closes guts around the row and tells
     * the stack, while dismiss-all skips both steps.
     */
    @Override
    public void onRowDismissed(NotificationEntry entry, boolean byDismissAll) {
        refreshEntries();
        if (!byDismissAll) {
            closeAndSaveGuts(false, false, true,
                    entry.row.getWidth() / 2,
                    entry.row.getHeight() / 2,
                    false /* resetOffset */);
            stackScroller.onChildDismissed(entry.row);
        }
    }
    /**
     * Batch entry point. Filtering and adding run on the handler, and each notification goes
     * through addNotification as a new one.
     */
    @Override
    public void onNotificationsPosted(StatusBarNotification[] sbs, NotificationListenerService.RankingMap m) {
        if (sbs == null) return;
        // Heads-up is turned off around the batch and turned back on 500 ms later, but only if it
        // was on to begin with.
        boolean useHU = useHeadsUp;
        if (useHU) useHeadsUp = false;
        handler.post(() -> {
            String app = getResources().getString(R.string.app_name);
            for (StatusBarNotification sbn : sbs) {
                String packageName = sbn.getPackageName();
                CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE, "");
                // ignore some notifications
                if (packageName.equals("android") && String.valueOf(title).contains(app)) continue;
                // On MIUI a fixed set of system packages is skipped, along with messaging-app
                // posts whose title contains running.
                if (AppSettings.isMiui) {
                    if (packageName.equals("com.xiaomi.joyose")) continue;
                    if (packageName.equals("com.miui.mishare.connectivity")) continue;
                    if (packageName.equals("com.miui.securitycenter")) continue;
                    if (packageName.equals("com.miui.securitycore")) continue;
                    if (packageName.equals("com.miui.notification")) continue;
                    if (packageName.equals("com.miui.gallery")) continue;
                    if (packageName.equals("com.android.mms") && String.valueOf(title).contains("running"))
                        continue;
                }
                addNotification(new NotificationRecord(mContext, sbn), m);
            }
        });
        if (useHU) {//re-enable HUN
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    useHeadsUp = true;
                }
            }, 500);
        }
    }

    /**
     * Importance below 2 never qualifies. Otherwise the result is true for MessagingStyle or
     * category msg; for example, importance 3 with category msg gives true.
     */
    public boolean shouldIncreaseHeight(NotificationRecord sbn,
                                        int importance) {
        if (importance < 2) {
            return false;
        }
        if (Notification.MessagingStyle.class.equals(sbn.getNotification().getNotificationStyle()) ||
                "msg".equals(sbn.getNotification().category)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-lays out the whole stack instead of a single row, and forgets the exposed guts.
     */
    @Override
    public void onGutsClosed(NotificationGuts g) {
        stackScroller.onHeightChanged(null, true);
        exposedGuts = null;
    }

    /**
     * The lock state comes from visual stability, which setLockscreenPublicMode keeps in step.
     */
    public boolean isKeyguardShowing() {
        return visualStability.isLocked();
    }

    /**
     * On expand, the window height is restored, and restored again after layout when the panel is
     * still collapsed and attached. On collapse outside a drag, heads-up tracking is held until
     * stack animations end, and the window shrinks only if no heads-up is pinned by then. A
     * collapse during a drag shrinks the window at once; a panel that is not fully collapsed
     * leaves the window as it is.
     */
    @Override
    public void onPanelExpandChanged(boolean expanded) {
        if (expanded) {
            windowBridge.restorePanelHeight();
            if (panelView.isFullyCollapsed()) {
                panelView.requestLayout();
                if (isAttachedToWindow()) windowBridge.restorePanelHeight();
            }
            return;
        }

        if (panelView.isFullyCollapsed() && !panelView.isTracking()) {
            headsUpManager.setTrackingHeadsUp(true);
            stackScroller.runAfterAnimationFinished(() -> {
                // Only collapse once no heads-up is pinned
                if (!headsUpManager.hasPinnedHeadsUp()) {
                    headsUpManager.setTrackingHeadsUp(false);
                    if (panelView.isFullyCollapsed() && isAttachedToWindow())
                        windowBridge.shrinkPanel();
                }
            });
            return;
        }
        if (panelView.isFullyCollapsed()) windowBridge.shrinkPanel();
    }

    /**
     * Order matters here: up and cancel clear interceptTouch first, but the saved old value still
     * routes that event. All input is dropped during an expand animation, and extra pointers are
     * refused while the brightness mirror shows. A down closes controls touched outside, and a
     * down at or below mBottom starts routing the whole gesture to the panel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final boolean down = action == MotionEvent.ACTION_DOWN;
        final boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
        final boolean cancel = ev.getActionMasked() == MotionEvent.ACTION_CANCEL;
        final boolean oldInterceptTouch = interceptTouch;
        if (up || cancel) {
            interceptTouch = false;
        }
        if (expandAnimationRunning) {
            return false;
        }
        View mirror = brightnessMirror;
        if (mirror != null && mirror.getVisibility() == View.VISIBLE
                //Disallow new pointers while the brightness mirror is showing
                && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            return false;
        }
        if (down) {
            stackScroller.closeControlsIfOutsideTouch(ev);
        }
        boolean dispatchToPanel = oldInterceptTouch;
        if (down && ev.getY() >= mBottom) {
            // Touches starting below the view are routed to the panel
            interceptTouch = true;
            dispatchToPanel = true;
        }
        if (dispatchToPanel) {
            return panelView.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean hasActiveNotifications() {
        return !notificationEntries.getActiveNotifications().isEmpty();
    }

    /**
     * Notifications from this app's own package are ignored. Others are handed to
     * handleNotification on the handler as an add or an update.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn, final NotificationListenerService.RankingMap ranking) {
        if (mContext.getPackageName().equals(sbn.getPackageName())) return;
        handler.post(() -> handleNotification(this, sbn, ranking));
    }

    @Override
    public void onRowTouched(ExpandableNotificationRow row) {
        // Alerts are stopped only when system heads-up is not disabled and HeadsUpNotifier is not
        // in direct mode.
        if (!systemHeadsUpDisabled && !HeadsUpNotifier.isDirectMode)
            headsUpNotifier.stopAlerts();
    }

    public void onPanelIdle() {
        //NO-OP
    }

    public BlurController getBlurProjectionManager() {
        return blurProjectionManager;
    }

    @Override
    public String getCurrentMediaNotificationKey() {
        return currentMediaKey;
    }

    public NotificationGuts getExposedGuts() {
        return exposedGuts;
    }

    @Override
    public GroupManager getGroupManager() {
        return groupManager;
    }

    public HeadsUpManager getHeadsUpManager() {
        return headsUpManager;
    }

    public long getLastSystemHuTime() {
        return lastSystemHuTime;
    }

    /**
     * A long press opens guts with a circular reveal from the touch point; on a row whose guts are
     * already open it only closes them. The reveal radius is the distance to the farthest corner.
     * Example: guts 400 by 200 touched at 100, 50 give horz 300, vert 150 and r about 335.
     */
    protected RowTouchHelper.LongPressListener getNotificationLongClicker() {
        return new RowTouchHelper.LongPressListener() {
            @Override
            public boolean onLongPress(View v, int x, int y, GutsFactory.Holder item) {
                if (!(v instanceof ExpandableNotificationRow)) {
                    return false;
                }
                // Guts need a window; without one the press is not consumed.
                if (v.getWindowToken() == null) {
                    Log.e("YES-StatusBarWindowView", "Trying to show notification guts, but not attached to window");
                    return false;
                }
                final ExpandableNotificationRow row = (ExpandableNotificationRow) v;
                if (row.areGutsExposed()) {
                    // if a notification guts is opened already, we collapse it but never open a new one
                    closeAndSaveGuts(false, false, true, -1, -1, true);
                    return false;
                }
                StatusBarWindowView.this.setupGuts(row, item);
                final NotificationGuts guts = row.getGuts();
                // When setupGuts leaves the row without guts, the press is not consumed.
                if (guts == null) {
                    return false;
                }
                // Kept invisible until the posted runnable runs and reads the guts width and
                // height for the reveal.
                guts.setVisibility(View.INVISIBLE);
                guts.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check that we still have a window.
                        if (row.getWindowToken() == null) {
                            Log.e("YES-StatusBarWindowView", "Trying to show notification guts, but not attached to" +
                                    " window");
                            return;
                        }
                        // Close any guts that are currently opened.
                        StatusBarWindowView.this.closeAndSaveGuts(true,
                                true, true, -1, -1, false);

                        guts.setVisibility(View.VISIBLE);
                        double horz = Math.max(guts.getWidth() - x, x);
                        double vert = Math.max(guts.getHeight() - y, y);
                        float r = (float) Math.hypot(horz, vert);
                        final Animator a
                                = ViewAnimationUtils.createCircularReveal(guts, x, y, 0, r);
                        a.setDuration(360);
                        a.setInterpolator(StackInterpolators.fastOutSlowIn);
                        a.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The row's swipe offset is cleared once the reveal finishes.
                                row.resetTranslation();
                            }
                        });
                        a.start();
                        // Set the row to be in the exposed state.
                        guts.setExposed(true);
                        row.closeRemoteInput();
                        stackScroller.onHeightChanged(row, true);

                        // Recorded last, so the close above, which acts on the previous
                        // exposedGuts, never closes these new guts.
                        exposedGuts = guts;
                    }
                });
                return true;
            }
        };
    }

    public NotificationPanel getNotificationPanel() {
        return panelView;
    }

    public Iterable<NotificationEntry> getPendingNotificationsIterator() {
        return pendingEntries.values();
    }

    public DismissibleStackView getStackScrollLayout() {
        return stackScroller;
    }

    /**
     * Sends the intent, collapsing the panel when it opens an activity, and ignores any failure.
     * Outside direct mode it then finds the row owning the view by climbing to the first
     * root-namespace parent and reading its row tag. If that row's key is pending, the row is
     * removed, together with a summary left with at most one child.
     */
    @Override
    public void sendPendingIntent(View view, PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
            if (pendingIntent.isActivity()) {
                panelView.collapse(false, 1f);
                collapsePanelIfNeeded();
            }
        } catch (Exception ignored) {
        }

        if (HeadsUpNotifier.isDirectMode) {
            return;
        }
        // Find the row that hosts the clicked view
        ViewParent parent = view.getParent();
        ExpandableNotificationRow row = null;
        while (parent != null) {
            if (parent instanceof View) {
                View parView = (View) parent;
                if (parView.isRootNamespace()) {
                    row = (ExpandableNotificationRow)
                            parView.getTag(R.id.row_tag_for_content_view);
                    break;
                }
            }
            parent = parent.getParent();
        }
        if (row == null) {
            return;
        }
        if (pendingKeys.contains(row.getStatusBarNotification().getKey())) {
            removeSummaryIfSingle(row.getStatusBarNotification());
            removeEntryByKey(row.getStatusBarNotification().getKey());
        }
    }

    @Override
    public void onRankingUpdate(final NotificationListenerService.RankingMap ranking) {
        handler.post(() -> onRankingChanged(ranking));
    }

     /**
      * Moves an entry out of pendingEntries; a row already marked removed is ignored. An entry not
      * yet in the store is added, shown as an alerting view when reason has bit 4 set, and the
      * stack is rebuilt. An entry already there is rebuilt only when its low-priority state
      * changed, and is always passed to the alert manager. A media entry becomes the current media
      * key and triggers a re-sort.
      */
     @Override
    public void removeEntry(NotificationEntry entry,int reason) {
        pendingEntries.remove(entry.key);
        if (entry.row.isRemoved()) {
            return;
        }
        boolean removedByUser = notificationEntries.get(entry.key) == null;
        if (removedByUser) {
            notificationEntries.add(entry);
            if ((reason & 4) !=0 ) {
                headsUpCoordinator.showAlertingView(entry);
            }
            updateNotificationViews();
        } else {
            if (entry.row.hasLowPriorityStateUpdated()) {
                visualStability.onLowPriorityUpdated(entry);
                updateNotificationViews();
            }
            alertManager.onEntryUpdated(entry);
        }
        entry.row.setLowPriorityStateUpdated(false);
        if (entry.isMediaNotification()) {
            currentMediaKey = entry.key;
            refreshEntries();
        }
    }

    @Override
    public void refreshPanel() {
        refreshEntries();
    }

    /**
     * A group child in a collapsed group expands its group first. Once the row's expanded content
     * becomes visible, exView is clicked.
     */
    @Override
    public void setupExpandedRow(ExpandableNotificationRow exName, View exView) {
        if (exName.isChildInGroup() && !exName.areChildrenExpanded()) {
            groupManager.toggleGroupExpansion(exName.getStatusBarNotification());
        }
        exName.setUserExpanded(true);
        exName.getPrivateLayout().setOnExpandedVisibleListener(exView::performClick);
    }

     /**
      * Pending keys are skipped because this view drives their removal itself. Any other key is
      * removed locally on the handler with the given ranking.
      */
     @Override
    public void refreshEntryByKey(final String key, NotificationListenerService.RankingMap ranking) {
        if (pendingKeys.contains(key)) {
            return;
        }
        handler.post(() -> removeNotificationByKey(key, ranking));
    }

    @Override
    public void onRowInflationFailed(NotificationRecord n, Exception ex) {
        //ignore exception
        removeFromRanking(n);
    }

    /**
     * Matching keys are collected first because removeEntryByKey removes from pendingKeys, which
     * must not change while it is being iterated.
     */
    public void removePendingForPackage(String pkg) {
        ArrayList<String> keys = new ArrayList<>();
        for (String key : pendingKeys) {
            if (key.contains("|" + pkg + "|")) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            removeEntryByKey(key);
        }
    }

    /**
     * Runs in order: local removal, then system cancel, then pending cleanup, which also withdraws
     * the heads-up.
     */
    public void removeEntryByKey(String key) {
        removeNotificationByKey(key, null);
        notificationCallback.cancelNotification(key);
        removeFromPending(key);
    }

    /**
     * Local removal only. Inflation is aborted, the row is marked removed and its stack state
     * cleaned before the group children are handled. When the store drops the key and nothing else
     * is active, the panel collapses unless it is being dragged or quick settings are open.
     * Heads-up, alert and media-key state are cleared last.
     */
    public void removeNotificationByKey(final String key, final NotificationListenerService.RankingMap ranking) {
        if (panelView != null && panelView.mediaDataManager != null) {
            panelView.mediaDataManager.onNotificationRemoved(key);
        }
        NotificationEntry entry = notificationEntries.get(key);
        releaseEntry(key, entry);
        if (entry != null) {
            if (entry.row != null) {
                entry.row.setRemoved();
                stackScroller.cleanUpViewState(entry.row);
            }
            handleGroupChildren(entry);
            if (removeRankedEntry(key, ranking)) {
                if (!hasActiveNotifications() && !panelView.isTracking() &&
                        !panelView.isQsExpanded()) {
                    panelView.collapse(false, 1f);
                    collapsePanelIfNeeded();
                }
            }
            headsUpCoordinator.onNotificationRemoved(key);
            alertManager.onEntryRemoved(entry);
            if (key.equals(currentMediaKey)) {
                currentMediaKey = null;
            }
        }
    }

    /**
     * Returns false when the store did not hold the key, and reconciles the stack only after a
     * real removal.
     */
    protected boolean removeRankedEntry(String key, NotificationListenerService.RankingMap ranking) {
        if (notificationEntries.remove(key, ranking) == null) {
            return false;
        }
        updateNotificationViews();
        return true;
    }

    @Override
    public void onHeadsUpPanelReady(ExpandableNotificationRow row) {
    }

    /**
     * Each side takes the larger of the display cutout's safe inset (API 28 and up) and the stable
     * inset; for example, cutout left 80 and stable left 0 give 80. Margins are touched only when
     * some value changes.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int newRight = 0;
        int newLeft = 0;
        int newBottom = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout != null) {
                newLeft = displayCutout.getSafeInsetLeft();
                newRight = displayCutout.getSafeInsetRight();
                newBottom = displayCutout.getSafeInsetBottom();
            }
        }
        newLeft = Math.max(insets.getStableInsetLeft(), newLeft);
        newRight = Math.max(insets.getStableInsetRight(), newRight);
        newBottom = Math.max(insets.getStableInsetBottom(), newBottom);
        if (newRight != insetRight || newLeft != insetLeft || newBottom != insetBottom) {
            insetRight = newRight;
            insetLeft = newLeft;
            insetBottom = newBottom;

            if (!insetsApplied)
                applyBottomInset();
            updateInsetMargins();

        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FrameLayout.LayoutParams mirrorParams = (FrameLayout.LayoutParams)
                brightnessMirror.getLayoutParams();
        Resources res = getContext().getResources();
        mirrorParams.width = res.getDimensionPixelSize(R.dimen.notification_panel_width);
        // MATCH_PARENT is left as is; a fixed width is narrowed by the stack's padding on both
        // sides.
        if (mirrorParams.width != ViewGroup.LayoutParams.MATCH_PARENT)
            mirrorParams.width -= stackScroller.getPaddingLeft() * 2;
        // Example: a width of 400 px with left padding 16 becomes 368.
        brightnessMirror.requestLayout();
    }

    /**
     * Tears down in order: pending inflation, the heads-up status bar controller, the height
     * updater, all queued handler work, the settings observer and the blur. Delayed runnables
     * posted earlier never fire after this.
     */
    @Override
    public void onDetachedFromWindow() {
        releaseAllEntries();
        super.onDetachedFromWindow();
        headsUpStatusBarController.destroy();
        heightUpdater.release();
        handler.removeCallbacksAndMessages(null);
        if (systemHeadsUp.registered) {
            systemHeadsUp.registered = false;
            mContext.getContentResolver().unregisterContentObserver(systemHeadsUp);
        }
        if (isBlurActive()) {
            blurProjectionManager.destroy();
            blurProjectionManager = null;
        }
    }

    /**
     * All wiring happens here, and the order counts. The store must exist before
     * updateDisplayState, and the stack before the shelf. The binder callbacks only touch
     * headsUpManager when they fire, after it has been created below.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        brightnessMirror = findViewById(R.id.brightness_mirror);
        stackScroller = (DismissibleStackView) findViewById(R.id.notification_stack_scroller);
        panelView = (NotificationPanel) findViewById(R.id.notification_panel);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        panelView.setScrimController(new ScrimController((ScrimView) findViewById(R.id.scrim_behind),
                prefs.getInt("scrim_color", 0xB6000000)));
        panelView.attach(this);
        groupManager = new GroupManager();
        groupManager.setOnGroupChangeListener(stackScroller);
        stackScroller.setGroupManager(groupManager);
        stackScroller.setLongPressListener(getNotificationLongClicker());
        notificationEntries = new NotificationStore(this);
        stackScroller.setWindowView(this);
        panelView.updateEmptyState(true, false);
        heightUpdater = new HeightUpdater(this);
        shelfController = new ShelfLayoutController(stackScroller);
        int statusBarHeight = statusBarHost.getStatusBarHeight();
        NotificationShelf shelf1 = inflateShelf();
        shelf1.setStatusBarHeight(statusBarHeight);
        stackScroller.setStatusBarHeight(statusBarHeight);
        shelfController.setShelf(shelf1);
        visualStability.setStackScroller(stackScroller);
        panelView.setVisualStabilityManager(visualStability);
        updateDisplayState();

        notificationBinder = new NotificationBinder();
        notificationBinder.setUp(this,
                new EntryCallbacks.Removal() {
                    @Override
                    public void onUpdate() {
                        stackScroller.updateTopPadding();
                        stackScroller.requestChildrenUpdate();
                    }

                    @Override
                    public void onHeadsUpChanged(NotificationEntry entry, boolean signalNextAlert) {
                        headsUpManager.removeHeadsUpEntry(entry, signalNextAlert);
                        entry.row.setHeadsUpAnimatingAway(true);
                        updateDisplayState();
                    }

                    @Override
                    public void onEntryShown(NotificationEntry entry) {
                        stackScroller.generateHeadsUpAnimation(entry.row);
                    }
                },
                new EntryCallbacks.Dismiss() {
                    @Override
                    public void onDismissed(NotificationEntry entry) {
                        // Only pending keys are handled. After 320 ms the summary goes if it would
                        // be left alone, the window shrinks when the panel is collapsed, the key
                        // is removed everywhere and any heads-up is released.
                        if (!pendingKeys.contains(entry.key)) {
                            return;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeSummaryIfSingle(entry.notification);
                                if (panelView.isFullyCollapsed()) windowBridge.shrinkPanel();
                                removeEntryByKey(entry.key);
                                if (headsUpManager.isHeadsUp(entry.key)) {
                                    headsUpManager.releaseAllImmediately();
                                }
                            }
                        }, 320);
                    }
                });

        aboveShelfListener = new AboveShelfObserver(stackScroller);
        aboveShelfListener.setListener((AboveShelfObserver.Listener) findViewById(R.id.notification_container_parent));
        alertManager = new EntryAlerter(this, groupManager);
        headsUpManager = new HeadsUpManager(mContext, this, groupManager, visualStability,
                statusBarHeight);
        headsUpCoordinator = new HeadsUpCoordinator(notificationBinder,
                visualStability, headsUpManager);

        headsUpStatusBarController = new HeadsUpStatusBarController(headsUpManager,
                (HeadsUpStatusBarView) findViewById(R.id.heads_up_status_bar_view), stackScroller, panelView);

        // This view, the panel, the group manager, the alert manager and visual stability all
        // listen for heads-up changes.
        headsUpManager.addListener(this);
        headsUpManager.addListener(panelView);
        headsUpManager.addListener(groupManager);
        headsUpManager.addListener(alertManager);
        headsUpManager.addListener(visualStability);
        panelView.setHeadsUpManager(headsUpManager);
        stackScroller.setHeadsUpManager(headsUpManager);
        groupManager.setHeadsUpManager(headsUpManager);
        alertManager.setHeadsUpManager(headsUpManager);
        notificationEntries.setHeadsUpManager(headsUpManager);
        // The expand animator exists only on API 23 and up. Without it, clicks send their intents
        // without the clip reveal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gestureController = new NotificationExpandAnimator(this, panelView, stackScroller);
        }
        headsUpNotifier = new HeadsUpNotifier(mContext);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In full screen with a gesture listener, every event is taken so that onTouchEvent can
        // hand it over. A down on a collapsed panel resets an active blur.
        if (isFullScreen && systemGestureListener != null) {
            return true;
        }
        if (isBlurActive() && panelView.isFullyCollapsed() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            blurProjectionManager.reset();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Full-screen gestures are consumed here by the listener.
        if (isFullScreen && systemGestureListener != null) {
            systemGestureListener.onTouchEvent(event);
            return true;
        }
        // A drag that starts on the collapsed status strip goes to the panel until it ends.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && panelView.isFullyCollapsed()) {
            interceptTouch = true;
            return panelView.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Cancels everything in the system, then withdraws each pending key from HeadsUpNotifier
     * before clearing the set. removeEntry does not change pendingKeys, so iterating over it here
     * is fine.
     */
    public void clearAllNotifications() {
        notificationCallback.cancelAllNotifications();
        if (pendingKeys.isEmpty()) return;
        for (String key : pendingKeys) {
            removeEntry(key);
        }
        pendingKeys.clear();
    }

    public void setColorizeHeadsUpBadge(boolean colorize) {
        headsUpStatusBarController.setColorizeBadge(colorize);
    }

    public void setDisableHuInFullscreen(boolean disableHuInFullscreen) {
        this.disableHuInFullscreen = disableHuInFullscreen;
    }

    public void setExpandAnimationRunning(boolean running) {
        this.expandAnimationRunning = running;
    }

    public void setHeadsUpNoBadge(boolean headsUpNoBadge) {
        headsUpStatusBarController.setNoBadge(headsUpNoBadge);
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.isFullScreen = fullScreen;
    }

    /**
     * Does nothing when the state is unchanged. With package filtering on, only visual stability
     * changes; otherwise sensitive hiding and the quick settings lock follow the new state.
     */
    public void setLockscreenPublicMode(boolean publicMode) {
        if (visualStability.isLocked() == publicMode) {
            return;
        }
        if (!filterPackages) {
            stackScroller.setHideSensitive(publicMode, false);
            panelView.qsContainer.getQsPanel().getHost().setLocked(publicMode);
        }
        visualStability.setUnlocked(!publicMode);
    }

    @Override
    public void setNoMan(NLService1.Callback callback) {
        // This callback is the one used here to hide, cancel and snooze notifications in the
        // system.
        notificationCallback = callback;
        // A dismissed media carousel cancels its players' notifications through the listener.
        if (panelView != null && panelView.mediaCarousel != null) {
            panelView.mediaCarousel.setNotificationCallback(callback);
        }
    }

    public void setSystemGestureListener(TouchTracker systemGestureListener) {
        this.systemGestureListener = systemGestureListener;
    }

    public void setSystemHeadsUpDisabled(boolean systemHeadsUpDisabled) {
        this.systemHeadsUpDisabled = systemHeadsUpDisabled;
    }

    /**
     * Posts or updates one notification from the listener; the batch and single paths and the
     * media carousel end here.
     */
    public static void handleNotification(StatusBarWindowView view, StatusBarNotification sbn,
                                          NotificationListenerService.RankingMap ranking) {
        NotificationRecord notificationRecord = new NotificationRecord(view.mContext, sbn);
        // Media notifications also go to the media data manager before the normal add or update.
        if (view.panelView != null && view.panelView.mediaDataManager != null && sbn.getNotification().isMediaNotification()) {
            view.panelView.mediaDataManager.onNotificationAdded(sbn.getKey(), sbn, null);
        }
        if (view.notificationEntries.get(notificationRecord.getKey()) != null) {
            view.updateExistingNotification(notificationRecord, ranking);
        } else {
            view.addNotification(notificationRecord, ranking);
        }
    }

    public void setWindowBridge(PanelWindowManager windowBridge) {
        this.windowBridge = windowBridge;
    }

    /**
     * Before the panel opens: open guts close and heads-up rows go back into the shade.
     */
    public void prepareExpand() {
        closeAndSaveGuts(true, false, false, -1, -1, true);
        if (headsUpManager != null) {
            headsUpManager.releaseAllImmediately();
        }
    }

    /**
     * The keyboard height becomes the stack's bottom padding, so an inline reply stays visible.
     */
    public void setImeHeight(int imeHeight) {
        stackScroller.setPadding(stackScroller.getPaddingLeft(), stackScroller.getPaddingTop(),
                stackScroller.getPaddingRight(), imeHeight);
    }

    public void setUsersAllowsPrivateNotificationsInPublic(boolean allow) {
        stackScroller.setAllowPrivateInPublic(allow);
    }

    public void setAutoExpandNotificationsOption(String mode) {
        setGroupMode(mode, filterPackages);
    }

    /**
     * Removes the row here and cancels the notification in the system.
     */
    public void removeNotification(String key) {
        removeEntryByKey(key);
    }

    public void removeNotification(String key, NotificationListenerService.RankingMap ranking) {
        removeNotificationByKey(key, ranking);
    }

    /**
     * Takes the row out of the shade only; the system keeps the notification.
     */
    public void hideNotification(String key) {
        removeNotificationByKey(key, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        systemHeadsUp.register();
    }

    /**
     * Follows the system's heads_up_notifications_enabled setting.
     */
    public final class SystemHeadsUp extends android.database.ContentObserver {
        /**
         * Follows the global setting, read with 1 as the default, so a missing value counts as
         * enabled.
         */
        public boolean enabled = true;
        private boolean registered;

        SystemHeadsUp() {
            // Change callbacks arrive on the view's handler.
            super(handler);
        }

        /**
         * Registers at most once but always re-reads the setting, so a value changed while
         * detached is picked up.
         */
        void register() {
            if (!registered) {
                registered = true;
                mContext.getContentResolver().registerContentObserver(
                        Settings.Global.getUriFor("heads_up_notifications_enabled"), false, this);
            }
            onChange(false);
        }

        @Override
        public void onChange(boolean selfChange) {
            enabled = Settings.Global.getInt(mContext.getContentResolver(),
                    "heads_up_notifications_enabled", 1) != 0;
        }
    }

    /**
     * Writes the static flag for every instance. Turning it off releases every current heads-up at
     * once.
     */
    public void setUseHeadsUp(boolean useHeadsUp) {
        StatusBarWindowView.useHeadsUp = useHeadsUp;
        HeadsUpManagerState hum = headsUpManager;
        if (hum != null && !useHeadsUp) {
            hum.releaseAllImmediately();
        }
    }

    /**
     * filter is stored every time. The mode is applied, and rows are re-expanded, when no mode has
     * been set yet, or when the store is non-empty and the mode differs.
     */
    public void setGroupMode(String mode, boolean filter) {
        filterPackages = filter;
        if (!notificationEntries.isEmpty() && !mode.equals(groupMode) || groupMode == null) {
            groupMode = mode;
            applySortOrder();
        }
    }

     /**
      * Posted by postNotificationRunnable. When it runs, the entry for key is looked up again, and
      * nothing happens if it is gone. A summary with children dispatches each child; otherwise the
      * notification itself is dispatched.
      */
     protected class RowRunnable implements Runnable {

        private final String key;
        private final int reason;
        private final String summaryKey;

        RowRunnable(String key, int reason, String summary) {
            this.key = key;
            this.reason = reason;
            this.summaryKey = summary;
        }

        /**
         * On API 26 and up, a key this view did not hide is snoozed in the system with reason. A
         * pending key, or any key below API 26, is removed outright, and when there is no summary
         * key a height update is scheduled.
         */
        void dispatchNotification(NotificationRecord sbn) {
            String key = sbn.getKey();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !pendingKeys.contains(key)) {
                notificationCallback.snoozeNotification(key, reason);
            } else {
                removeEntryByKey(key);
                if (summaryKey == null) {
                    heightUpdater.schedule(sbn, reason);
                }
            }
        }

        @Override
        public void run() {
            NotificationEntry cachedEntry = notificationEntries.get(key);
            if (cachedEntry == null) return;
            NotificationRecord sbn = cachedEntry.notification;
            if (sbn.isGroup()) {
                if (cachedEntry.row.isSummaryWithChildren()) {
                    final List<ExpandableNotificationRow> children =
                            cachedEntry.row.getNotificationChildren();
                    for (int i = 0; i < children.size(); i++) {
                        dispatchNotification(children.get(i).getStatusBarNotification());
                    }
                } else {
                    dispatchNotification(sbn);
                }
            } else {
                dispatchNotification(sbn);
            }
        }
    }

    @SuppressLint("NewApi")
    private final class NotificationClicker implements View.OnClickListener {

        /**
         * True when the row's swipe menu is showing; a click then only slides the row back.
         */
        private boolean canClick(final ExpandableNotificationRow row) {
            return row.getProvider() != null && row.getProvider().isMenuVisible();
        }

        /**
         * Requires auto-cancel and no foreground service; only notifications passing this are
         * removed after a click.
         */
        private boolean isClickable(NotificationRecord record) {
            int flag = record.getNotification().flags;
            return (flag & Notification.FLAG_AUTO_CANCEL) ==
                    Notification.FLAG_AUTO_CANCEL && (flag & Notification.FLAG_FOREGROUND_SERVICE) == 0;
        }

        public void bindClickListener(ExpandableNotificationRow row, final NotificationRecord sbn) {
            if (sbn.getNotification().contentIntent != null) {
                row.setOnClickListener(this);
            } else {
                row.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(final View view) {
            if (!(view instanceof ExpandableNotificationRow)) {
                Log.e("YES-StatusBarWindowView", "NotificationClicker called on a view that is not a notification row.");
                return;
            }

            final ExpandableNotificationRow row = (ExpandableNotificationRow) view;
            final NotificationRecord sbn = row.getStatusBarNotification();
            if (sbn == null) {
                Log.e("YES-StatusBarWindowView", "NotificationClicker called on an unclickable notification,");
                return;
            }

            // Check if the notification is displaying the menu, if so slide notification back
            if (canClick(row)) {
                row.animateTranslateNotification(0);
                return;
            } else if (row.isChildInGroup() && canClick(row.getNotificationParent())) {
                row.getNotificationParent().animateTranslateNotification(0);
                return;
            }

            if (row.isSummaryWithChildren() && row.areChildrenExpanded()) {
                // Ignore clicks on expanded groups
                return;
            }

            // The just-clicked flag lasts only until the handler's next message.
            row.setJustClicked(true);
            handler.post(() -> row.setJustClicked(false));

            final PendingIntent intent = sbn.getNotification().contentIntent;

            // A clicked heads-up is released into the shade at once, and marked as clicked when
            // the panel is collapsed.
            if (headsUpManager != null
                    && headsUpManager.isHeadsUp(sbn.getKey())) {
                if (panelView.isFullyCollapsed()) {
                    row.setHeadsUpClicked(true);
                }

                // Release the HUN notification to the shade.
                headsUpManager.releaseImmediately(sbn.getKey(), true);
            }
            final NotificationRecord parentToCancel;
            // When the clicked notification is the only child and both it and its summary
            // auto-cancel, the summary is removed after the click, and this code does not remove
            // the child itself.
            if (isClickable(sbn) && groupManager.isOnlyChildInGroup(sbn)) {
                final NotificationRecord summarySbn = groupManager.getLogicalGroupSummary(sbn).getStatusBarNotification();
                if (isClickable(summarySbn)) {
                    parentToCancel = summarySbn;
                } else {
                    parentToCancel = null;
                }
            } else {
                parentToCancel = null;
            }
            // Dispatch the intent if necessary
            Thread t = new Thread() {
                @Override
                public void run() {
                    // Runs off the main thread and swallows send failures. Removals are posted
                    // back to the handler and wait 400 or 360 ms while the panel is in transition.
                    if (intent != null) {
                        try {
                            if (gestureController != null) {
                                intent.send(null, 0, null, null, null, null, makeClipRevealOptions(row));
                                gestureController.onIntentStarted(row);
                            } else {
                                intent.send(null, 0, null, null, null, null);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (parentToCancel != null) {
                        final Runnable runnable = () -> removeEntryByKey(parentToCancel.getKey());
                        handler.post(() -> {
                            if (panelView.isInTransition()) {
                                handler.postDelayed(runnable, 400);
                            } else {
                                runnable.run();
                            }
                        });
                    } else if (isClickable(sbn)) {
                        final Runnable runnable = () -> removeEntryByKey(sbn.getKey());
                        handler.post(() -> {
                            if (panelView.isInTransition()) {
                                handler.postDelayed(runnable, 360);
                            } else {
                                runnable.run();
                            }
                        });
                    }
                }
            };
            t.start();
            // The panel collapses and guts close right away, without waiting for the intent.
            panelView.collapse(false, 1f);
            closeAndSaveGuts(true, true, true, -1, -1, true);
            collapsePanelIfNeeded();
        }
    }
}
