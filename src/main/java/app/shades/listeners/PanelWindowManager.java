/*
 * Creates and runs an accessibility-overlay window holding the notification panel, plus a
 * one-pixel probe window whose screen position tells when the status bar is hidden. The
 * constructor reads shared preferences, inflates the status bar view, adds both windows and
 * registers the broadcast receivers. The initialized flag turns true only after the panel window
 * is set up, and most methods return early before that. The panel window's height moves between a
 * collapsed strip (panelHeight), a reduced strip in full screen (halfHeight) and the whole display
 * (expandedHeight). restorePanelHeight, shrinkPanel and setFullScreen make those moves, and each
 * pushes the change through updateLayout. destroy unregisters receivers and removes both windows.
 */
package app.shades.listeners;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import blur.BlurController;
import blur.ScreenshotBlur;
import blur.WallpaperBlur;
import blur.WindowBlur;
import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.NLService1;
import com.welvelia.shades.NotificationHost;
import com.welvelia.shades.R;
import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.StatusBarWindowView;
import com.welvelia.shades.stack.ScrimView;
import app.settings.backup.DisplayUtils;
import app.settings.backup.FingerprintHelper;
import app.settings.backup.ForegroundNotifications;
import app.settings.backup.PanelCallback;
import app.settings.backup.TouchTracker;
import app.settings.ServiceHolder;
import settings.ActivityLauncher;
import settings.AppSettings;
import settings.ClockSettings;
import ui.trigger.EdgeTriggerManager;
import ui.trigger.EdgeTriggerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns the notification panel window and wires it to the notification
 * listener, the accessibility service, the edge triggers and the system
 * broadcasts.
 */
public final class PanelWindowManager implements
        PanelCallback,
        FingerprintHelper.FingerprintCallback {

    /**
     * statusBarHeight becomes the height of the collapsed strip window, and panelHeight / 2
     * becomes the gesture threshold.
     */
    public PanelWindowManager(Context context, Handler handler, int statusBarHeight) {
        this.context = context;
        this.handler = handler;
        panelHeight = statusBarHeight;

        // When it runs, the task switches to full screen only if the panel is still fully
        // collapsed and the foreground component equals pendingComponent. While it is queued,
        // setFullScreen refuses any state change.
        autoExpandTask = () -> {
            if (notificationPanel.isFullyCollapsed()
                    && lastComponent.equals(pendingComponent)) {
                setFullScreen(true);
            }
        };

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        // The package of the default HOME activity is resolved once here. onWindowChanged compares
        // each foreground package with it to detect the home screen.
        homePackage = context.getPackageManager()
                .resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY)
                .activityInfo.packageName;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManagerService = WindowManagerGlobal.getWindowManagerService();
        // The global launcher is replaced with one bound to this context. destroy clears it only
        // if it still holds this same context.
        ActivityLauncher.instance = new IntentLauncher(context);
        triggers = new EdgeTriggerManager(context, windowManager);

        // The longer display side is used, so the expanded window covers the full height in either
        // orientation.
        displayHeight = DisplayUtils.getLongerSide(windowManager.getDefaultDisplay());
        expandedHeight = displayHeight;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Trigger flags are read under their stored keys as they stand, and each defaults to false
        // when unset.
        triggers.loadTriggers(prefs);
        triggers.setShouldVibrate(prefs.getBoolean("trigger_vibrate", false));
        triggers.setHidden(prefs.getBoolean("trigger_only_home", false));
        triggers.setSuppressed(prefs.getBoolean("trigger_remove_fullscreen", false));
        triggers.setEnabled(prefs.getBoolean("trigger_remove_keyboard", false));

        visualSettings = new ClockSettings(new SettingsChangeListener(this), prefs);
        ((MAccessibilityService) context).overrideStock =
                prefs.getBoolean("override_stock", false);
        removeInFullscreen = prefs.getBoolean("remove_in_fullscreen", false);
        removeOnLockscreen = prefs.getBoolean("remove_on_lockscreen", false);
        AppSettings.reserved = prefs.getBoolean("force_brightness", false);

        // With "override_fp" set, a fingerprint helper is created and starts listening at once.
        // Otherwise any existing helper is cancelled and dropped.
        if (!prefs.getBoolean("override_fp", false)) {
            if (fingerprintUnlock != null) {
                fingerprintUnlock.cancelAuthentication();
                fingerprintUnlock = null;
            }
        } else if (fingerprintUnlock == null) {
            fingerprintUnlock = new FingerprintHelper(context, this);
            fingerprintUnlock.startListening();
        }
        fingerprintGestureEnabled = fingerprintUnlock != null;

        if (Build.VERSION.SDK_INT > 30) {
            // The override_stock value read above was taken before this write, so the forced true
            // takes effect on a later construction.
            prefs.edit().putBoolean("override_stock", true).apply();
        }

        if (visualSettings != null) {
            visualSettings.load(context, prefs);

            // The view is inflated with no parent, and addView below attaches it as its own
            // window.
            statusBarView = (StatusBarWindowView) LayoutInflater.from(context)
                    .inflate(R.layout.status_bar_window, null, false);
            statusBarView.setWindowBridge(this);
            notificationPanel = statusBarView.getNotificationPanel();
            // The panel starts invisible. restorePanelHeight makes it visible, and shrinkPanel
            // hides it again.
            notificationPanel.setVisibility(View.INVISIBLE);
            notificationPanel.setStatusBarHeight(panelHeight);
            notificationPanel.setWindowBridge(this);

            visualSettings.panel = statusBarView;
            if (statusBarView != null) {
                statusBarView.setAutoExpandNotificationsOption(
                        prefs.getString("auto_expand_notifs", "first"));
                statusBarView.setUsersAllowsPrivateNotificationsInPublic(
                        !prefs.getBoolean("hideContent", true));
                statusBarView.setUseHeadsUp(prefs.getBoolean("use_heads_up", true));
                statusBarView.setSystemHeadsUpDisabled(
                        prefs.getBoolean("disable_system_hu", false));
                statusBarView.setDisableHuInFullscreen(
                        prefs.getBoolean("disable_hu_fullscreen", false));
                statusBarView.setHeadsUpNoBadge(
                        prefs.getBoolean("original_hu_header", false));
                statusBarView.setColorizeHeadsUpBadge(
                        prefs.getBoolean("colorize_hu_badge", true));
                statusBarView.getHeadsUpManager()
                        .setTimeout(prefs.getInt("hu_timeout", 5));
                statusBarView.getNotificationPanel()
                        .setTransparentTop(prefs.getBoolean("transparent_top", false));
            }

            updateGestureListener();

            // The window starts as a full-width strip panelHeight tall. It is not focusable, so
            // the keyboard stays with the app beneath. FLAG_NOT_TOUCH_MODAL lets touches outside
            // the strip reach other windows, and FLAG_SHOW_WHEN_LOCKED keeps it over the keyguard.
            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    panelHeight,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
            layoutParams.gravity = Gravity.TOP;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.setTitle("NotificationPanel");
            layoutParams.softInputMode =
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            // From API 30, a display that reports cutout rectangles gets
            // LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS. Other displays, and all older APIs, use
            // SHORT_EDGES.
            if (Build.VERSION.SDK_INT >= 30) {
                DisplayCutout cutout =
                        windowManager.getDefaultDisplay().getCutout();
                if (cutout != null && cutout.getBoundingRects().size() > 0) {
                    layoutParams.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams
                                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                } else {
                    layoutParams.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams
                                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            } else {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams
                                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // If the overlay cannot be added, a toast is shown and construction continues.
            // initialized still becomes true below.
            try {
                windowManager.addView(statusBarView, layoutParams);
            } catch (Exception e) {
                Toast.makeText(context, R.string.cant_draw,
                        Toast.LENGTH_LONG).show();
            }
            // The new view is attached as the host of the connected notification listener, and
            // that listener's active notifications are posted into it.
            syncNotifications();

            notificationPanel.setTriggersManager(triggers);
            EdgeTriggerManager manager = triggers;
            StatusBarWindowView targetView = statusBarView;
            manager.targetView = targetView;
            // Only triggers whose target class is 0 are pointed at the panel view. Other triggers
            // keep their own targets.
            for (EdgeTriggerView trigger : manager.triggers) {
                if (trigger.getTargetClass() == 0) {
                    trigger.setTargetView(targetView);
                }
            }
            // Set after the window and triggers are wired, so the early-return guards elsewhere
            // only pass once these objects exist.
            initialized = true;
        }

        // This runs after initialized is set, so a blur chosen here is attached to the scrim view
        // at once. The default "color" means no blur controller.
        setBackgroundType(prefs.getString("bg_type", "color"));
        float blurAmount = prefs.getFloat("blur_amount", 1f);
        if (blurEffect != null) {
            blurEffect.setBlurRadius(blurAmount);
        }

        // The probe window is 0 wide and 1 tall, neither focusable nor touchable, and pinned to
        // the top. It takes no input and only reports its position.
        WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                0,
                1,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                -1
        );
        overlayParams.gravity = Gravity.TOP;
        overlayParams.x = 0;
        overlayParams.y = 0;
        overlayParams.softInputMode =
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (Build.VERSION.SDK_INT >= 30) {
            DisplayCutout cutout =
                    windowManager.getDefaultDisplay().getCutout();
            if (cutout != null && cutout.getBoundingRects().size() > 0) {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams
                                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            } else {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams
                                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams
                            .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Zero-width probe window; its position on screen tells whether the status bar is hidden.
        final int[] panelRect = new int[2];
        // After each layout pass of the probe, the listener reads its on-screen Y into panelRect.
        // A Y of 0 means the status bar is hidden and the window switches to full screen.
        positionProbe = new View(context);
        positionProbe.getViewTreeObserver().addOnGlobalLayoutListener(
                new PanelLayoutListener(this, panelRect));
        try {
            windowManager.addView(positionProbe, overlayParams);
        } catch (Exception e) {
            Toast.makeText(context, R.string.cant_draw,
                    Toast.LENGTH_LONG).show();
        }

        // Registration failures are swallowed, so either receiver field may stay null. destroy
        // checks both before unregistering.
        try {
            systemDialogReceiver = new SystemDialogReceiver(this);
            IntentFilter dialogFilter = new IntentFilter();
            dialogFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            dialogFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(systemDialogReceiver, dialogFilter);

            lockStateReceiver = new LockStateReceiver(this);
            IntentFilter unlockFilter = new IntentFilter();
            unlockFilter.addAction(Intent.ACTION_USER_PRESENT);
            unlockFilter.addAction(Intent.ACTION_SCREEN_OFF);
            unlockFilter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(lockStateReceiver, unlockFilter);
        } catch (Throwable ignored) {
        }
    }

    /**
     * This receiver is registered only by registerUnlockReceiver. On each USER_PRESENT or
     * SCREEN_ON, it restarts fingerprint listening once the device is unlocked, clears the pending
     * flag and unregisters itself. While the device stays locked it remains registered.
     */
    public final BroadcastReceiver screenOnReceiver =
            new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (fingerprintUnlock == null) return;
                    if (!isLocked()) {
                        fingerprintUnlock.startListening();
                        unlockReceiverPending = false;
                        PanelWindowManager.this.context.unregisterReceiver(this);
                    }
                }
            };

    /**
     * onWindowChanged removes this reset before collapsing, so cancelPending stays true after that
     * collapse.
     */
    public final Runnable clearPendingTask = () -> cancelPending = false;

    /**
     * Makes statusBarView the listener's host when it is not already. A null view detaches the
     * previous host. A new host receives the listener's noMan, and the active notifications are
     * posted to it with the current ranking.
     */
    public final void syncNotifications() {
        ServiceHolder holder = NLService1.serviceHolder;
        // Nothing happens until a listener service is connected and holds serviceHolder.
        if (holder == null) return;
        NotificationHost host = statusBarView;
        NLService1 nm = holder.service;
        NotificationHost current = nm.host;
        if (current != host) {
            if (host == null && current != null) {
                current.setNoMan(null);
            }
            nm.host = host;
            if (host != null) {
                host.setNoMan(nm.noMan);
                try {
                    StatusBarNotification[] active = nm.getActiveNotifications();
                    NotificationHost attached = nm.host;
                    NotificationListenerService.RankingMap ranking =
                            nm.getCurrentRanking();
                    StatusBarWindowView sbv = (StatusBarWindowView) attached;
                    if (active != null) {
                        boolean firstLoad = StatusBarWindowView.firstLoad;
                        if (firstLoad) {
                            // The shared firstLoad flag is cleared at the first attach that finds
                            // an active-notification array.
                            StatusBarWindowView.firstLoad = false;
                        }
                        Handler handler = sbv.handler;
                        // Posted so the view adds the notifications on its own handler's thread.
                        handler.post(() -> sbv.onNotificationsPosted(active, ranking));
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        // From API 29, active notifications are offered one by one until
                        // processNotification returns true for one.
                        for (StatusBarNotification n : active) {
                            if (nm.processNotification(n)) {
                                break;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Called on every foreground window change. Removes the notifications
     * whose key contains the new package, updates the triggers and returns
     * false when the change is ignored.
     */
    public final boolean onWindowChanged(CharSequence pkg, String cls,
                                         long eventTime) {
        // Home events within 400 of the last accepted event time are dropped without updating
        // lastTriggerTime. For example, with a last time of 1000, a home event at 1300 returns
        // false and 1000 stays recorded.
        boolean isHome = pkg.equals(homePackage);
        if (isHome && (eventTime - lastTriggerTime < 400)) return false;

        String componentKey = pkg + "/" + cls;
        // Every non-dropped event updates the time, even one that repeats the current component.
        lastTriggerTime = eventTime;
        // Components are keyed as "package/class", so a repeat of the current foreground component
        // returns false.
        if (componentKey.equals(lastComponent)) return false;

        lastComponent = componentKey;

        // Before initialization, the component is still recorded and the change is reported as
        // handled.
        if (!initialized) return true;

        StatusBarWindowView sbv = statusBarView;
        String pkgName = pkg.toString();
        ArrayList<String> matching = new ArrayList<>();
        // Matching keys are gathered first and removed afterwards, so removeNotification is never
        // called while the iterator is walking the key set.
        Iterator<String> iterator = sbv.notificationKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Only keys whose package field equals the package name are removed; other packages
            // whose names contain this one are kept.
            if (key.contains("|" + pkgName + "|")) {
                matching.add(key);
            }
        }
        for (String key : matching) {
            sbv.removeNotification(key);
        }
        EdgeTriggerManager triggers = this.triggers;
        // Triggers with the hide flag are shown only on the home screen and hidden elsewhere. An
        // empty list or edit mode leaves them as they are.
        if (!triggers.triggers.isEmpty() && !triggers.edit && triggers.hidden) {
            if (isHome) {
                triggers.showTriggers();
            } else {
                triggers.hideTriggers();
            }
        }
        homeState.onHome = isHome;

        // A pending cancel drops the scheduled reset and collapses the panel. Both paths return
        // true.
        if (cancelPending) {
            handler.removeCallbacks(clearPendingTask);
            collapsePanel();
            return true;
        }

        return true;
    }

    /**
     * An open quick-settings detail is closed first, then every panel is collapsed through the
     * static call.
     */
    public final void collapsePanel() {
        if (!initialized) return;
        NotificationPanel np = notificationPanel;
        if (np.qsContainer.detail.isShowing()) {
            np.qsContainer.detail.close();
        }
        NotificationPanel.collapsePanels();
    }

    /**
     * Grows the window to full height before expanding, because the collapsed strip is too short
     * to show the panel.
     */
    public final void showPanel() {
        if (!initialized) return;
        statusBarView.prepareExpand();
        restorePanelHeight();
        notificationPanel.expand(true);
    }

    /**
     * Reached from a flick on the strip. In shelf-only mode the stack is told to show only the
     * shelf. A fully collapsed panel is expanded, and a partly open one is flung open with zero
     * velocity.
     */
    public final void expandPanel() {
        if (!initialized) return;
        statusBarView.prepareExpand();
        restorePanelHeight();
        NotificationPanel np = notificationPanel;
        if (np.shelfOnlyEnabled) {
            np.shelfOnlyPending = true;
            np.notificationStackScroller.setShouldShowShelfOnly(true);
        }
        if (np.isFullyCollapsed()) {
            np.expand(true);
        } else {
            np.fling(0.0F, true, null, false);
        }
    }

    /**
     * Replaces the system shade with this panel only when the panel is collapsed. Events within
     * 500 of a recorded system heads-up time are ignored, for example one 300 after it. From API
     * 29, the event is also ignored when the system heads-up flag is off or the event text has
     * exactly one entry.
     */
    public final void handleAccessibilityEvent(AccessibilityEvent event) {
        if (!initialized) return;
        if (!notificationPanel.isFullyCollapsed()) return;

        StatusBarWindowView sbv = statusBarView;
        if (sbv.getLastSystemHuTime() > 0L
                && System.currentTimeMillis() - sbv.getLastSystemHuTime() < 500L) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            if (!sbv.systemHeadsUp.enabled
                    || event.getText().size() == 1) {
                return;
            }
        }

        ((MAccessibilityService) context).closeSystemPanel();
        sbv.prepareExpand();
        restorePanelHeight();
        notificationPanel.expand(false);
    }

    /**
     * If the window manager service throws RemoteException, the device is reported as unlocked.
     */
    public final boolean isLocked() {
        try {
            return windowManagerService.isKeyguardLocked();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Returns true only when initialized and the panel is fully collapsed.
     */
    public final boolean isPanelShowing() {
        return initialized && notificationPanel.isFullyCollapsed();
    }

    /**
     * Grows the window from a strip to expandedHeight. A screenshot blur captures the screen
     * before the panel is made visible.
     */
    public final void restorePanelHeight() {
        if (!initialized) return;
        if (layoutParams.height == expandedHeight) return;

        if (blurEffect instanceof ScreenshotBlur) {
            ((ScreenshotBlur) blurEffect).capture(context);
        }
        notificationPanel.setVisibility(View.VISIBLE);
        View rect = positionProbe;
        if (rect != null) {
            rect.requestLayout();
        }
        // setFullScreen(false) may itself push a strip height. The height set just below overrides
        // it before the final updateLayout.
        setFullScreen(false);
        layoutParams.height = expandedHeight;
        if (focusable) {
            // -9 is ~8, the FLAG_NOT_FOCUSABLE bit, so the expanded panel can take focus unless
            // keep-expanded mode has turned focusable off.
            layoutParams.flags &= -9;
        }
        updateLayout();
        notificationPanel.setFocusable(true);
        notificationPanel.setFocusableInTouchMode(true);
        notificationPanel.requestFocus();
    }

    /**
     * Returns to halfHeight in full screen or panelHeight otherwise, and hides the panel. For
     * example, with panelHeight 80 and full-screen removal off, the full-screen strip is 40.
     */
    public final void shrinkPanel() {
        if (!initialized) return;

        int targetHeight = fullScreen ? halfHeight : panelHeight;
        if (layoutParams.height == targetHeight) return;

        notificationPanel.setVisibility(View.INVISIBLE);
        View rect = positionProbe;
        if (rect != null) {
            rect.requestLayout();
        }
        layoutParams.height = targetHeight;
        // The collapsed strip is made unfocusable again, so it never holds keyboard focus over
        // other apps.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        updateLayout();
    }

    public final void registerUnlockReceiver() {
        // Runs at most once while a registration is pending, and only when a fingerprint helper
        // exists.
        if (unlockReceiverPending || fingerprintUnlock == null) return;
        unlockReceiverPending = true;

        if (isLocked()) {
            IntentFilter cancelFilter = new IntentFilter();
            cancelFilter.addAction(Intent.ACTION_USER_PRESENT);
            cancelFilter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenOnReceiver, cancelFilter);
        } else {
            // When the device is unlocked now, the lock state is checked again after 2000 ms.
            // Still unlocked, listening restarts directly. Locked by then, the unlock receiver
            // waits for the next broadcast instead.
            handler.postDelayed(() -> {
                if (fingerprintUnlock == null || windowManagerService == null) return;
                if (!isLocked()) {
                    unlockReceiverPending = false;
                    fingerprintUnlock.startListening();
                    return;
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                context.registerReceiver(screenOnReceiver, filter);
            }, 2000L);
        }
    }

    /**
     * Updates the panel and the triggers when the keyboard (IME) shows or
     * hides.
     */
    public final void setImeVisible(boolean visible) {
        // Repeated calls with the same value do nothing.
        if (this.imeVisible == visible) return;
        this.imeVisible = visible;

        if (initialized) {
            NotificationPanel panel = notificationPanel;
            // The IME height is passed to the view only while the panel is fully expanded.
            // Triggers are updated on every change, even before initialization.
            if (panel.isFullyExpanded()) {
                statusBarView.setImeHeight(
                        InputMethodManager.getInstance()
                                .getInputMethodWindowVisibleHeight());
            }
        }

        triggers.updateVisibility(visible);
    }

    public final void setEditMode(boolean editMode) {
        EdgeTriggerManager triggers = this.triggers;
        if (triggers.edit != editMode) {
            triggers.edit = editMode;
            ArrayList<EdgeTriggerView> list = triggers.triggers;
            for (EdgeTriggerView etv : list) {
                etv.setEditMode(editMode);
            }
            // Entering edit mode shows hidden triggers so they can be edited. Leaving edit mode
            // does not hide them again.
            if (triggers.edit) {
                boolean wasHidden = triggers.hidden;
                if (wasHidden && !list.isEmpty()) {
                    triggers.showTriggers();
                    triggers.hidden = false;
                    EdgeTriggerView etv = list.get(0);
                    // The recorded hide flag comes back once the edit has shown the triggers.
                    etv.postDelayed(() -> triggers.hidden = true, 400L);
                }
            }
        }
    }

    /**
     * Keep-expanded mode makes the window non-focusable in restorePanelHeight, and
     * setFullScreen(true) becomes a no-op. With reconfigure, FLAG_NOT_FOCUSABLE (~8, that is -9)
     * is cleared at once.
     */
    public final void setKeepExpanded(boolean keepExpanded, boolean reconfigure) {
        this.keepExpanded = keepExpanded;
        this.focusable = !keepExpanded;
        if (initialized && reconfigure) {
            layoutParams.flags &= -9;
            updateLayout();
        }
    }

    public final void setTouchBlocked(boolean blocked) {
        WindowManager.LayoutParams lp = layoutParams;
        // Does nothing before the panel window's parameters exist.
        if (lp == null) return;
        int oldFlags = lp.flags;
        if (blocked) {
            // The layout is pushed only if the flags changed.
            lp.flags = oldFlags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            lp.flags = oldFlags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (oldFlags != lp.flags) {
            updateLayout();
        }
    }

    public final void disableAutoCollapse() {
        allowCollapse = false;
    }

    /**
     * Handler.hasCallbacks exists only from API 29, which is why the NewApi lint check is
     * suppressed.
     */
    @SuppressLint("NewApi")
    public final void setFullScreen(boolean fullscreen) {
        EdgeTriggerManager triggers = this.triggers;
        // With the full-screen suppression flag, triggers hide in full screen. They return on exit
        // only if the hide flag is not set.
        if (!triggers.triggers.isEmpty() && triggers.suppressed) {
            if (fullscreen) {
                triggers.hideTriggers();
            } else if (!triggers.hidden) {
                triggers.showTriggers();
            }
        }
        if (keepExpanded && fullscreen) return;

        // The state changes only when it differs and autoExpandTask is not queued. A change
        // refused here is not retried.
        if (this.fullScreen != fullscreen
                && !handler.hasCallbacks(autoExpandTask)) {
            this.fullScreen = fullscreen;
            boolean fsState = this.fullScreen;
            statusBarView.getHeadsUpManager().fullScreen = fsState;
            if (removeInFullscreen) {
                // With remove-in-full-screen set, the full-screen strip has height 0. Otherwise it
                // is half the strip, rounded down, and also becomes the gesture threshold. For
                // example, panelHeight 63 gives 31.
                halfHeight = 0;
            } else {
                int half = panelHeight / 2;
                halfHeight = half;
                if (initialized) {
                    TouchTracker tt = statusBarView.systemGestureListener;
                    if (tt != null) {
                        tt.threshold = half;
                    }
                }
            }
            statusBarView.setIsFullScreen(fsState);
            // The window height follows the new state, and it is pushed only when it actually
            // changes.
            int targetH = fullScreen ? halfHeight : panelHeight;
            WindowManager.LayoutParams lp = layoutParams;
            if (lp.height != targetH) {
                lp.height = targetH;
                updateLayout();
            }
        }
    }

    public final void setBackgroundType(String type) {
        boolean isBlur = type.contains("blur");
        BlurController old = blurEffect;
        // The previous blur controller is destroyed before a new one is chosen, so two never run
        // at once.
        if (old != null) {
            old.destroy();
        }
        Context ctx = context;
        BlurController newBlur = null;
        if (isBlur) {
            // "live_blur" uses window blur when detectBlurMode reports a non-zero mode, and a
            // screenshot blur otherwise. "image_blur" uses the wallpaper. Any other blur string
            // leaves no controller.
            if (type.equals("live_blur")) {
                int mode = WindowBlur.detectBlurMode();
                if (mode == 0) {
                    newBlur = new ScreenshotBlur(ctx);
                } else {
                    newBlur = new WindowBlur(statusBarView,
                            layoutParams, mode);
                }
            } else if (type.equals("image_blur")) {
                newBlur = new WallpaperBlur(ctx);
            }
            blurEffect = newBlur;
            // The screenshot blur runs the service in the foreground with notification id 99. From
            // API 34, the media-projection service type is also declared.
            if (newBlur instanceof ScreenshotBlur) {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (Build.VERSION.SDK_INT >= 34) {
                        ((Service) ctx).startForeground(99,
                                ForegroundNotifications.createForegroundNotification(ctx),
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                    } else {
                        ((Service) ctx).startForeground(99,
                                ForegroundNotifications.createForegroundNotification(ctx));
                    }
                }
            }
        } else {
            blurEffect = null;
            // A non-blur background takes the service out of the foreground and removes its
            // notification.
            if (Build.VERSION.SDK_INT >= 29) {
                ((Service) ctx).stopForeground(true);
            }
        }
        // Only an initialized window has views to update. The view and its scrim controller then
        // share the same blur controller.
        if (initialized) {
            StatusBarWindowView sbv = statusBarView;
            BlurController blur = this.blurEffect;
            sbv.blurController = blur;
            if (isBlur) {
                blur.attachScrim((ScrimView)
                        sbv.findViewById(R.id.scrim_blur));
            }
            sbv.panelView.getScrimController().blurController =
                    sbv.blurController;
        }
    }

    /**
     * Takes the windows down and stops every receiver, blur and listener when the service
     * disconnects.
     */
    public final void destroy() {
        // Receiver unregistration errors are ignored. The screen-on receiver is unregistered only
        // while its registration is marked pending.
        try {
            if (systemDialogReceiver != null) context.unregisterReceiver(systemDialogReceiver);
            if (lockStateReceiver != null) context.unregisterReceiver(lockStateReceiver);
            if (unlockReceiverPending) context.unregisterReceiver(screenOnReceiver);
        } catch (Throwable ignored) {
        }
        // This drops every posted task, including autoExpandTask, the delayed unlock check and
        // clearPendingTask.
        handler.removeCallbacksAndMessages(null);
        if (visualSettings != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .unregisterOnSharedPreferenceChangeListener(visualSettings.listener);
            visualSettings.panel = null;
        }
        if (fingerprintUnlock != null) {
            fingerprintUnlock.cancelAuthentication();
            fingerprintUnlock = null;
        }
        if (blurEffect != null) {
            blurEffect.destroy();
            blurEffect = null;
        }
        triggers.hideTriggers();
        if (initialized) {
            ServiceHolder holder = NLService1.serviceHolder;
            // The listener's host is cleared only if it is still this view, so a host attached by
            // another window is left alone.
            if (holder != null && holder.service.host == statusBarView) {
                holder.service.host = null;
            }
            statusBarView.setNoMan(null);
        }
        // Each window is removed in its own try, so a failure on the panel window does not keep
        // the probe window on screen.
        try {
            windowManager.removeView(statusBarView);
        } catch (Throwable ignored) {
        }
        try {
            windowManager.removeView(positionProbe);
        } catch (Throwable ignored) {
        }
        if (ActivityLauncher.instance != null && ActivityLauncher.instance.context == context) {
            ActivityLauncher.instance = null;
        }
        // Cleared last, so later calls to the early-return methods do nothing.
        initialized = false;
    }

    public final void updateLayout() {
        try {
            // Layout errors, such as a view that was never added, are ignored.
            windowManager.updateViewLayout(statusBarView, layoutParams);
        } catch (Exception e) {
        }
    }

    public final void updateGestureListener() {
        StatusBarWindowView sbv = statusBarView;
        if (sbv != null) {
            // With remove-in-full-screen set there is no gesture tracker. Otherwise the tracker
            // starts with a threshold of half the strip and the system touch slop. Its flicks
            // expand the panel and its taps are passed to the accessibility service.
            sbv.setSystemGestureListener(
                    removeInFullscreen
                            ? null
                            : new TouchTracker(panelHeight / 2,
                            ViewConfiguration.get(this.context).getScaledTouchSlop(),
                            new GestureCallbackAdapter(this)));
        }
    }

    public final Context context;
    public final Handler handler;
    public NotificationPanel notificationPanel;
    public BlurController blurEffect;
    public final WindowManager windowManager;
    public final IWindowManager windowManagerService;
    public final String homePackage;
    public EdgeTriggerManager triggers;
    public FingerprintHelper fingerprintUnlock;
    public int pendingState = 0;
    public StatusBarWindowView statusBarView;
    public ClockSettings visualSettings;
    public boolean initialized;
    public boolean allowCollapse = true;
    public boolean focusable = true;
    /**
     * Height in pixels of the collapsed strip window.
     */
    public int panelHeight;
    /**
     * Height in pixels of the expanded window, set from the longer display side.
     */
    public int expandedHeight;
    /**
     * Height in pixels of the strip in full screen: 0 or half of panelHeight, set by
     * setFullScreen.
     */
    public int halfHeight;
    public final int displayHeight;
    public WindowManager.LayoutParams layoutParams;
    public View positionProbe;
    /**
     * True while a screen-on receiver registration or delayed check is outstanding. It keeps
     * registerUnlockReceiver from running twice.
     */
    public boolean unlockReceiverPending;
    public SystemDialogReceiver systemDialogReceiver;
    public LockStateReceiver lockStateReceiver;
    /**
     * Event time of the last accepted window change, used for the 400 debounce on home events.
     */
    public long lastTriggerTime;
    public boolean imeVisible;
    /**
     * The last foreground component, as "package/class".
     */
    public String lastComponent = "";
    public String pendingComponent = "";
    /**
     * Current full-screen state. It decides which strip height shrinkPanel and setFullScreen use.
     */
    public boolean fullScreen;
    public boolean keepExpanded;
    /**
     * When true, the next window change collapses the panel.
     */
    public boolean cancelPending;
    /**
     * Shared object from ActivityLauncher, whose onHome flag is updated on every accepted window
     * change.
     */
    public final ActivityLauncher.HomeState homeState =
            ActivityLauncher.defaultColors;
    public boolean fingerprintGestureEnabled;

    /** Switches to full screen while the panel stays collapsed on the same component. */
    public final Runnable autoExpandTask;
    /**
     * Read from preferences. When set, the full-screen strip is 0 tall and no gesture tracker is
     * installed.
     */
    public boolean removeInFullscreen;
    /**
     * Read from preferences. When set, the lock-state receiver blocks touches on the window while
     * locked.
     */
    public boolean removeOnLockscreen;
}
