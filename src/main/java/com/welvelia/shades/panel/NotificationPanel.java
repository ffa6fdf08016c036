package com.welvelia.shades.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.welvelia.shades.R;
import com.welvelia.shades.media.AudioRouteTracker;
import com.welvelia.shades.media.MediaCarouselController;
import com.welvelia.shades.media.MediaDataFilter;
import com.welvelia.shades.media.MediaDataManager;
import com.welvelia.shades.panel.qs.QSContainer;
import com.welvelia.shades.panel.qs.QuickStatusBarHeader;
import com.welvelia.shades.stack.DismissibleStackView;
import com.welvelia.shades.stack.HeadsUpManager;
import com.welvelia.shades.stack.ScrimController;
import com.welvelia.shades.stack.VisualStabilityManager;

import app.settings.backup.MainThreadExecutor;
import app.shades.listeners.ClearAnimatorEndListener;
import app.shades.listeners.PanelBackgroundHolder;
import app.shades.listeners.QsExpansionListener;
import app.shades.listeners.QsReinflateListener;
import settings.ActivityLauncher;
import settings.AppSettings;
import ui.trigger.EdgeTriggerManager;

/**
 * The shade: a container holding the QS frame and the notification stack, expanded and collapsed
 * as a whole by PanelView. The most recently inflated panel answers the static collapse calls.
 */
public class NotificationPanel extends PanelView implements PanelCallbacks {
    public static NotificationPanel instance;

    public StatusBarWindowView statusBarWindow;
    public NotificationsQuickSettingsContainer notificationContainerParent;
    public AutoReinflateContainer qsFrame;
    public QSContainer qsContainer;
    public QuickStatusBarHeader statusHeader;
    public DismissibleStackView notificationStackScroller;
    public MediaCarouselController mediaCarousel;
    public MediaDataManager mediaDataManager;
    public PanelBackgroundHolder backgroundHolder;
    public ScrimController scrimController;
    public HeadsUpManager headsUpManager;
    public VisualStabilityManager visualStabilityManager;
    public EdgeTriggerManager triggersManager;

    public ValueAnimator qsExpansionAnimator;
    public int qsMinExpansionHeight;
    public int qsMaxExpansionHeight;
    public float qsExpansionHeight;
    public boolean qsExpanded;
    public boolean qsFullyExpanded;
    public int qsNotificationTopPadding;
    public String qsBackgroundImage;
    /**
     * A mode to apply once the QS frame is inflated; 0 means none.
     */
    public int pendingMode;
    public boolean shelfOnlyEnabled;
    public boolean shelfOnlyPending;
    public float expandOffset;
    public int statusBarHeight;
    public boolean transparentTop;
    public boolean openingTile;
    public boolean darkMode;
    public int brightnessColor;
    public String carrierText;
    public boolean shadeEmpty = true;
    public boolean launchingNotification;
    private float qsTouchX;
    private float qsTouchY;
    private float qsTouchHeight;
    private boolean qsTouchInQs;
    private boolean qsTracking;

    public NotificationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        notificationContainerParent = findViewById(R.id.notification_container_parent);
        notificationStackScroller = findViewById(R.id.notification_stack_scroller);
        backgroundHolder = new PanelBackgroundHolder(findViewById(R.id.panel_background));
        // The media players: notifications with a media session load into the data manager on the
        // background looper, and the carousel shows them in the QS panel.
        mediaDataManager = new MediaDataManager(getContext(), ActivityLauncher.controllerCache, new MainThreadExecutor(ActivityLauncher.looper), ActivityLauncher.taskRunner);
        mediaCarousel = new MediaCarouselController(getContext(), new MediaDataFilter(mediaDataManager, new AudioRouteTracker(getContext(), mediaDataManager)), ActivityLauncher.taskRunner);
        qsFrame = findViewById(R.id.qs_auto_reinflate_container);
        qsNotificationTopPadding = getResources().getDimensionPixelSize(R.dimen.qs_notification_padding);
        if (qsFrame != null) {
            qsFrame.addInflateListener(new QsReinflateListener(this));
        }
    }

    /**
     * Back closes the open shade (an open tile detail first), through the window that holds it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isFullyCollapsed()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (windowBridge != null) {
                    windowBridge.collapsePanel();
                } else {
                    collapse(false, 1f);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static void collapsePanels() {
        if (instance != null) instance.collapse(false, 1f);
    }

    /**
     * The last notification was dismissed: the shade closes unless quick settings are open.
     */
    public static void onAllDismissed() {
        if (instance != null && !instance.qsExpanded) instance.collapse(true, 1f);
    }

    public void attach(StatusBarWindowView statusBarWindow) {
        this.statusBarWindow = statusBarWindow;
    }

    @Override
    protected void onHeightUpdated(float expandedHeight) {
        float fraction = expandedFraction;
        if (scrimController != null) scrimController.setProgress(fraction);
        View content = notificationContainerParent;
        if (content != null) {
            // The content slides down with the drag, its bottom (the last row's, or the window's
            // while quick settings are expanded) under the finger, and is in place when expanded.
            float contentBottom = getMaxPanelHeight();
            DismissibleStackView stack = notificationStackScroller;
            if (!qsExpanded && stack.getChildCount() > 0) {
                contentBottom = Math.min(contentBottom,
                        stack.getTranslationY() + stack.getChildAt(stack.getChildCount() - 1).getBottom());
            }
            content.setTranslationY(Math.min(0f, expandedHeight - contentBottom) + expandOffset);
            content.setAlpha(Math.min(1f, fraction * 2f));
        }
    }

    /**
     * Quick settings are at least as high as their quick row; collapsed, they stay at that height.
     * The content then slides from its new bottom; collapsed, it is hidden, so a heads-up shows alone.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (qsContainer != null) {
            qsMinExpansionHeight = qsContainer.getHeader().getHeight();
            setQsExpansion(qsExpanded ? qsExpansionHeight : qsMinExpansionHeight);
        }
        applyExpandOffset();
    }

    /**
     * On the open shade a vertical drag on quick settings expands or collapses them, also when it
     * starts on a tile; a drag up on the quick row still closes the shade.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return tracksQsDrag(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracksQsDrag(event)) return super.onTouchEvent(event);
        setQsExpansion(qsTouchHeight + event.getRawY() - qsTouchY);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            qsTracking = false;
            animateQsExpansion(event.getRawY() > qsTouchY);
        }
        return true;
    }

    /**
     * A gesture moves quick settings once it goes past the touch slop, more vertically than
     * sideways, from a start on quick settings of the open shade (only down from the quick row).
     */
    private boolean tracksQsDrag(MotionEvent event) {
        float dx = event.getRawX() - qsTouchX;
        float dy = event.getRawY() - qsTouchY;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            qsTouchX = event.getRawX();
            qsTouchY = event.getRawY();
            qsTouchHeight = qsExpansionHeight;
            qsTracking = false;
            // Not while the tile editor or a tile's detail covers quick settings.
            qsTouchInQs = isFullyExpanded() && qsContainer != null && event.getY() < qsExpansionHeight
                    && !qsCovered();
        } else if (qsTouchInQs && !qsTracking && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && (qsExpanded || dy > 0)) {
            qsTracking = true;
        }
        return qsTracking;
    }

    private boolean qsCovered() {
        return qsContainer.getCustomizer().isAnimatingOrCustomizing() || qsContainer.detail.isShowing();
    }

    /**
     * The tile editor and a tile's detail keep a drag up, as they keep drags on quick settings.
     */
    @Override
    protected boolean keepsDragUp(MotionEvent down) {
        return qsContainer != null && qsCovered() || super.keepsDragUp(down);
    }

    /**
     * Quick settings listen only while the panel is open. The window view decides when the window
     * shrinks, so a pinned heads-up keeps it.
     */
    @Override
    protected void onExpandStateChanged(boolean expanded) {
        if (qsContainer != null) {
            qsContainer.setListening(expanded);
        }
        if (!expanded) {
            setQsExpansion(qsMinExpansionHeight);
            if (openingTile) finishOpeningTile();
        }
        if (statusBarWindow != null) {
            statusBarWindow.onPanelExpandChanged(expanded);
        } else {
            super.onExpandStateChanged(expanded);
        }
    }

    /**
     * While a notification animates into its app, the panel keeps its state.
     */
    public void setLaunchingNotification(boolean launching) {
        launchingNotification = launching;
    }

    public void applyExpandOffset() {
        onHeightUpdated(expandedHeight);
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setTransparentTop(boolean transparentTop) {
        this.transparentTop = transparentTop;
    }

    public void setTriggersManager(EdgeTriggerManager triggersManager) {
        this.triggersManager = triggersManager;
    }

    public void setScrimController(ScrimController scrimController) {
        this.scrimController = scrimController;
    }

    public ScrimController getScrimController() {
        return scrimController;
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public void setVisualStabilityManager(VisualStabilityManager visualStabilityManager) {
        this.visualStabilityManager = visualStabilityManager;
    }

    public QSContainer getQsContainer() {
        return qsContainer;
    }

    public boolean isQsExpanded() {
        return qsExpanded;
    }

    /**
     * While a stock tile is being opened the panel stays out of the way: it is hidden, and
     * finishOpeningTile collapses it and shows it again.
     */
    public void setOpeningTile(boolean opening) {
        openingTile = opening;
        if (opening) {
            setAlpha(0f);
        }
    }

    public void finishOpeningTile() {
        openingTile = false;
        if (!isFullyCollapsed()) {
            collapse(false, 0f);
        }
        setAlpha(1f);
    }

    public void updateEmptyState(boolean empty, boolean hasFiltered) {
        shadeEmpty = empty;
        if (qsContainer != null) qsContainer.setShadeEmpty(empty);
    }

    /**
     * Height of quick settings between the quick row (min) and the full panel (max).
     */
    public void setQsExpansion(float height) {
        height = Math.max(qsMinExpansionHeight, Math.min(qsMaxExpansionHeight, height));
        qsExpansionHeight = height;
        qsFullyExpanded = qsMaxExpansionHeight > 0 && height >= qsMaxExpansionHeight;
        qsExpanded = height > qsMinExpansionHeight;
        if (qsContainer != null) {
            int range = qsMaxExpansionHeight - qsMinExpansionHeight;
            qsContainer.setExpanded(qsExpanded);
            qsContainer.setExpansionProgress(range > 0 ? (height - qsMinExpansionHeight) / range : 0f, 0f);
        }
        requestScrollerTopPaddingUpdate(false);
    }

    public void animateQsExpansion(boolean expand) {
        if (qsExpansionAnimator != null) qsExpansionAnimator.cancel();
        ValueAnimator animator = ValueAnimator.ofFloat(qsExpansionHeight,
                expand ? qsMaxExpansionHeight : qsMinExpansionHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new QsExpansionListener(this));
        animator.addListener(new ClearAnimatorEndListener(this));
        qsExpansionAnimator = animator;
        animator.start();
    }

    public void requestScrollerTopPaddingUpdate(boolean animate) {
        if (notificationStackScroller != null) {
            notificationStackScroller.setTranslationY(qsExpansionHeight + qsNotificationTopPadding);
        }
    }

    public void requestPanelHeightUpdate() {
        if (!isFullyCollapsed() && !isInTransition()) {
            setExpandedHeight(getMaxPanelHeight());
        }
    }

    /**
     * Applies a panel mode now when quick settings exist, otherwise once they are inflated.
     */
    public void applyMode(int mode, Runnable onApplied) {
        if (qsContainer == null) {
            pendingMode = mode;
            return;
        }
        pendingMode = 0;
        animateQsExpansion(mode == 2);
        if (onApplied != null) onApplied.run();
    }

    /**
     * Builds quick settings again so they pick up changed settings.
     */
    public void reloadViews() {
        if (qsFrame != null) qsFrame.inflateLayout();
    }

    public CharSequence getCarrierText() {
        return statusHeader != null ? statusHeader.carrierText.getText() : carrierText;
    }

    public void setCarrierText(String text) {
        carrierText = text;
        if (statusHeader != null) statusHeader.setCarrierText(text);
    }

    public void setBrightnessColor(int color, Object unused) {
        brightnessColor = color;
        reloadViews();
    }

    public void setDarkMode(boolean dark, boolean reload) {
        darkMode = dark;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        AppSettings.loadColors(prefs, dark);
        if (reload) reloadViews();
    }

    public void setScrimAlpha(float alpha) {
        if (scrimController != null) scrimController.setScrimAlpha(alpha);
    }

    public void setScrimColor(int color) {
        if (scrimController != null) scrimController.setScrimColor(color);
    }
}
