package com.welvelia.shades.stack;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.welvelia.ons.R;
import com.welvelia.shades.panel.StatusBarWindowView;

import java.util.ArrayList;

/**
 * The notification stack: rows top to bottom, the shelf last. A row dragged sideways past 40% of
 * its width (or flung) is dismissed; a vertical drag scrolls; a long press opens the guts.
 */
public class DismissibleStackView extends LinearLayout implements GroupManager.OnGroupChangeListener,
        NotificationListContainer, NotificationSnooze.SnoozeListener {

    public interface StackChangeListener {
        void onStackChanged();
    }

    public static final class AmbientState {
        public int expandTopChange;
    }

    public StatusBarWindowView statusBarWindow;
    public final AmbientState ambientState = new AmbientState();
    public final ArrayList<StackChangeListener> changeListeners = new ArrayList<>();
    public GroupManager groupManager;
    public HeadsUpManager headsUpManager;
    public RowTouchHelper.LongPressListener longPressListener;
    public NotificationShelf shelf;
    public StackHeader stackHeader;
    public final SectionManager sectionManager = new SectionManager();
    public int cornerRadius;
    public ExpandableNotificationRow expandingNotification;
    public int statusBarHeight;
    public boolean dismissAllInProgress;
    public boolean childTransferInProgress;
    public boolean allowPrivateInPublic;
    public boolean hideSensitive;
    public boolean shouldShowShelfOnly;
    public boolean receivedDownJustBeforeAnimating;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ExpandableNotificationRow touchedRow;
    private float downX;
    private float downY;
    private float lastY;
    private boolean swiping;
    private boolean scrolling;
    private int lastTouchX;
    private int lastTouchY;
    private int appliedTopChange;

    public DismissibleStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
    }

    public void setWindowView(StatusBarWindowView window) {
        statusBarWindow = window;
    }

    public void setGroupManager(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public void setLongPressListener(RowTouchHelper.LongPressListener listener) {
        longPressListener = listener;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setShelf(NotificationShelf shelf) {
        this.shelf = shelf;
        stackHeader = new StackHeader(shelf);
        addView(shelf);
        shelf.clearAll.setOnClickListener(v -> clearAll());
    }

    /**
     * Rows go before the shelf, which stays last.
     */
    @Override
    public void addView(View child) {
        int index = shelf != null && shelf.getParent() == this ? indexOfChild(shelf) : -1;
        super.addView(child, index);
    }

    public void changeViewPosition(View child, int index) {
        if (indexOfChild(child) == index) return;
        removeView(child);
        super.addView(child, Math.min(index, getChildCount()));
    }

    public boolean containsView(View v) {
        return v.getParent() == this;
    }

    public boolean hasActiveChildren(int unused) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableNotificationRow && child.getVisibility() != GONE
                    && !((ExpandableNotificationRow) child).isRemoved()) {
                return true;
            }
        }
        return false;
    }

    public void onRowBound(ExpandableNotificationRow row) {
        row.setOnLongClickListener(v -> longPressListener != null
                && longPressListener.onLongPress(row, lastTouchX, lastTouchY,
                new GutsFactory.Holder(getContext(), R.layout.notification_info)));
    }

    public void showSnooze(ExpandableNotificationRow row) {
        if (row.getGuts() != null) row.getGuts().closeControls(true, false, -1, -1, false);
        if (longPressListener != null) {
            longPressListener.onLongPress(row, row.getWidth() / 2, row.getHeight() / 2,
                    new GutsFactory.Holder(getContext(), R.layout.notification_snooze));
        }
    }

    public NotificationSnooze.SnoozeListener getSwipeActionHelper() {
        return this;
    }

    @Override
    public void snooze(NotificationRecord sbn, NotificationSuppressor.Result result) {
        statusBarWindow.closeAndSaveGuts(true, false, false, -1, -1, true);
        statusBarWindow.postNotificationRunnable(sbn, result);
    }

    /**
     * Removes every row that can be dismissed, then cancels all in the system.
     */
    public void clearAll() {
        ArrayList<ExpandableNotificationRow> rows = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableNotificationRow) rows.add((ExpandableNotificationRow) child);
        }
        setDismissAllInProgress(true);
        for (ExpandableNotificationRow row : rows) {
            if (row.isDismissable() && !row.isDismissed()) {
                row.dismissed = true;
                statusBarWindow.removeNotification(row.getEntry().key, null);
            } else {
                row.resetTranslation();
            }
        }
        statusBarWindow.clearAllNotifications();
        new DismissAllRunnable(this, () -> statusBarWindow.collapsePanelIfNeeded()).run();
    }

    public void setDismissAllInProgress(boolean inProgress) {
        dismissAllInProgress = inProgress;
    }

    public void setChildTransferInProgress(boolean inProgress) {
        childTransferInProgress = inProgress;
    }

    public void setAllowPrivateInPublic(boolean allow) {
        allowPrivateInPublic = allow;
        setHideSensitive(hideSensitive, false);
    }

    /**
     * In public mode rows show only their public version, unless the user allows private content.
     */
    public void setHideSensitive(boolean hide, boolean animate) {
        hideSensitive = hide;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableNotificationRow) {
                ((ExpandableNotificationRow) child).setHideSensitive(hide && !allowPrivateInPublic);
            }
        }
    }

    public void setShouldShowShelfOnly(boolean shelfOnly) {
        shouldShowShelfOnly = shelfOnly;
    }

    @Override
    public void setExpandingNotification(ExpandableNotificationRow row) {
        expandingNotification = row;
    }

    @Override
    public void onGroupExpansionChanged(ExpandableNotificationRow row, boolean expanded) {
        row.applyExpansion();
        requestLayout();
    }

    public void notifyGroupChildAdded(ExpandableNotificationRow row) {
        row.setHideSensitive(hideSensitive && !allowPrivateInPublic);
    }

    public void notifyGroupChildRemoved(ExpandableNotificationRow row, View container) {
        row.resetTranslation();
    }

    public void generateChildOrderChangedEvent() {
        for (StackChangeListener l : new ArrayList<>(changeListeners)) l.onStackChanged();
    }

    public void generateAddAnimation(ExpandableNotificationRow row, boolean fromMoreCard) {
        row.setAlpha(0f);
        row.animate().alpha(1f).setDuration(220).setInterpolator(StackInterpolators.ALPHA_IN).start();
    }

    public void generateHeadsUpAnimation(ExpandableNotificationRow row) {
        row.setTranslationY(-statusBarHeight);
        row.animate().translationY(0).setDuration(220).setInterpolator(StackInterpolators.fastOutSlowIn).start();
    }

    public void cleanUpViewState(ExpandableNotificationRow row) {
        row.animate().cancel();
    }

    public void onChildDismissed(View child) {
        touchedRow = null;
        swiping = false;
    }

    public void onHeightChanged(ExpandableNotificationRow row, boolean animate) {
        requestLayout();
    }

    /**
     * The launch animation's top change moves the stack on top of where the panel put it.
     */
    public void requestChildrenUpdate() {
        int change = ambientState.expandTopChange;
        if (change != appliedTopChange) {
            setTranslationY(getTranslationY() + change - appliedTopChange);
            appliedTopChange = change;
        }
        invalidate();
    }

    public void resetExposedMenuView(boolean animate, boolean force) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableNotificationRow && !((ExpandableNotificationRow) child).isDismissed()) {
                child.setTranslationX(0);
            }
        }
    }

    public void snapViewIfNeeded(ExpandableNotificationRow row) {
        if (row != null && row.getTranslationX() != 0 && !row.isDismissed()) {
            row.animateTranslateNotification(0);
        }
    }

    public void resetScrollPosition() {
        scrollTo(0, 0);
    }

    public void runAfterAnimationFinished(Runnable runnable) {
        post(runnable);
    }

    public void updateEmptyShadeView() {
        if (shelf != null) shelf.setEmptyVisible(!hasActiveChildren(0));
    }

    public void updateFooterVisibility(boolean visible, boolean hasChildren) {
        if (shelf != null) shelf.setFooterVisible(visible && hasChildren);
    }

    public void updateShelfPosition() {
        if (shelf != null && indexOfChild(shelf) != getChildCount() - 1) {
            removeView(shelf);
            addView(shelf);
        }
    }

    public void updateSpeedBumpIndex() {
        invalidate();
    }

    public void updateTopPadding() {
        requestLayout();
    }

    /**
     * Shows the current section's header only while sections are on.
     */
    public void updateSections() {
        View header = sectionManager.currentHeader;
        if (header != null) {
            header.setVisibility(sectionManager.enabled ? VISIBLE : GONE);
        }
        requestLayout();
    }

    public void updateColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableNotificationRow) {
                ((ExpandableNotificationRow) child).updateColors();
            }
        }
    }

    /**
     * A touch outside the open guts closes them.
     */
    public void closeControlsIfOutsideTouch(MotionEvent ev) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableNotificationRow && ((ExpandableNotificationRow) child).areGutsExposed()) {
                NotificationGuts guts = ((ExpandableNotificationRow) child).getGuts();
                Rect r = new Rect();
                guts.getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    statusBarWindow.closeAndSaveGuts(false, false, true, -1, -1, false);
                }
            }
        }
    }

    private ExpandableNotificationRow rowAt(float x, float y) {
        float sy = y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandableNotificationRow && child.getVisibility() == VISIBLE
                    && sy >= child.getTop() && sy < child.getBottom() && x >= child.getLeft() && x < child.getRight()) {
                return (ExpandableNotificationRow) child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return swiping || scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    private void handleTouch(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker.clear();
                velocityTracker.addMovement(ev);
                downX = ev.getX();
                downY = lastY = ev.getY();
                lastTouchX = (int) ev.getX();
                lastTouchY = (int) ev.getY();
                swiping = scrolling = false;
                touchedRow = rowAt(ev.getX(), ev.getY());
                if (touchedRow != null) {
                    lastTouchX -= touchedRow.getLeft();
                    lastTouchY -= touchedRow.getTop() - getScrollY();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && !scrolling) {
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && touchedRow != null
                            && !touchedRow.areGutsExposed()) {
                        swiping = true;
                        touchedRow.cancelLongPress();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (Math.abs(dy) > touchSlop) {
                        scrolling = true;
                        if (touchedRow != null) touchedRow.cancelLongPress();
                    }
                }
                if (swiping) {
                    touchedRow.setTranslationX(dx);
                    touchedRow.setAlpha(1f - Math.min(1f, Math.abs(dx) / touchedRow.getWidth()));
                } else if (scrolling) {
                    // The panel moves the stack down below quick settings, out of the window's bottom.
                    scrollTo(0, (int) Math.max(0, Math.min(getScrollRange(), getScrollY() + lastY - ev.getY())));
                }
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.addMovement(ev);
                if (swiping) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float dx = ev.getX() - downX;
                    float vx = velocityTracker.getXVelocity();
                    boolean fling = Math.abs(vx) > minFlingVelocity && Math.signum(vx) == Math.signum(dx);
                    boolean far = Math.abs(dx) > touchedRow.getWidth() * 0.4f;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (fling || far)
                            && touchedRow.isDismissable()) {
                        dismissRow(touchedRow, dx);
                    } else {
                        touchedRow.resetTranslation();
                    }
                }
                swiping = scrolling = false;
                break;
        }
    }

    private int getScrollRange() {
        return Math.max(0, getChildrenHeight() + (int) getTranslationY() - getHeight());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction > 0 ? getScrollY() < getScrollRange() : getScrollY() > 0;
    }

    private int getChildrenHeight() {
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) h += getChildAt(i).getHeight();
        }
        return h;
    }

    private void dismissRow(ExpandableNotificationRow row, float dx) {
        row.dismissed = true;
        row.animate().translationX(Math.signum(dx) * row.getWidth()).alpha(0f).setDuration(150).start();
        row.performDismiss(false);
    }

    public int maxTopPadding;
    public View qsContainer;

    /**
     * The QS frame above the stack: its largest height plus the notification padding.
     */
    public void setMaxTopPadding(int maxTopPadding) {
        this.maxTopPadding = maxTopPadding;
        updateTopPadding();
    }

    public void setQsContainer(View qsContainer) {
        this.qsContainer = qsContainer;
    }
}
