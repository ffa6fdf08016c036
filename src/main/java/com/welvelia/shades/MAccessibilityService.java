package com.welvelia.ons;

import a.f.b_2;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.welvelia.ons.activities.DialogInfo;
import com.welvelia.ons.config.AppConfig;
import com.welvelia.ons.notificationpanel.HandleView;
import com.welvelia.ons.notificationpanel.NotificationPanelView;
import com.welvelia.ons.notificationpanel.StatusBarWindowView;
import com.welvelia.ons.stack.NotificationEntry;
import com.welvelia.ons.util.DisplayUtils;
import com.welvelia.ons.util.FingerprintHelper;
import com.welvelia.ons.util.ResourceStrings;
import com.welvelia.ons.util.Startup;
import com.welvelia.ons.util.SystemGestureDetector;
import com.welvelia.ons.util.ThemeUtils;
import com.welvelia.ons.util.WindowBridge;
import com.welvelia.ons.util.events.EventBus;
import com.welvelia.ons.util.events.EventListener;
import com.welvelia.ons.util.toast.AppToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MAccessibilityService extends AccessibilityService
        implements WindowBridge, FingerprintHelper.Callback {
    /**
     * This flag is static, so it reflects the last connected instance.
     */
    public static boolean connected = false;
    private final Handler handler = new Handler();
    private final CharSequence systemUiPackage = "com.android.systemui";
    public StatusBarWindowView statusBarWindow;
    private IStatusBarService statusBarService;
    private ViewManager windowManager;
    private FingerprintHelper fingerprintHelper;
    private String carrierText;
    private boolean removeOnLockscreen;
    private boolean overrideStock;
    private boolean remoteInputActive;
    private boolean dimmed;
    private boolean forceBrightness;
    private boolean removeInFullscreen;
    private boolean ignoreHeightChange = true;
    private KeyguardManager keyguardManager;
    private CharSequence shadeDescription;
    private boolean statusBarCollapsible = true;
    private String lastComponent;
    private NotificationPanelView notificationPanel;
    /**
     * The capital-word set is filled with the on and off state strings at the end of setUp.
     */
    private b_2<String> capitalWords = new b_2<String>(2);
    private WindowManager.LayoutParams panelParams;
    private int statusBarHeight;
    private int expandedHeight;
    private int displayHeight;
    private int displayWidth;
    private int restoreHeight;
    private int cutoutHeight = 0;
    private boolean receiverPending;
    private boolean eventsPaused;
    private boolean fullScreen;
    private boolean fullScreenPending;
    private boolean ignoreLayoutChange;
    private AccessibilityService.GestureResultCallback gestureCallback;
    private final Path gesturePath = new Path();
    private AppConfig settingsListener;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver systemDialogReceiver;
    private final BroadcastReceiver keyguardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fingerprintHelper == null) return;
            // Listening resumes on the first user-present or screen-on event that arrives
            // unlocked. The receiver then unregisters itself, so it fires only once per restore.
            if (!keyguardManager.isKeyguardLocked()) {
                fingerprintHelper.startListening();
                receiverPending = false;
                unregisterReceiver(this);
            }
        }
    };
    // Re-applies full screen mode after a system gesture if the panel is still collapsed.
    private final Runnable fullScreenRunnable = new Runnable() {
        @Override
        public void run() {
            fullScreenPending = true;
            ignoreLayoutChange = false;
            if (notificationPanel.isCollapsed()) {
                fullScreen = true;
                statusBarWindow.setIsFullScreen(true);
            }
        }
    };
    private boolean touchEnabled = true;
    private View touchView;
    private View handleView;

    private void registerTileListener() {
        EventBus.getInstance().clear(3);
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
            // A null tile carries pause codes 1 and 2. An empty tile is ignored.
            if (tile.isEmpty()) return;
            setPanelOpen(true);
            expandSettings();
            // The tile is searched 550 ms after the settings panel is requested, so the system UI
            // has time to draw it.
            handler.postDelayed(() -> openTile(tile), 550);
        };
        EventBus.getInstance().register(3, listener);
    }

    // Restarts fingerprint listening once the keyguard is gone.
    private void registerUnlockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(keyguardReceiver, filter);
    }

    /**
     * The connected guard makes teardown run at most once per connection.
     */
    private void cleanUp() {
        if (!connected) {
            return;
        }
        connected = false;
        settingsListener.unregister();
        settingsListener = null;
        if (systemDialogReceiver != null)
            unregisterReceiver(systemDialogReceiver);
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        EventBus.getInstance().clear(0);
        EventBus.getInstance().clear(1);
        EventBus.getInstance().clear(3);

        try {
            windowManager.removeView(statusBarWindow);
            notificationPanel.setWindowBridge(null);

            statusBarWindow = null;
            notificationPanel = null;
            // The view is posted after being cleared, so listeners on code 2 receive null.
            postStatusBarView();
        } catch (Exception ignored) {
        }
        if (handleView != null) try {
            windowManager.removeView(handleView);
            handleView = null;
        } catch (Exception ignored) {
        }
        try {
            windowManager.removeView(touchView);
            touchView = null;
        } catch (Exception ignored) {
        }
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
            fingerprintHelper = null;
        }
        System.gc();
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            if (systemUiPackage.equals(event.getPackageName())) {
                announceText(event.getSource());
            }
            return;
        }
        if (overrideStock && systemUiPackage.equals(event.getPackageName())
                && !event.getText().isEmpty() && shadeDescription.equals(event.getText().get(0))) {
            // From API 29, a locked keyguard, or an event carrying only the description, is left
            // to the stock shade.
            if (Build.VERSION.SDK_INT >= 29) {
                if (keyguardManager.isKeyguardLocked()) return;
                if (event.getText().size() == 1) return;
            }
            collapseStatusBar();
            restoreHeight();
            notificationPanel.expand(false);
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            // A scroll with a positive fromIndex disables the next code-1 gesture. That gesture
            // then re-enables touch and removes scroll events from the service mask instead of
            // expanding the panel.
            if (event.getFromIndex() > 0) {
                touchEnabled = false;
            }
            return;
        }
        // While the panel is open, a dialog appearing gets its buttons inspected after 500 ms. By
        // then the view may have been torn down, which the null check covers.
        if (notificationPanel.isExpanded()) {
            if (event.getClassName() != null && event.getClassName().toString().contains("Dialog")) {
                handler.postDelayed(() -> {
                    if (statusBarWindow == null) return;
                    clickDialogButton(findContentRoot());
                }, 500);
            }
        }
        // Framework classes ("android." prefix) are not counted as a foreground component, so
        // widgets and dialogs do not change the recorded package.
        String name = (String) event.getClassName();
        if (name == null || event.getPackageName() == null || name.startsWith("android.")) return;
        String activityNew = event.getPackageName() + "/" + name;
        // The foreground package is forwarded only when the package/class pair changes, so
        // repeated events for the same activity cost nothing.
        if (!activityNew.equals(lastComponent)) {
            lastComponent = activityNew;
            statusBarWindow.setForegroundPackage(event.getPackageName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        cleanUp();
    }

    @Override
    public void onServiceConnected() {
        connected = true;
        Startup.onServiceStart();
        ThemeUtils.apply(this);
        setUp();

        try {
            statusBarService = IStatusBarService.Stub.asInterface(
                    ServiceManager.getService("statusbar"));
        } catch (Throwable ignored) {
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("ServiceCast")
    private void setUp() {
        windowManager = (ViewManager) getSystemService(WINDOW_SERVICE);
        applyFontScale();
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        Resources res = getResources();
        statusBarHeight = DisplayUtils.getStatusBarHeight(res);
        // On API 24 and above the full-screen height is 0. Earlier it is half the status bar, for
        // example 48 px gives 24 px.
        expandedHeight = Build.VERSION.SDK_INT >= 24 ? 0 : statusBarHeight / 2;
        int[] arr = DisplayUtils.getDisplaySize(((WindowManager) windowManager).getDefaultDisplay());
        displayWidth = arr[0];
        displayHeight = arr[1];
        restoreHeight = displayWidth;

        if (Build.VERSION.SDK_INT >= 28) {
            // A status bar taller than 26 dp is treated as a display with a cutout, and the
            // touchable cutout size is added to the collapsed panel height. For example, at
            // density 2.75 the threshold is ceil(71.5) = 72 px.
            if (statusBarHeight > (int) Math.ceil(26 * getResources().getDisplayMetrics().density)) {
                cutoutHeight = getResources().getDimensionPixelOffset(R.dimen.display_cutout_touchable_region_size);
            }
        }

        int panelHeight = statusBarHeight + cutoutHeight;
        // API levels above 21 use an accessibility overlay. API 21 falls back to a system window
        // type.
        int windowType = Build.VERSION.SDK_INT > 21
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        panelParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, panelHeight, windowType,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | LayoutParams.FLAG_SPLIT_TOUCH,
                PixelFormat.TRANSLUCENT);

        panelParams.gravity = Gravity.TOP;
        panelParams.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        panelParams.x = 0;
        panelParams.y = 0;
        panelParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        panelParams.setTitle("NotificationPanel");

        if (Build.VERSION.SDK_INT >= 28) {
            panelParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        registerPrefListener(settings);
        applyPrefs(settings);
        applyStatusBarPrefs(settings);

        // On API 28 and above, insets are read once, on the first layout of the status bar window.
        // The listener removes itself, so displayHeight is reduced only once.
        if (Build.VERSION.SDK_INT >= 28 && displayHeight != 0) {
            statusBarWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (statusBarWindow == null) return;
                    applyInsets(statusBarWindow.getRootWindowInsets());
                    statusBarWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else applyInsets(null);

        int touchWindowType = Build.VERSION.SDK_INT > 21
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        WindowManager.LayoutParams touchViewParams = new WindowManager.LayoutParams(
                0, WindowManager.LayoutParams.MATCH_PARENT, touchWindowType,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.OPAQUE);
        touchViewParams.gravity = Gravity.TOP;
        touchViewParams.x = 0;
        touchViewParams.y = 0;

        if (Build.VERSION.SDK_INT >= 28) {
            touchViewParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        final int[] location = new int[2];
        touchView = new View(this);
        touchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notificationPanel == null || touchView == null) return;
                if (notificationPanel.isCollapsed()) {
                    touchView.getLocationOnScreen(location);
                    // The probe view is zero wide and MATCH_PARENT tall. When its top lands at
                    // screen y 0 nothing reserves the status bar, so the foreground is treated as
                    // full screen. This is only checked while the panel is collapsed.
                    setFullScreen(location[1] == 0);
                }
            }
        });
        try {
            windowManager.addView(touchView, touchViewParams);
        } catch (Exception ignored) {
            AppToast.makeText(this, "Unfortunately something didn't work. Please try again or contact the developer.", Toast.LENGTH_LONG).show();
        }

        registerSystemDialogReceiver();
        registerGestureListener();
        registerTileListener();
        registerCloseListener();
        registerScreenReceiver();

        try {
            windowManager.addView(statusBarWindow, panelParams);
        } catch (Exception ignored) {
            AppToast.makeText(this, "Unfortunately something didn't work. Please try again or contact the developer.", Toast.LENGTH_LONG).show();
        }

        capitalWords.add(ResourceStrings.get("capital_on"));
        capitalWords.add(ResourceStrings.get("capital_off"));
    }

    @SuppressWarnings("ConstantConditions")
    private void togglePanel() {
        // On the lockscreen, with removal enabled, the panel never toggles.
        if (removeOnLockscreen && statusBarWindow.isOnLockscreen()) return;

        if (notificationPanel != null) {
            if (!notificationPanel.isCollapsed()) {
                notificationPanel.prepareCollapse();
                notificationPanel.collapse(false, 1.0f);
            } else {
                restoreHeight();
                notificationPanel.expand(true);
                // Opening from full screen shows the status bar and defers re-entry until
                // collapse.
                if (fullScreen) {
                    fullScreen = false;
                    statusBarWindow.setIsFullScreen(false);
                    fullScreenPending = true;
                }
            }
        }
    }

    private void updateCarrierText() {
        if (notificationPanel != null && carrierText != null) {
            notificationPanel.setCarrierText(carrierText);
        }
    }

    private void updateLayout() {
        try {
            windowManager.updateViewLayout(statusBarWindow, panelParams);
        } catch (Exception ignored) {
        }
    }

    private void postStatusBarView() {
        EventBus.getInstance().post(2, statusBarWindow);
    }

    private void collapseStatusBar() {
        if (statusBarService != null) {
            try {
                statusBarService.collapsePanels();
            } catch (Throwable ignored) {
                statusBarCollapsible = false;
                // When the status bar service cannot be used, a close-dialogs broadcast is sent
                // instead. statusBarCollapsible is false only until systemDialogReceiver consumes
                // that broadcast.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        } else {
            statusBarCollapsible = false;
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @SuppressLint("NewApi")
    private SystemGestureDetector createGestureListener() {
        return new SystemGestureDetector(statusBarHeight, ViewConfiguration.get(this).getScaledTouchSlop(), new SystemGestureDetector.Callback() {
            @Override
            public void onSwipe() {
                // Touch is blocked and then unblocked around the state change. The panel then
                // stays out of full screen for 2300 ms, after which fullScreenRunnable re-applies
                // it if the panel is still collapsed.
                setTouchBlocked(true);
                fullScreen = false;
                statusBarWindow.setIsFullScreen(false);
                setTouchBlocked(false);
                fullScreenPending = false;
                ignoreLayoutChange = true;
                handler.postDelayed(fullScreenRunnable, 2300);
            }

            @Override
            public void onTap(final float posX, final float posY) {
                // Negative coordinates are never dispatched as a tap.
                if (posX < 0 || posY < 0) return;
                // The overlay stops taking touches so the injected tap reaches the window
                // underneath. The gesture callback lifts the block on completion or cancel.
                setTouchBlocked(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GestureDescription gesture = buildTapGesture(posX, posY);
                        dispatchGesture(gesture, getGestureCallback(), null);
                    }
                }, 50);
            }
        });
    }

    private AccessibilityNodeInfo findContentRoot() {
        int x = statusBarWindow.getWidth() / 2;
        for (AccessibilityWindowInfo window : getWindows()) {
            if (window.getType() == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
                window.recycle();
                continue;
            }
            window.getBoundsInScreen(tempRect);
            // The content window is the first non-overlay window that straddles the horizontal
            // centre and is taller than three status bars. For example, with a 72 px bar it must
            // exceed 216 px.
            if (tempRect.left < x && tempRect.right >= x && (tempRect.bottom - tempRect.top) > 3 * statusBarHeight) {
                try {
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

    @SuppressLint("NewApi")
    private GestureResultCallback getGestureCallback() {
        if (gestureCallback == null) gestureCallback = new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                setTouchBlocked(false);
            }

            @Override
            public void onCancelled(GestureDescription gestureDescription) {
                setTouchBlocked(false);
            }
        };
        return gestureCallback;
    }

    private AccessibilityNodeInfo findStatusBarNode() {
        for (AccessibilityWindowInfo window : getWindows()) {
            if (window.getType() == AccessibilityWindowInfo.TYPE_SYSTEM) {
                window.getBoundsInScreen(tempRect);
                // A system window anchored at the top-left with positive width is taken as the
                // status bar.
                if (tempRect.top == 0 && tempRect.left == 0 && tempRect.right > 0) {
                    AccessibilityNodeInfo returnNode = window.getRoot();
                    window.recycle();
                    // The root is sealed before it is returned, so it can be searched and clicked.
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
            int resId = systemUIResources
                    .getIdentifier("accessibility_desc_notification_shade", "string", "com.android.systemui");
            shadeDescription = systemUIResources.getString(resId);
        } catch (Exception ignored) {
        }
        if (shadeDescription == null) {
            shadeDescription = "Notification shade.";
        }
    }

    private boolean hasSamsungApi() {
        try {
            return Build.VERSION.class.getField("SEM_INT") != null;
        } catch (Throwable e) {
            return false;
        }
    }

    private void applyFontScale() {
        Configuration configuration = getResources().getConfiguration();
        // The font scale is capped at 1.3 and the scaled density follows it. For example, at scale
        // 1.5 and density 3, scaledDensity becomes 3.9.
        if (configuration.fontScale > 1.3f) {
            configuration.fontScale = 1.3f;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ((WindowManager) windowManager).getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getResources().updateConfiguration(configuration, metrics);
        }
    }

    private void registerScreenReceiver() {
        if (screenReceiver != null) return;
        screenReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (fingerprintHelper != null) {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        fingerprintHelper.stopListening();
                    } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        fingerprintHelper.startListening();
                    }
                }
                if (keyguardManager.isKeyguardLocked()) {
                    if (removeOnLockscreen)
                        updatePanelHeight(true);
                    statusBarWindow.setLockscreenPublicMode(true);
                } else {
                    if (removeOnLockscreen)
                        updatePanelHeight(false);
                    statusBarWindow.setLockscreenPublicMode(false);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    private void registerSystemDialogReceiver() {
        if (systemDialogReceiver != null) return;
        systemDialogReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Any close-dialogs or screen-off broadcast cancels a pending re-entry into full
                // screen.
                fullScreenPending = false;
                // skip the broadcast this service sent itself
                if (!statusBarCollapsible) {
                    statusBarCollapsible = true;
                    return;
                }
                if (notificationPanel != null) {
                    notificationPanel.prepareCollapse();
                    notificationPanel.collapse(false, 1.0f);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(systemDialogReceiver, filter);
    }

    private void registerGestureListener() {
        EventBus.getInstance().clear(1);

        EventListener listener = event -> {
            if (event.getCode() == 0) {
                togglePanel();
            } else if (event.getCode() == 1) {
                if (touchEnabled) {
                    AsyncTask.execute(() -> {
                        // Forty back actions are issued off the main thread before the panel
                        // expands.
                        for (int i = 0; i < 40; i++) {
                            performGlobalAction(GLOBAL_ACTION_BACK);
                        }
                    });

                    // ignoreHeightChange is false only during this expansion, so restoreHeight
                    // leaves the window not focusable. After 400 ms focus is enabled explicitly
                    // and the flag returns to true.
                    ignoreHeightChange = false;
                    restoreHeight();
                    notificationPanel.expand(true);
                    handler.postDelayed(() -> {
                        ignoreHeightChange = true;
                        panelParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        updateLayout();
                    }, 400);
                } else {
                    touchEnabled = true;
                    AccessibilityServiceInfo info = getServiceInfo();
                    // Code 1 with touch disabled only re-enables touch and stops listening for
                    // scrolls. Code 2 turns scroll listening back on.
                    info.eventTypes &= ~AccessibilityEvent.TYPE_VIEW_SCROLLED;
                    setServiceInfo(info);
                }
            } else if (event.getCode() == 2) {
                AccessibilityServiceInfo info = getServiceInfo();
                info.eventTypes |= AccessibilityEvent.TYPE_VIEW_SCROLLED;
                setServiceInfo(info);
            }
        };
        EventBus.getInstance().register(1, listener);
    }

    private void registerCloseListener() {
        EventBus.getInstance().clear(0);
        EventListener listener = event -> {
            if (event.getCode() == 1) {
                disableSelf();
            } else {
                postStatusBarView();
            }
        };
        EventBus.getInstance().register(0, listener);
    }

    private void registerPrefListener(SharedPreferences settings) {
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            // Any key with the "handle_" prefix rebuilds the drag handle.
            if (key.startsWith("handle_")) {
                updateHandle(prefs);
                return;
            }
            switch (key) {
                case "custom_carrier_name":
                    carrierText = prefs.getString("custom_carrier_name", "");
                    updateCarrierText();
                    break;
                case "remove_on_lockscreen":
                    removeOnLockscreen = prefs.getBoolean("remove_on_lockscreen", false);
                    break;
                case "override_stock":
                    overrideStock = prefs.getBoolean("override_stock", true);
                    if (overrideStock && shadeDescription == null) {
                        loadShadeDescription();
                    }
                    break;
                case "force_brightness":
                    forceBrightness = prefs.getBoolean("force_brightness", false);
                    if (!forceBrightness) {
                        panelParams.screenBrightness = -1;
                        updateLayout();
                    }
                    break;
                case "blur_behind_s": {
                    boolean blurBehind = prefs.getBoolean("blur_behind_s", false);
                    setBlurBehind(panelParams, blurBehind);
                    break;
                }
                case "override_fp":
                    if (!prefs.getBoolean("override_fp", false)) {
                        if (fingerprintHelper != null) {
                            fingerprintHelper.stopListening();
                            fingerprintHelper = null;
                        }
                        break;
                    }
                    if (fingerprintHelper == null) {
                        fingerprintHelper = new FingerprintHelper(this);
                        fingerprintHelper.startListening();
                    }
                    break;
                case "remove_in_fullscreen":
                    removeInFullscreen = isRemoveInFullscreen(prefs);
                    break;
                default:
                    // Keys not listed here refresh the notification display settings.
                    statusBarWindow.setNotificationSettings(prefs.getString("auto_expand_notifs", "first"),
                            !prefs.getBoolean("hideContent", true));
                    break;
            }
        };
        settingsListener = new AppConfig(settings, listener);
    }

    private void applyStatusBarPrefs(SharedPreferences settings) {
        statusBarWindow = (StatusBarWindowView) LayoutInflater.from(this)
                .inflate(R.layout.super_status_bar, null, false);
        notificationPanel = statusBarWindow.getNotificationPanel();
        notificationPanel.setStatusBarHeight(statusBarHeight);
        notificationPanel.setWindowBridge(this);
        settingsListener.attachView(statusBarWindow);

        String autoExpand = settings.getString("auto_expand_notifs", "first");
        boolean showContent = !settings.getBoolean("hideContent", true);
        statusBarWindow.setNotificationSettings(autoExpand, showContent);
        statusBarWindow.setUseHeadsUp(settings.getBoolean("use_heads_up", true));
        statusBarWindow.setSystemHeadsUpDisabled(settings.getBoolean("disable_system_hu", false));
        statusBarWindow.setHeadsUpNoBadge(settings.getBoolean("original_hu_header", false));
        statusBarWindow.setColorizeHeadsUpBadge(settings.getBoolean("colorize_hu_badge", true));
        updateCarrierText();
        updateHandle(settings);
        if (Build.VERSION.SDK_INT >= 24) {
            statusBarWindow.setSystemGestureListener(createGestureListener());
        }
        postStatusBarView();
    }

    private void applyPrefs(SharedPreferences settings) {
        settingsListener.init(this, settings);
        carrierText = settings.getString("custom_carrier_name", "");
        removeOnLockscreen = settings.getBoolean("remove_on_lockscreen", false);
        overrideStock = settings.getBoolean("override_stock", true);
        removeInFullscreen = isRemoveInFullscreen(settings);
        forceBrightness = settings.getBoolean("force_brightness", false);
        if (!forceBrightness) {
            panelParams.screenBrightness = -1;
            updateLayout();
        }
        boolean blurBehind = settings.getBoolean("blur_behind_s", false);
        setBlurBehind(panelParams, blurBehind);
        if (overrideStock && shadeDescription == null) {
            loadShadeDescription();
        }
        boolean overrideFP = settings.getBoolean("override_fp", false);
        if (!overrideFP) {
            if (fingerprintHelper != null) {
                fingerprintHelper.stopListening();
                fingerprintHelper = null;
            }
        } else if (fingerprintHelper == null) {
            fingerprintHelper = new FingerprintHelper(this);
            fingerprintHelper.startListening();
        }
    }

    private void updateHandle(SharedPreferences settings) {
        if (handleView != null) {
            try {
                // The old handle window is always removed before a new one may be added, so at
                // most one exists.
                windowManager.removeView(handleView);
            } catch (Exception ignored) {
            }
            handleView = null;
        }
        boolean show = settings.getBoolean("handle_use", false);
        if (show) {
            int gravity = settings.getString("handle_position", "end").equals("end") ? Gravity.END : Gravity.START;
            handleView = new HandleView(this);
            ((HandleView) handleView).setup(notificationPanel, gravity, settings.getBoolean("handle_vibrates", true), settings.getInt("handle_color", 0xffffffff));

            int type = Build.VERSION.SDK_INT > 21
                    ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    DisplayUtils.dpToPx(this, 14), settings.getInt("handle_height", DisplayUtils.dpToPx(this, 112)),
                    type, LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = gravity | Gravity.TOP;
            lp.y = settings.getInt("handle_y", DisplayUtils.dpToPx(this, 260));
            lp.x = 0;

            notificationPanel.setDragHandle((HandleView) handleView);

            try {
                windowManager.addView(handleView, lp);
            } catch (Exception ignored) {
            }
        }
    }

    private void setFullScreen(boolean full) {
        // While remote input is active, full screen is never entered, though leaving it is still
        // allowed.
        if (remoteInputActive && full) return;
        // After a swipe, the first layout change is applied even if the state looks unchanged. It
        // also cancels the delayed re-entry into full screen that onSwipe scheduled.
        if (ignoreLayoutChange) {
            ignoreLayoutChange = false;
            handler.removeCallbacks(fullScreenRunnable);
        } else if (fullScreen == full) return;

        fullScreen = full;
        // Before API 24, or when removal is requested, full screen shrinks the window to
        // expandedHeight. Otherwise only the view is told.
        if (Build.VERSION.SDK_INT < 24 || removeInFullscreen) {
            updatePanelHeight(fullScreen);
        } else statusBarWindow.setIsFullScreen(fullScreen);
    }

    @Override
    public int getPanelHeight() {
        return panelParams.height;
    }

    public void expandSettings() {
        boolean overrideStock = this.overrideStock;
        // overrideStock is switched off while this service itself expands the system settings.
        // Otherwise the resulting shade event in onAccessibilityEvent would collapse it again at
        // once. It is re-enabled after 500 ms only if it was on before.
        this.overrideStock = false;
        if (statusBarService != null) {
            try {
                statusBarService.expandSettingsPanel(null);
            } catch (Throwable ignored) {
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            }
        } else {
            performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
        }
        if (overrideStock) handler.postDelayed(() -> MAccessibilityService.this.overrideStock = true, 500);
    }

    @Override
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    public void scheduleFingerprintRestore() {
        // At most one restore is pending at a time. Outside the keyguard, listening resumes after
        // 2000 ms unless it has locked meanwhile, in which case it waits for unlock.
        if (receiverPending || fingerprintHelper == null) return;
        receiverPending = true;
        if (!keyguardManager.isKeyguardLocked()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fingerprintHelper == null || keyguardManager == null) return;
                    if (!keyguardManager.isKeyguardLocked()) {
                        receiverPending = false;
                        fingerprintHelper.startListening();
                    } else {
                        registerUnlockReceiver();
                    }
                }
            }, 2000);
        } else {
            registerUnlockReceiver();
        }
    }

    private void updatePanelHeight(boolean full) {
        int newHeight = full ? expandedHeight : statusBarHeight + cutoutHeight;
        // An unchanged height skips the window manager update.
        if (panelParams.height == newHeight) return;
        panelParams.height = newHeight;
        updateLayout();
    }

    @Override
    public void restoreFullScreenHeight() {
        // A full-screen state deferred while the panel was open is applied when the panel
        // collapses.
        if (fullScreenPending) {
            fullScreen = true;
            statusBarWindow.setIsFullScreen(true);
            fullScreenPending = false;
        }
        // Only before API 24 does full screen change the window height. Later versions keep the
        // strip height.
        int newHeight = fullScreen && Build.VERSION.SDK_INT < 24 ? expandedHeight : statusBarHeight + cutoutHeight;
        if (panelParams.height == newHeight) return;
        panelParams.height = newHeight;
        // A collapsed strip never takes focus, so keyboard input goes to the app beneath.
        panelParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        if (dimmed) panelParams.flags &= ~LayoutParams.FLAG_DIM_BEHIND;
        updateLayout();
    }

    private void setTouchBlocked(boolean blocked) {
        if (blocked) {
            panelParams.flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            panelParams.flags &= ~LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        updateLayout();
    }

    @Override
    public int getDisplayHeight() {
        return displayHeight;
    }

    private final Rect tempRect = new Rect();

    @Override
    public void restoreHeight() {
        if (panelParams.height == restoreHeight) return;
        panelParams.height = restoreHeight;
        if (ignoreHeightChange) panelParams.flags &= ~LayoutParams.FLAG_NOT_FOCUSABLE;
        // The dim flag is present only while the panel is at its expanded height.
        // restoreFullScreenHeight removes it again.
        if (dimmed) panelParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
        updateLayout();
    }

    private void openTile(String tileString) {
        AccessibilityNodeInfo root = findStatusBarNode();
        if (root == null) {
            setPanelOpen(false);
            return;
        }
        boolean signal = false;
        // A leading '~' marks a signal tile. On API 27 and below, clicking it also opens its
        // detail switch. An empty name falls back to the network operator name, or "Mobile data".
        if (tileString.charAt(0) == '~') {
            tileString = tileString.replace("~", "");
            if (Build.VERSION.SDK_INT <= 27) {
                signal = true;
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
        // The word-by-word search runs first. The shorter four-character prefix search is only the
        // fallback.
        if (!performClick(findClickableByText(root, tileString))) {
            if (!performClick(findNodeByText(root, tileString))) {
                showTileNotFound(tileString);
                clicked = false;
            }
        }
        if (clicked && signal) {
            // The node tree is refreshed several times so the detail view opened by the click
            // becomes visible to the lookup.
            for (int i = 0; i < 5; i++) {
                root.refresh();
            }
            // The detail header is clicked if present, otherwise the first undescribed switch.
            if (!clickFirst(root.findAccessibilityNodeInfosByViewId("com.android.systemui:id/qs_detail_header"))) {
                performClick(findSwitch(root));
            }
        }
        // Tile mode ends 450 ms later, after the stock shade has been told to collapse.
        handler.postDelayed(() -> setPanelOpen(false), 450);
        collapseStatusBar();
        root.recycle();
    }

    protected boolean isRemoveInFullscreen(SharedPreferences settings) {
        return settings.getBoolean("remove_in_fullscreen", false);
    }

    private void applyInsets(WindowInsets insets) {
        if (insets != null && Build.VERSION.SDK_INT >= 28) {
            DisplayCutout inset = insets.getDisplayCutout();
            if (inset != null) {
                Rect bounds = new Rect();
                DisplayUtils.getCutoutBounds(inset, bounds);
                // The cutout height is subtracted from the display height. For example, 2340 − 80
                // = 2260, and this becomes the heads-up offset for rotation 0.
                displayHeight -= (bounds.bottom - bounds.top);
                statusBarWindow.getHeadsUpManager().setOffsets(Surface.ROTATION_0, displayHeight);
            }
        }
        // displayHeight is clamped at 0. Zero makes updateHeadsUpOffset set only the top inset.
        if (displayHeight <= 0) displayHeight = 0;
    }

    private void setPanelOpen(boolean opening) {
        // API 21 has no tile mode, so the panel is toggled instead.
        if (Build.VERSION.SDK_INT == 21)
            togglePanel();
        else {
            notificationPanel.setOpeningTile(opening);
            if (!opening) notificationPanel.finishOpeningTile();
        }
    }

    private void announceText(AccessibilityNodeInfo source) {
        if (source == null) return;
        String text = String.valueOf(source.getContentDescription());
        // String.valueOf turns a null description into the string "null". A missing description
        // and a literal "null" label are therefore both treated as empty and fall through to the
        // text.
        if (text.equals("null")) {
            text = String.valueOf(source.getText());
        }
        if (text.equals("null")) {
            // A node with neither description nor text announces each child in turn. Each child
            // that has text posts its own announcement.
            for (int i = 0; i < source.getChildCount(); i++) announceText(source.getChild(i));
            return;
        }
        text = text.replaceAll("\n", " ").replaceAll(",", " ").replaceAll(" {2}", " ");
        String[] words = text.split(" ");
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i].replace(".", "");
            if (i != 0) {
                // skip words that contain digits
                if (word.matches(".*\\d.*"))
                    continue;
                // stop at a state word or a label ending in a colon
                if (capitalWords.contains(word.toUpperCase()) || word.endsWith(":")) {
                    // A capitalised stop word ends the text without dropping the word before it.
                    if (Character.isUpperCase(word.charAt(0))) {
                        break;
                    }
                    // Backing off needs at least two kept words, so word 0 always survives.
                    if (i >= 2) {
                        i--;
                        // This backs off one word. i now points at the word before the stop word,
                        // and ret is cut just before it. For example, "Wi-Fi Home on" becomes
                        // "Wi-Fi", because a label followed by a lower-case state word has the
                        // label dropped as well.
                        ret = new StringBuilder(ret.substring(0, ret.indexOf(words[i])));
                        break;
                    }
                }
            }
            ret.append(word).append(" ");
        }
        text = ret.toString();
        // Word 0 is always appended with a trailing space, so ret is never empty here, and this
        // only strips that final space.
        text = text.substring(0, text.length() - 1);
        collapseStatusBar();
        EventBus.getInstance().post(4, text);
    }

    @SuppressLint("PrivateApi")
    private void setBlurBehind(WindowManager.LayoutParams params, boolean blur) {
        if (params == null) return;
        try {
            if (blur) {
                if (hasSamsungApi()) {
                    // Both paths toggle the same bit, 64 (0x40): through the extension method when
                    // the SEM_INT field exists, otherwise directly on the samsungFlags field.
                    Method dim = WindowManager.LayoutParams.class.getDeclaredMethod("semAddExtensionFlags", int.class);
                    dim.invoke(params, 64);
                } else {
                    Field samsungFlags = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    int val = samsungFlags.getInt(params);
                    val |= 0x00000040;
                    samsungFlags.setInt(params, val);
                }
                // dimmed drives the dim flag in restoreHeight and restoreFullScreenHeight, and the
                // amount in setPanelState.
                params.dimAmount = 0.12f;
                dimmed = true;
            } else {
                if (hasSamsungApi()) {
                    Method clear = WindowManager.LayoutParams.class.getDeclaredMethod("semClearExtensionFlags", int.class);
                    clear.invoke(params, 64);
                } else {
                    Field samsungFlags = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    int val = samsungFlags.getInt(params);
                    val &= ~0x00000040;
                    samsungFlags.setInt(params, val);
                }
                params.dimAmount = 0;
                dimmed = false;
            }
        } catch (Exception ignored) {
            // On any reflection failure dimmed stays false, so FLAG_DIM_BEHIND is never added by
            // restoreHeight.
            dimmed = false;
        }
    }

    private void showTileNotFound(String tile) {
        String message;
        try {
            String toast = getResources().getString(R.string.tile_not_found);
            message = String.format(toast, tile);
            Intent intent = new Intent(MAccessibilityService.this, DialogInfo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("text", message);
            startActivity(intent);
            togglePanel();
            if (overrideStock) {
                overrideStock = false;
                // After the not-found dialog, stock-shade replacement is held off for 9 s. This
                // lets the user reach the stock settings.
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
        // The prefix leaves out the last character and is capped at four. For example, "Wi-Fi"
        // searches for "wi-f" and "NFC" for "nf". This is looser than findClickableByText, which
        // is why it is only the fallback in openTile.
        int length = text.length() - 1;
        text = text.substring(0, Math.min(4, length)).toLowerCase();
        final List<AccessibilityNodeInfo> list = new ArrayList<>();
        // Children are pushed in reverse so pops visit the tree depth-first in forward order.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            list.add(root.getChild(i));
        }
        AccessibilityNodeInfo possibleResult = null;
        while (!list.isEmpty()) {
            final AccessibilityNodeInfo node = list.remove(list.size() - 1);
            if (node == null) continue;
            boolean containsText = node.getText() != null && node.getText().toString()
                    .replaceAll("\n", " ").replaceAll(",", " ").toLowerCase().contains(text);
            boolean containsDesc = node.getContentDescription() != null && node.getContentDescription().toString()
                    .replaceAll("\n", " ").replaceAll(",", " ").toLowerCase().contains(text);
            if (node.isClickable()) {
                if (containsText || containsDesc) {
                    // A clickable TextView is only kept as a fallback. Any later non-TextView
                    // match wins and the fallback is recycled.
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
                    // Text inside a Button's child is skipped, along with its subtree.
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
        final Stack<AccessibilityNodeInfo> stack = new Stack<>();
        final List<AccessibilityNodeInfo> buttons = new ArrayList<>();
        stack.add(node);
        while (!stack.isEmpty()) {
            node = stack.pop();
            if (node == null) continue;
            // Clickable buttons end their branch without their children being searched. A
            // clickable non-button anywhere aborts the whole search.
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
        // Only a dialog with exactly two clickable buttons is answered. Any other count collapses
        // the panel instead.
        if (buttons.size() == 2) {
            // click the first button unless its label contains a parenthesis
            AccessibilityNodeInfo button = buttons.get(0);
            // A first button whose label contains "(" is passed over for the second.
            if (button.getText() != null && button.getText().toString().contains("("))
                button = buttons.get(1);
            performClick(button);
            // Only the button not clicked is recycled here. performClick already recycled the
            // clicked one.
            if (button == buttons.get(0)) {
                buttons.get(1).recycle();
            } else {
                buttons.get(0).recycle();
            }
            buttons.clear();
        } else {
            notificationPanel.collapse(false, 1.0f);
            buttons.clear();
        }
    }

    @Override
    public void setPanelState(boolean state, boolean requestFocus) {
        if (state) {
            if (fullScreen) {
                fullScreenPending = true;
            }
            setFullScreen(false);
        }
        remoteInputActive = state;
        boolean removeFlag = false;
        // Focus is granted on restore only while no remote input is active.
        ignoreHeightChange = !state;
        if (requestFocus) {
            removeFlag = true;
            panelParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (dimmed) {
            // Dimming is dropped while a remote input is active, and 0.12 is restored when it
            // ends.
            panelParams.dimAmount = state ? 0 : 0.12f;
            if (!state) removeFlag = true;
        }
        if (removeFlag) updateLayout();
    }

    private AccessibilityNodeInfo findSwitch(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> nodes = new ArrayList<>();
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            nodes.add(root.getChild(i));
        }
        while (!nodes.isEmpty()) {
            final AccessibilityNodeInfo node = nodes.remove(nodes.size() - 1);
            if (node == null) {
                continue;
            }
            // Only an undescribed Switch with a clickable parent counts, and the parent is what
            // gets clicked.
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

    @Override
    public void updateHeadsUpOffset(final int orientation) {
        if (displayHeight == 0) {
            // Without a known display height, only the top inset changes: the bare status bar in
            // landscape, plus the cutout in portrait.
            if (cutoutHeight > 0) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    statusBarWindow.getHeadsUpManager().setTopInset(statusBarHeight);
                } else {
                    statusBarWindow.getHeadsUpManager().setTopInset(statusBarHeight + cutoutHeight);
                }
            }
            return;
        }
        handler.post(() -> {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape, a window narrower than the display is centred by shifting it half
                // the difference. For example, a 2400 px display with a 2280 px window gives
                // extraWidth 120 and x = +60 at ROTATION_90, or −60 otherwise.
                int extraWidth = displayWidth - statusBarWindow.getWidth();
                if (extraWidth > 0) {
                    int rot = statusBarWindow.getDisplay().getRotation();
                    if (rot == Surface.ROTATION_90) {
                        panelParams.x = extraWidth / 2;
                    } else panelParams.x = -extraWidth / 2;
                    panelParams.width = displayWidth;
                    // −1 is MATCH_PARENT, so an expanded panel fills the landscape height.
                    restoreHeight = -1;
                    // Heads-up offsets use the current rotation and the extra width in landscape.
                    statusBarWindow.getHeadsUpManager().setOffsets(rot, extraWidth);
                }
                if (cutoutHeight > 0) {
                    statusBarWindow.getHeadsUpManager().setTopInset(statusBarHeight);
                }
            } else {
                panelParams.x = 0;
                panelParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                restoreHeight = displayWidth;
                statusBarWindow.getHeadsUpManager().setOffsets(Surface.ROTATION_0, displayHeight);
                if (cutoutHeight > 0) {
                    statusBarWindow.getHeadsUpManager().setTopInset(statusBarHeight + cutoutHeight);
                }
            }
            // An open panel takes the new expanded height at once. A collapsed one keeps its strip
            // height.
            if (!notificationPanel.isCollapsed()) {
                panelParams.height = restoreHeight;
            }
            updateLayout();
        });
    }

    @Override
    public void collapseAndHide() {
        collapseStatusBar();
        togglePanel();
    }

    @Override
    public void showNotification(NotificationEntry entry) {
        statusBarWindow.addNotification(entry, 0);
    }

    public void setRemoteInputShowing(boolean visible) {
        notificationPanel.stackScroller.setShowingRemoteInput(visible);
        // Focusability follows the visible remote input only while remote input is active.
        if (remoteInputActive) {
            if (visible) {
                panelParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                panelParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            updateLayout();
        }
        if (!visible) {
            // When the input hides, focus returns to the panel itself.
            notificationPanel.setFocusable(true);
            notificationPanel.setFocusableInTouchMode(true);
            notificationPanel.requestFocus();
        }
    }

    private void setEventsPaused(boolean paused) {
        if (eventsPaused == paused) return;
        eventsPaused = paused;
        AccessibilityServiceInfo info = getServiceInfo();
        // When no service info is available, only the paused flag changes.
        if (info == null) {
            return;
        }
        if (paused) {
            // While paused, only clicks are delivered. Each click on a system UI element goes to
            // announceText instead of panel handling, and the stock settings panel is opened for
            // the user to tap.
            info.eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED;
            expandSettings();
        } else {
            // Unpausing replaces the event mask outright with window state changes. Any
            // scroll-event bit added by gesture code 2 is lost.
            info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        }
        setServiceInfo(info);
    }

    public void setBrightness(float brightness) {
        // Brightness is ignored unless forcing is enabled. Turning forcing off resets the window
        // to the default of −1.
        if (!forceBrightness) return;
        panelParams.screenBrightness = brightness;
        updateLayout();
    }

    private boolean clickFirst(List<AccessibilityNodeInfo> nodes) {
        for (AccessibilityNodeInfo node : nodes) {
            // Non-clickable nodes are recycled as they are passed over.
            if (!node.isClickable()) {
                node.recycle();
                continue;
            }
            if (performClick(node)) return true;
        }
        return false;
    }

    /**
     * The node is recycled here, so callers must not touch it afterwards.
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
        if (other_words.length == 1) {
            // A single search word is matched as a plain substring of its first five characters,
            // but never its last character. For example, "bluetooth" searches for "bluet" and
            // "wifi" for "wif". A one-character word gives an empty prefix, which every text
            // contains.
            return _this.contains(other_words[0].substring(0, Math.min(5, other_words[0].length() - 1)));
        }
        int length = other_words.length;
        // The split limit of length + 1 leaves any extra words joined in the last element. Only
        // the first length words are ever compared, so "mobile data" also matches "mobile data
        // network".
        String[] words = _this.split(" ", length + 1);
        if (length > words.length)
            return false;
        boolean found = true;
        for (int i = 0; i < length; i++) {
            int shared = 0;
            // Counting stops at the first mismatch or at three shared characters, whichever comes
            // first.
            for (int k = 0; k < Math.min(words[i].length(), other_words[i].length()); k++) {
                if (other_words[i].charAt(k) == words[i].charAt(k)) {
                    shared++;
                    if (shared == 3) break;
                } else break;
            }
            // Each search word must share its first min(length, 3) characters with the word at the
            // same position. For example, "do" needs two and "mobile" needs three ("mob"), so a
            // longer word still passes on a three-letter prefix.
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
        // The stroke lasts half the tap timeout so it is seen as a tap, not a long press. For
        // example, a 100 ms timeout gives a 50 ms stroke.
        long duration = ViewConfiguration.getTapTimeout() / 2;
        builder.addStroke(new GestureDescription.StrokeDescription(gesturePath, 0, duration));
        return builder.build();
    }
}
