/*
 * Connects the panel window to the accessibility API and drives the stock shade through it.
 * onServiceConnected caps the font scale, looks up the status bar service, builds a
 * PanelWindowManager and registers listeners on event-bus channels 0, 1 and 3 plus a settings
 * observer; cleanUp undoes these on unbind or destroy. onAccessibilityEvent sends system UI clicks
 * to announceText, window changes to IME tracking, stock-shade events to the panel and foreground
 * changes to pwm.onWindowChanged. openTile expands the stock quick settings, then clickTile
 * searches the system window's node tree for the tile, clicks it and closes the shade. Much of
 * this work is deferred on the one handler, and most methods check panelWindowManager for null
 * first.
 */
package com.welvelia.shades;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.ServiceManager;
import android.os.UserManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.collection.ArraySet;

import com.android.internal.statusbar.IStatusBarService;
import com.welvelia.ons.util.events.EventBus;
import com.welvelia.ons.util.events.EventListener;
import com.welvelia.shades.activities.DialogInfo;

import app.settings.TaskRunnable;
import app.settings.backup.DisplayUtils;
import app.settings.backup.ResourceLookup;
import app.shades.listeners.HeadsUpLayoutRunnable;
import app.shades.listeners.PanelWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The accessibility service is the start of the panel: on connect it builds the panel window
 * (PanelWindowManager), which owns the window, its receivers, blur, edge triggers and the
 * fingerprint gesture. The service keeps what needs the accessibility API: replacing the stock
 * shade, opening stock tiles by label, learning tile labels, passing taps through and answering
 * messages from the app's screens.
 */
public class MAccessibilityService extends AccessibilityService {
    /**
     * Key read by onStartCommand. A start intent without an int under this key is not handled as a
     * message.
     */
    public static final String EXTRA_MESSAGE = "com.welvelia.ons.intent.MESSAGE";
    /**
     * Messages (extra EXTRA_MESSAGE of a start intent, or performAction): 0 turns the service off,
     * 12 restarts the notification listener, 13 closes the panel and the system dialogs.
     */
    public static final int MESSAGE_DISABLE = 0;
    public static final int MESSAGE_RESTART = 12;
    public static final int MESSAGE_CLOSE_DIALOGS = 13;
    /**
     * The setting that changes when notification access is granted or revoked.
     */
    public static final Uri contentUri = Settings.Secure.getUriFor("enabled_notification_listeners");
    /**
     * Set in onServiceConnected and cleared by cleanUp. It lets cleanUp run its teardown once even
     * though both onUnbind and onDestroy call it, and performAction checks it so no start intent
     * is sent while the service is not connected.
     */
    public static boolean connected = false;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the service. Every delayed step here (tile clicks, override restores, tap dispatch,
     * dialog inspection) runs through it.
     */
    private final Handler handler = new Handler();
    private final CharSequence systemUiPackage = "com.android.systemui";
    /**
     * Null before onServiceConnected and after cleanUp. Delayed tasks and listeners can run after
     * teardown, which is why they read this field again and check it before use.
     */
    public PanelWindowManager panelWindowManager;
    /**
     * When true and shadeDescription is loaded, system UI events whose first text equals the shade
     * description go to the panel instead of the normal routing. expandSettings and
     * showTileNotFound clear it for a while and then set it back.
     */
    public boolean overrideStock;
    /**
     * True when the user may not change Wi-Fi or Bluetooth (a restricted profile or user).
     */
    public boolean restricted;
    /**
     * Set by onActivityStarted and cleared when pwm.onWindowChanged reports true for a new
     * foreground component.
     */
    public boolean activityStarted;
    private IStatusBarService statusBarService;
    /**
     * The system UI accessibility label of the stock shade, compared against the first text of
     * incoming events. It is loaded at connect only if overrideStock is already true at that
     * moment.
     */
    private CharSequence shadeDescription;
    /**
     * Also sets the minimum height of a content window in findContentRoot: a window must be taller
     * than three status bars.
     */
    private int statusBarHeight;
    /**
     * The capital-word set is filled with the on and off state strings when the service connects.
     */
    private final ArraySet<String> capitalWords = new ArraySet<String>(2);
    /**
     * Guards setEventsPaused, so a second pause does not overwrite savedEventTypes with the
     * click-only mask.
     */
    private boolean eventsPaused;
    private String lastComponent;
    /**
     * Holds the event mask that was in force before a pause, so that unpausing can put it back.
     */
    private int savedEventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    /**
     * Cleared when a scroll event with a starting index above 0 arrives. The next gesture with
     * code 1 then re-arms it and removes scroll events from the mask, instead of pressing back and
     * expanding the panel.
     */
    private boolean touchEnabled = true;
    /**
     * Built on first use and reused by every tap that dispatchTap injects.
     */
    private AccessibilityService.GestureResultCallback gestureCallback;
    /**
     * Reused by every tap; buildTapGesture resets it before drawing the new point.
     */
    private final Path gesturePath = new Path();
    /**
     * Scratch rectangle for window bounds, shared by findContentRoot and findStatusBarNode.
     */
    private final Rect tempRect = new Rect();
    private LayoutInflater inflater;
    /**
     * Registered in onServiceConnected and unregistered in cleanUp. Each change of the
     * notification-listener setting posts a TaskRunnable with code 0 to the handler rather than
     * doing the work inside the callback.
     */
    private final ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            handler.post(new TaskRunnable(MAccessibilityService.this, 0));
        }
    };

    /**
     * Sends a message to the running service: directly when the context is the service, otherwise
     * as a start intent carrying EXTRA_MESSAGE. Nothing is sent while no service is connected.
     */
    public static void performAction(Context context, int code) {
        // Called with the service itself, the message is handled at once, even while the connected
        // flag is false.
        if (context instanceof MAccessibilityService) {
            ((MAccessibilityService) context).onMessage(code);
            return;
        }
        if (!connected) return;
        try {
            // The intent reaches onStartCommand of the running service. Any exception from
            // startService is swallowed, and the message is then lost.
            context.startService(new Intent(context, MAccessibilityService.class)
                    .putExtra(EXTRA_MESSAGE, code));
        } catch (Exception ignored) {
        }
    }

    /**
     * State 0 turns the running service off.
     */
    public static void setState(Context context, int state) {
        // Every state other than 0 is ignored.
        if (state == 0) {
            performAction(context, MESSAGE_DISABLE);
        }
    }

    /**
     * The panel's views are inflated with the service itself as their context (they cast it back
     * to the service), whatever context the host attached the service to.
     */
    @Override
    public Object getSystemService(String name) {
        // The cloned inflater is created once and cached, so every later request for this service
        // returns the same instance.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = ((LayoutInflater) super.getSystemService(name)).cloneInContext(this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-int extra, or a missing one, reads as -1 and falls to the default branch of
        // onMessage. START_NOT_STICKY means the system does not recreate the service just to
        // redeliver these messages.
        if (intent != null && intent.hasExtra(EXTRA_MESSAGE)) {
            onMessage(intent.getIntExtra(EXTRA_MESSAGE, -1));
        }
        return START_NOT_STICKY;
    }

    public void onMessage(int code) {
        switch (code) {
            case MESSAGE_DISABLE:
                // disableSelf exists only from API 24, so on older releases this message does
                // nothing.
                if (Build.VERSION.SDK_INT >= 24) {
                    disableSelf();
                }
                break;
            case MESSAGE_RESTART:
                // A forced refresh asks for a rebind even when the listener is already connected.
                refresh(true);
                break;
            case MESSAGE_CLOSE_DIALOGS:
                // The panel collapses first; then the stock shade and dialogs are closed.
                collapsePanel();
                closeSystemPanel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceConnected() {
        // Set first, so the static flag reads as connected while the rest of setup runs.
        connected = true;
        // Runs before the panel is built, so the panel's views are inflated under the capped font
        // scale.
        applyFontScale();
        statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        try {
            // Uses a hidden system service, so any Throwable is caught. If the lookup fails,
            // statusBarService stays null and closeSystemPanel and expandSettings use their
            // fallbacks.
            statusBarService = IStatusBarService.Stub.asInterface(
                    ServiceManager.getService("statusbar"));
        } catch (Throwable ignored) {
        }
        UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        // A restriction on either Wi-Fi or Bluetooth is enough to mark the user restricted.
        // Without a UserManager the flag stays false.
        restricted = userManager != null
                && (userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI)
                || userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH));

        // Built only after the status bar height is known, because the panel takes that height.
        panelWindowManager = new PanelWindowManager(this, handler, statusBarHeight);
        if (overrideStock && shadeDescription == null) {
            loadShadeDescription();
        }

        // Each register method clears its channel before registering, so a reconnect does not
        // leave two listeners on the same channel.
        registerGestureListener();
        registerTileListener();
        registerCloseListener();
        getContentResolver().registerContentObserver(contentUri, false, settingsObserver);

        try {
            // If a lookup throws, the set stays partly filled or empty. announceText then stops
            // only at words that end in a colon.
            capitalWords.add(ResourceLookup.getSystemString("capital_on"));
            capitalWords.add(ResourceLookup.getSystemString("capital_off"));
        } catch (Exception ignored) {
        }
    }

    private void cleanUp() {
        if (!connected) {
            return;
        }
        connected = false;
        // Clears the three channels registered at connect. Channel 4 is only posted to here, so it
        // is not cleared.
        EventBus.getInstance().clear(0);
        EventBus.getInstance().clear(1);
        EventBus.getInstance().clear(3);
        getContentResolver().unregisterContentObserver(settingsObserver);
        // Copied to a local first; the field is nulled after destroy, so later callbacks see no
        // panel.
        PanelWindowManager pwm = panelWindowManager;
        if (pwm != null) {
            pwm.destroy();
            panelWindowManager = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        cleanUp();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation 2 is landscape, which HeadsUpLayoutRunnable lays out rotated.
        if (panelWindowManager != null) {
            handler.post(new HeadsUpLayoutRunnable(panelWindowManager, newConfig.orientation));
        }
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        // Read once into a local, so a teardown during the method cannot swap the panel out from
        // under it.
        final PanelWindowManager pwm = panelWindowManager;
        if (pwm == null) return;
        // Every click event ends here, but only clicks from system UI are announced. Clicks from
        // any other package are dropped.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            if (systemUiPackage.equals(event.getPackageName())) {
                announceText(event.getSource());
            }
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
            // Checked on every window change, so the panel learns whenever an input method window
            // appears or disappears.
            pwm.setImeVisible(isImeShowing());
            return;
        }
        // A stock-shade event is recognised by its first text matching the loaded shade
        // description. Events with empty text never match.
        if (overrideStock && shadeDescription != null && systemUiPackage.equals(event.getPackageName())
                && !event.getText().isEmpty() && shadeDescription.equals(event.getText().get(0))) {
            pwm.handleAccessibilityEvent(event);
            return;
        }
        // Scroll events arrive only while gesture code 2 has added them to the mask. A scroll that
        // starts past the first item turns touch handling off.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            if (event.getFromIndex() > 0) {
                touchEnabled = false;
            }
            return;
        }
        // While the panel is open, a dialog appearing gets its buttons inspected after 500 ms. By
        // then the panel may have been torn down, which the null check covers.
        if (pwm.initialized && !pwm.notificationPanel.isFullyCollapsed()) {
            if (event.getClassName() != null && event.getClassName().toString().contains("Dialog")) {
                handler.postDelayed(() -> {
                    if (panelWindowManager == null) return;
                    clickDialogButton(findContentRoot());
                }, 500);
            }
        }
        String name = (String) event.getClassName();
        // Framework classes (names starting with "android.") and events without a package are
        // skipped. Only other components update lastComponent. For example, an app window yields a
        // key of the form "pkg/ClassName".
        if (name == null || event.getPackageName() == null || name.startsWith("android.")) return;
        String activityNew = event.getPackageName() + "/" + name;
        // Repeated events from the same component are ignored, so onWindowChanged runs once per
        // change of the foreground component.
        if (!activityNew.equals(lastComponent)) {
            lastComponent = activityNew;
            if (pwm.onWindowChanged(event.getPackageName(), name, event.getEventTime())) {
                activityStarted = false;
            }
        }
    }

    private boolean isImeShowing() {
        try {
            // Any exception while reading the windows counts as no input method showing.
            for (AccessibilityWindowInfo window : getWindows()) {
                if (window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void collapsePanel() {
        if (panelWindowManager != null) panelWindowManager.collapsePanel();
    }

    /**
     * Collapses the stock shade. Without the status bar service a close-dialogs broadcast is sent,
     * marked so that the panel's own receiver ignores it.
     */
    public void closeSystemPanel() {
        // On success the hidden service collapses the panels and the method returns. If it throws,
        // control falls through to the public fallbacks.
        if (statusBarService != null) {
            try {
                statusBarService.collapsePanels();
                return;
            } catch (Throwable ignored) {
            }
        }
        // API 31 and above use the dismiss global action. Older releases send the close-dialogs
        // broadcast with the "noRespond" extra.
        if (Build.VERSION.SDK_INT >= 31) {
            performGlobalAction(GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("noRespond", true));
        }
    }

    /**
     * Re-attaches the listener service to the panel; with force, or while the listener is not
     * connected, the system is also asked to rebind it.
     */
    public void refresh(boolean force) {
        // NLService1.serviceHolder is null while the listener is not connected, so a rebind is
        // requested then even without force. Exceptions from requestRebind are ignored, and
        // syncNotifications still runs.
        if (force || NLService1.serviceHolder == null) {
            try {
                NotificationListenerService.requestRebind(new ComponentName(this, NLService1.class));
            } catch (Exception ignored) {
            }
        }
        if (panelWindowManager != null) panelWindowManager.syncNotifications();
    }

    /**
     * An activity was started from the panel: the panel collapses on the next foreground change.
     */
    public void onActivityStarted(boolean collapseOnChange) {
        // The flag is set even when no panel exists.
        activityStarted = true;
        PanelWindowManager pwm = panelWindowManager;
        if (pwm == null) return;
        pwm.cancelPending = collapseOnChange;
        // The pending clear task is removed before it is rescheduled, so repeated launches restart
        // the 3-second window rather than stacking. With collapseOnChange false, the task is
        // removed and not posted again.
        handler.removeCallbacks(pwm.clearPendingTask);
        if (collapseOnChange) {
            handler.postDelayed(pwm.clearPendingTask, 3000L);
        }
    }

    public void onActivityLaunched() {
        onActivityStarted(true);
    }

    /**
     * A stock tile node was clicked: tile mode ends and the stock shade closes.
     */
    public void onNodeClicked() {
        // The stock shade is asked to close at once, and tile mode ends 450 ms later.
        handler.postDelayed(() -> setPanelOpen(false), 450);
        closeSystemPanel();
    }

    /**
     * A tap on the fingerprint sensor; with the stock shade replaced it is closed so only the
     * panel answers the gesture.
     */
    public void onFingerprintTap() {
        if (overrideStock) {
            closeSystemPanel();
        }
    }

    private void togglePanel() {
        PanelWindowManager pwm = panelWindowManager;
        // Does nothing before the panel is initialized, or on the lock screen when the panel is
        // set to be removed there.
        if (pwm == null || !pwm.initialized || (pwm.removeOnLockscreen && pwm.isLocked())) return;
        if (!pwm.notificationPanel.isFullyCollapsed()) {
            pwm.collapsePanel();
        } else {
            pwm.expandPanel();
        }
    }

    private void registerTileListener() {
        EventBus.getInstance().clear(3);
        // A null payload is a control code: 1 pauses events, 2 resumes them, and other codes are
        // ignored. An empty tile name is also ignored.
        EventListener listener = event -> {
            String tile = (String) event.getData();
            if (tile == null) {
                if (event.getCode() == 1) {
                    setEventsPaused(true);
                } else if (event.getCode() == 2) {
                    setEventsPaused(false);
                }
                return;
            }
            if (tile.isEmpty()) return;
            openTile(tile);
        };
        EventBus.getInstance().register(3, listener);
    }

    /**
     * Opens the stock quick settings and clicks the tile whose label matches; a leading "~" marks
     * a signal tile.
     */
    public void openTile(String tile) {
        // Tile mode is set first, then the stock quick settings expand, and 550 ms later clickTile
        // searches the expanded tree.
        setPanelOpen(true);
        expandSettings();
        handler.postDelayed(() -> clickTile(tile), 550);
    }

    private void registerGestureListener() {
        EventBus.getInstance().clear(1);

        // Code 0 toggles the panel. Code 1 either presses back and expands the panel, or re-arms
        // touch handling, depending on touchEnabled. Code 2 adds scroll events to the mask, so a
        // later scroll can clear touchEnabled.
        EventListener listener = event -> {
            if (event.getCode() == 0) {
                togglePanel();
            } else if (event.getCode() == 1) {
                if (touchEnabled) {
                    // The 40 back actions run on AsyncTask's background executor, so they do not
                    // block the handler. The panel expands right away rather than after the backs
                    // finish.
                    AsyncTask.execute(() -> {
                        for (int i = 0; i < 40; i++) {
                            performGlobalAction(GLOBAL_ACTION_BACK);
                        }
                    });
                    if (panelWindowManager != null) panelWindowManager.expandPanel();
                } else {
                    touchEnabled = true;
                    AccessibilityServiceInfo info = getServiceInfo();
                    if (info != null) {
                        // Removing scroll events from the mask ends the scroll-watching mode that
                        // code 2 started.
                        info.eventTypes &= ~AccessibilityEvent.TYPE_VIEW_SCROLLED;
                        setServiceInfo(info);
                    }
                }
            } else if (event.getCode() == 2) {
                AccessibilityServiceInfo info = getServiceInfo();
                if (info != null) {
                    info.eventTypes |= AccessibilityEvent.TYPE_VIEW_SCROLLED;
                    setServiceInfo(info);
                }
            }
        };
        EventBus.getInstance().register(1, listener);
    }

    private void registerCloseListener() {
        EventBus.getInstance().clear(0);
        // Code 1 turns the service off; anything else (the listener's connect) attaches the
        // listener to the panel window.
        EventListener listener = event -> {
            if (event.getCode() == 1) {
                onMessage(MESSAGE_DISABLE);
            } else if (panelWindowManager != null) {
                panelWindowManager.syncNotifications();
            }
        };
        EventBus.getInstance().register(0, listener);
    }

    /**
     * A tap on the status strip in full screen reaches the window beneath: the panel stops taking
     * touches, the tap is injected, and the gesture callback lifts the block.
     */
    @SuppressLint("NewApi")
    public void dispatchTap(final float posX, final float posY) {
        // Negative coordinates are rejected, as are calls while there is no panel.
        if (posX < 0 || posY < 0 || panelWindowManager == null) return;
        // Touches are blocked before the tap and the gesture is sent 50 ms later. If
        // dispatchGesture returns false, the block is lifted at once; otherwise the callback lifts
        // it.
        panelWindowManager.setTouchBlocked(true);
        handler.postDelayed(() -> {
            GestureDescription gesture = buildTapGesture(posX, posY);
            if (!dispatchGesture(gesture, getGestureCallback(), null) && panelWindowManager != null) {
                panelWindowManager.setTouchBlocked(false);
            }
        }, 50);
    }

    @SuppressLint("NewApi")
    private GestureResultCallback getGestureCallback() {
        // Completed and cancelled both lift the block, so either outcome of a dispatched tap
        // restores touch handling.
        if (gestureCallback == null) gestureCallback = new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                if (panelWindowManager != null) panelWindowManager.setTouchBlocked(false);
            }

            @Override
            public void onCancelled(GestureDescription gestureDescription) {
                if (panelWindowManager != null) panelWindowManager.setTouchBlocked(false);
            }
        };
        return gestureCallback;
    }

    private AccessibilityNodeInfo findContentRoot() {
        // Picks the first window that is not an accessibility overlay, spans the horizontal
        // centre, and is taller than three status bars. For example, on a screen 1080 px wide x is
        // 540, and with a 63 px status bar the window must be more than 189 px tall. Returns null
        // if no window fits.
        int x = getResources().getDisplayMetrics().widthPixels / 2;
        for (AccessibilityWindowInfo window : getWindows()) {
            if (window.getType() == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
                window.recycle();
                continue;
            }
            window.getBoundsInScreen(tempRect);
            if (tempRect.left < x && tempRect.right >= x && (tempRect.bottom - tempRect.top) > 3 * statusBarHeight) {
                try {
                    // If reading the root throws, that window is skipped and the search moves to
                    // the next one.
                    AccessibilityNodeInfo returnNode = window.getRoot();
                    window.recycle();
                    return returnNode;
                } catch (Exception ignored) {
                    continue;
                }
            }
            window.recycle();
        }
        return null;
    }

    private AccessibilityNodeInfo findStatusBarNode() {
        for (AccessibilityWindowInfo window : getWindows()) {
            // Takes the first system window anchored at the top-left corner with a positive width.
            // clickTile calls this after expandSettings to search the stock quick settings. The
            // root is sealed before it is returned.
            if (window.getType() == AccessibilityWindowInfo.TYPE_SYSTEM) {
                window.getBoundsInScreen(tempRect);
                if (tempRect.top == 0 && tempRect.left == 0 && tempRect.right > 0) {
                    AccessibilityNodeInfo returnNode = window.getRoot();
                    window.recycle();
                    if (returnNode != null) returnNode.setSealed(true);
                    return returnNode;
                }
            }
            window.recycle();
        }
        return null;
    }

    private void loadShadeDescription() {
        try {
            Resources systemUIResources = getPackageManager()
                    .getResourcesForApplication("com.android.systemui");
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws. The
            // exception is caught, and the English fallback below is used.
            int resId = systemUIResources
                    .getIdentifier("accessibility_desc_notification_shade", "string", "com.android.systemui");
            shadeDescription = systemUIResources.getString(resId);
        } catch (Exception ignored) {
        }
        if (shadeDescription == null) {
            shadeDescription = "Notification shade.";
        }
    }

    private void applyFontScale() {
        Configuration configuration = getResources().getConfiguration();
        // Only scales above 1.3 are changed. For example, a scale of 1.5 becomes 1.3, and with a
        // density of 2.625 scaledDensity becomes 1.3 × 2.625 = 3.4125. The changed configuration
        // and the refreshed metrics are written back to the service's own resources.
        if (configuration.fontScale > 1.3f) {
            configuration.fontScale = 1.3f;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getResources().updateConfiguration(configuration, metrics);
        }
    }

    public void expandSettings() {
        // Override is switched off while the stock settings expand, so the shade events this
        // causes follow the normal routing instead of going to the panel. It is restored after 500
        // ms only if it was on before.
        boolean overrideStock = this.overrideStock;
        this.overrideStock = false;
        if (statusBarService != null) {
            try {
                // Uses the hidden status bar service. If that throws, or the service was never
                // found, the public quick-settings global action is used instead.
                statusBarService.expandSettingsPanel(null);
            } catch (Throwable ignored) {
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            }
        } else {
            performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
        }
        if (overrideStock) handler.postDelayed(() -> MAccessibilityService.this.overrideStock = true, 500);
    }

    private void setPanelOpen(boolean opening) {
        PanelWindowManager pwm = panelWindowManager;
        if (pwm == null || !pwm.initialized) return;
        pwm.notificationPanel.setOpeningTile(opening);
        // Closing also calls finishOpeningTile; opening only sets the flag.
        if (!opening) pwm.notificationPanel.finishOpeningTile();
    }

    private void setEventsPaused(boolean paused) {
        if (eventsPaused == paused) return;
        eventsPaused = paused;
        AccessibilityServiceInfo info = getServiceInfo();
        if (info == null) {
            return;
        }
        // A pause saves the current mask, narrows it to click events and opens the stock quick
        // settings. A tile the user then taps reaches onAccessibilityEvent as a system UI click
        // and is announced.
        if (paused) {
            savedEventTypes = info.eventTypes;
            info.eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED;
            expandSettings();
        } else {
            // Unpausing restores the event mask that was in use before the pause.
            info.eventTypes = savedEventTypes;
        }
        setServiceInfo(info);
    }

    private void clickTile(String tileString) {
        AccessibilityNodeInfo root = findStatusBarNode();
        if (root == null) {
            setPanelOpen(false);
            return;
        }
        // A "~" prefix marks a signal tile. replace removes every "~" in the name, not only the
        // first one. On API 27 and below the tile is handled as a signal tile; above that the rest
        // of the name is searched like any other.
        boolean signal = false;
        if (tileString.charAt(0) == '~') {
            tileString = tileString.replace("~", "");
            if (Build.VERSION.SDK_INT <= 27) {
                signal = true;
                // A bare "~" leaves an empty name, which becomes the network operator name. If
                // that is null or empty, "Mobile data" is used.
                if (tileString.isEmpty()) {
                    TelephonyManager mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String operator = mTelManager.getNetworkOperatorName();
                    if (operator == null || operator.isEmpty()) {
                        operator = "Mobile data";
                    }
                    tileString = operator;
                }
            }
        }
        boolean clicked = true;
        // The word-by-word search runs first and the looser prefix search second. If both return
        // nothing or the click fails, the not-found dialog is shown.
        if (!performClick(findClickableByText(root, tileString))) {
            if (!performClick(findNodeByText(root, tileString))) {
                showTileNotFound(tileString);
                clicked = false;
            }
        }
        // After a signal tile is clicked, the root is refreshed five times. Then the detail header
        // is clicked, or, failing that, the parent of a Switch.
        if (clicked && signal) {
            for (int i = 0; i < 5; i++) {
                root.refresh();
            }
            if (!clickFirst(root.findAccessibilityNodeInfosByViewId("com.android.systemui:id/qs_detail_header"))) {
                performClick(findSwitch(root));
            }
        }
        // Cleanup runs whether or not a tile was clicked. The root is recycled last because every
        // search above walked its children.
        handler.postDelayed(() -> setPanelOpen(false), 450);
        closeSystemPanel();
        root.recycle();
    }


    private void announceText(AccessibilityNodeInfo source) {
        if (source == null) return;
        // String.valueOf turns a null description or text into "null", which is what the checks
        // test for. Content description wins over text. If both are missing, each child is
        // announced on its own, so one click can post several labels.
        String text = String.valueOf(source.getContentDescription());
        if (text.equals("null")) {
            text = String.valueOf(source.getText());
        }
        if (text.equals("null")) {
            for (int i = 0; i < source.getChildCount(); i++) announceText(source.getChild(i));
            return;
        }
        // Newlines and commas become spaces, and each pair of spaces becomes one. Three spaces in
        // a row therefore leave two, which makes an empty word after the split.
        text = text.replaceAll("\n", " ").replaceAll(",", " ").replaceAll(" {2}", " ");
        String[] words = text.split(" ");
        StringBuilder ret = new StringBuilder();
        // The first word is always kept. For example, "Battery 85%" gives "Battery", because later
        // words with digits are dropped. A state word or colon label that starts with a capital
        // letter ends the label before it. A lower-case stop word in second place is kept: "Wi-Fi
        // on" stays "Wi-Fi on".
        for (int i = 0; i < words.length; i++) {
            String word = words[i].replace(".", "");
            if (i != 0) {
                // skip words that contain digits
                if (word.matches(".*\\d.*"))
                    continue;
                // stop at a state word or a label ending in a colon
                if (capitalWords.contains(word.toUpperCase()) || word.endsWith(":")) {
                    if (Character.isUpperCase(word.charAt(0))) {
                        break;
                    }
                    if (i >= 2) {
                        i--;
                        // This backs off one word. i now points at the word before the stop word,
                        // and ret is cut just before it where it was kept. For example, "Wi-Fi
                        // Home on" becomes "Wi-Fi", because a label followed by a lower-case state
                        // word has the label dropped as well.
                        String label = words[i].replace(".", "") + " ";
                        if (ret.toString().endsWith(label)) ret.setLength(ret.length() - label.length());
                        break;
                    }
                }
            }
            ret.append(word).append(" ");
        }
        text = ret.toString();
        // Drops the trailing space that the loop leaves after the last kept word. The result is
        // posted on channel 4 after the stock shade is closed.
        text = text.substring(0, text.length() - 1);
        closeSystemPanel();
        EventBus.getInstance().post(4, text);
    }

    private void showTileNotFound(String tile) {
        String message;
        try {
            // The localized message is formatted with the tile name. The dialog activity is
            // started with a new task because it is launched from a service context. The panel is
            // then toggled and override is suspended for 9 s. Any exception ends the method
            // quietly.
            String toast = getResources().getString(R.string.tile_not_found);
            message = String.format(toast, tile);
            Intent intent = new Intent(MAccessibilityService.this, DialogInfo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("text", message);
            startActivity(intent);
            togglePanel();
            if (overrideStock) {
                overrideStock = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overrideStock = true;
                    }
                }, 9000);
            }
        } catch (Exception ignored) {
        }
    }

    private AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo root, String text) {
        // Matches on the first letters of the lower-cased label: at most 4, and always one fewer
        // than its length. For example, "Wi-Fi" gives "wi-f" and "NFC" gives "nf".
        int length = text.length() - 1;
        text = text.substring(0, Math.min(4, length)).toLowerCase();
        final List<AccessibilityNodeInfo> list = new ArrayList<>();
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            list.add(root.getChild(i));
        }
        AccessibilityNodeInfo possibleResult = null;
        // A depth-first walk in document order: children are pushed in reverse and popped from the
        // end. A matching clickable TextView is kept as a fallback without looking inside it. A
        // matching clickable node of any other class returns at once.
        while (!list.isEmpty()) {
            final AccessibilityNodeInfo node = list.remove(list.size() - 1);
            if (node == null) continue;
            boolean containsText = node.getText() != null && node.getText().toString()
                    .replaceAll("\n", " ").replaceAll(",", " ").toLowerCase().contains(text);
            boolean containsDesc = node.getContentDescription() != null && node.getContentDescription().toString()
                    .replaceAll("\n", " ").replaceAll(",", " ").toLowerCase().contains(text);
            if (node.isClickable()) {
                if (containsText || containsDesc) {
                    if ("android.widget.TextView".contentEquals(node.getClassName())) {
                        possibleResult = node;
                        continue;
                    }
                    if (possibleResult != null) possibleResult.recycle();
                    list.clear();
                    return node;
                }
            } else if (containsDesc || containsText) {
                final AccessibilityNodeInfo parent = node.getParent();
                if (parent != null) {
                    if ("android.widget.Button".contentEquals(parent.getClassName())) {
                        parent.recycle();
                        node.recycle();
                        continue;
                    }
                    if (parent.isClickable()) {
                        if (possibleResult != null) possibleResult.recycle();
                        node.recycle();
                        list.clear();
                        return parent;
                    }
                    parent.recycle();
                }
            }
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                list.add(node.getChild(i));
            }
            node.recycle();
        }
        return possibleResult;
    }

    private void clickDialogButton(AccessibilityNodeInfo node) {
        // Collects clickable nodes whose class name contains "Button" and does not look inside
        // them. Any other clickable node stops the search: nothing is clicked and the panel stays
        // as it is.
        final Stack<AccessibilityNodeInfo> stack = new Stack<>();
        final List<AccessibilityNodeInfo> buttons = new ArrayList<>();
        stack.add(node);
        while (!stack.isEmpty()) {
            node = stack.pop();
            if (node == null) continue;
            if (node.getClassName() != null && node.getClassName().toString().contains("Button")) {
                if (node.isClickable()) {
                    buttons.add(node);
                    continue;
                }
            } else if (node.isClickable()) {
                // found non-button
                buttons.clear();
                stack.clear();
                return;
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                try {
                    stack.push(node.getChild(i));
                } catch (Exception ignored) {
                }
            }
            node.recycle();
        }
        // With exactly two buttons, the first is clicked unless its text contains "(", in which
        // case the second is clicked. With any other count, including a null root, the panel
        // collapses instead.
        if (buttons.size() == 2) {
            // click the first button unless its label contains a parenthesis
            AccessibilityNodeInfo button = buttons.get(0);
            if (button.getText() != null && button.getText().toString().contains("("))
                button = buttons.get(1);
            performClick(button);
            if (button == buttons.get(0)) {
                buttons.get(1).recycle();
            } else {
                buttons.get(0).recycle();
            }
            buttons.clear();
        } else {
            collapsePanel();
            buttons.clear();
        }
    }

    private AccessibilityNodeInfo findSwitch(AccessibilityNodeInfo root) {
        // Returns the clickable parent of the first Switch, in document order, that has no content
        // description, or null if none qualifies.
        List<AccessibilityNodeInfo> nodes = new ArrayList<>();
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            nodes.add(root.getChild(i));
        }
        while (!nodes.isEmpty()) {
            final AccessibilityNodeInfo node = nodes.remove(nodes.size() - 1);
            if (node == null) {
                continue;
            }
            if (node.getContentDescription() == null && node.getClassName() != null && node.getClassName().equals("android.widget.Switch")) {
                AccessibilityNodeInfo parent = node.getParent();
                if (parent.isClickable()) {
                    node.recycle();
                    nodes.clear();
                    return parent;
                }
                parent.recycle();
            }
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                nodes.add(node.getChild(i));
            }
            node.recycle();
        }
        return null;
    }

    /**
     * Non-clickable nodes are recycled. A node whose click fails is recycled by performClick, and
     * the loop goes on to the next node.
     */
    private boolean clickFirst(List<AccessibilityNodeInfo> nodes) {
        for (AccessibilityNodeInfo node : nodes) {
            if (!node.isClickable()) {
                node.recycle();
                continue;
            }
            if (performClick(node)) return true;
        }
        return false;
    }

    /**
     * Seals, clicks and recycles the node, so the node is used up and must not be touched after
     * the call. A null node counts as a failed click.
     */
    private boolean performClick(AccessibilityNodeInfo node) {
        if (node == null) return false;
        node.setSealed(true);
        boolean result = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        node.recycle();
        return result;
    }

    // case-insensitive search that matches the search text word by word
    private AccessibilityNodeInfo findClickableByText(AccessibilityNodeInfo root, String text) {
        final List<AccessibilityNodeInfo> list = new ArrayList<>();
        // The tile label is lower-cased and split on spaces. Each node's text and description are
        // normalized the same way before matchesWords compares them. The walk and the fallback
        // rules are the same as in findNodeByText.
        text = text.replaceAll("\n", " ").toLowerCase();
        String[] currentSearchWords = text.split(" ");
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            list.add(root.getChild(i));
        }
        AccessibilityNodeInfo possibleResult = null;
        while (!list.isEmpty()) {
            final AccessibilityNodeInfo node = list.remove(list.size() - 1);
            if (node == null) continue;
            boolean containsText = node.getText() != null && matchesWords(node.getText().toString()
                    .replaceAll("\n", " ").replaceAll(",", " ").toLowerCase(), currentSearchWords);
            boolean containsDesc = node.getContentDescription() != null && matchesWords(node.getContentDescription().toString()
                    .replaceAll("\n", " ").replaceAll(",", " ").toLowerCase(), currentSearchWords);
            if (node.isClickable()) {
                if (containsText || containsDesc) {
                    if ("android.widget.TextView".contentEquals(node.getClassName())) {
                        possibleResult = node;
                        continue;
                    }
                    if (possibleResult != null) possibleResult.recycle();
                    list.clear();
                    return node;
                }
            } else if (containsDesc || containsText) {
                final AccessibilityNodeInfo parent = node.getParent();
                if (parent != null) {
                    if ("android.widget.Button".contentEquals(parent.getClassName())) {
                        parent.recycle();
                        node.recycle();
                        continue;
                    }
                    if (parent.isClickable()) {
                        if (possibleResult != null) possibleResult.recycle();
                        node.recycle();
                        list.clear();
                        return parent;
                    }
                    parent.recycle();
                }
            }
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                list.add(node.getChild(i));
            }
            node.recycle();
        }
        return possibleResult;
    }

    // more lenient with prefixes, suffixes dropped
    private static boolean matchesWords(String _this, String[] other_words) {
        // A single search word matches if its first min(5, length - 1) characters appear anywhere.
        // For example, "bluetooth" looks for "bluet". A one-letter word gives an empty prefix,
        // which is found in any text.
        if (other_words.length == 1) {
            return _this.contains(other_words[0].substring(0, Math.min(5, other_words[0].length() - 1)));
        }
        int length = other_words.length;
        // The node text is split into at most one more part than there are search words. For
        // example, "mobile data" matches "mobile data  off", because "mob" and "dat" line up, but
        // it does not match "mobile hotspot".
        String[] words = _this.split(" ", length + 1);
        if (length > words.length)
            return false;
        boolean found = true;
        for (int i = 0; i < length; i++) {
            int shared = 0;
            // Counts how many leading characters match at the same position, stopping at the first
            // mismatch or at 3.
            for (int k = 0; k < Math.min(words[i].length(), other_words[i].length()); k++) {
                if (other_words[i].charAt(k) == words[i].charAt(k)) {
                    shared++;
                    if (shared == 3) break;
                } else break;
            }
            // A search word shorter than 3 characters must match in full; longer words need their
            // first 3.
            found = shared >= Math.min(other_words[i].length(), 3);
            if (!found) break;
        }
        return found;
    }

    @SuppressLint("NewApi")
    private GestureDescription buildTapGesture(float x, float y) {
        GestureDescription.Builder builder = new GestureDescription.Builder();
        gesturePath.reset();
        gesturePath.moveTo(x, y);
        // One stroke that does not move, starting at once and lasting half the tap timeout. With a
        // 100 ms timeout the stroke lasts 50 ms.
        long duration = ViewConfiguration.getTapTimeout() / 2;
        builder.addStroke(new GestureDescription.StrokeDescription(gesturePath, 0, duration));
        return builder.build();
    }
}
