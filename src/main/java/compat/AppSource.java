package compat;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Build;

public final class AppSource {
    public static final String PLAY_STORE = "com.android.vending";

    /**
     * True when the app was installed by the Play Store.
     */
    public static boolean isPlay() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        try {
            String installer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = app.getPackageManager().getInstallSourceInfo(app.getPackageName()).getInstallingPackageName();
            } else {
                installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
            }
            return PLAY_STORE.equals(installer);
        } catch (Exception e) {
            return false;
        }
    }
}
