package com.welvelia.shades;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

// Shared setup of the tests that run the panel through the accessibility service.
public final class PanelTestSupport {

    // The device's launcher, which the panel window looks up as the home package.
    public static void addHomeLauncher(Context context) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    // Creates and connects the service. As on a device, the service gets a base context of its own, so
    // the views it inflates belong to it (Robolectric shares the application's).
    public static ServiceController<MAccessibilityService> connectService() {
        ServiceController<MAccessibilityService> controller = Robolectric.buildService(MAccessibilityService.class);
        MAccessibilityService service = controller.get();
        Context base = service.getBaseContext().createConfigurationContext(service.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service));
        ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", base);
        controller.create();
        service.onServiceConnected();
        return controller;
    }

    // A finger dragged across a window (its root view) in five moves.
    public static void drag(View window, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5f, fromY + (toY - fromY) * i / 5f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    // A finger's tap on the middle of a view, given to its window, which finds what is there.
    public static void tap(View view) {
        press(view, 50);
    }

    public static void longPress(View view) {
        press(view, ViewConfiguration.getLongPressTimeout() + 200);
    }

    private static void press(View view, long millis) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
