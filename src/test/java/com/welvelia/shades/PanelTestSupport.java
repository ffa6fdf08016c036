package com.welvelia.shades;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
}
