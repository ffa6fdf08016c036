package app.room;

import app.settings.backup.AppUtils;
import app.startup.HomeActivity;

/**
 * kind picks the action and the type target is cast to. Only kind 2 has a caller in this build;
 * the other kinds served WorkManager, media, status-icon and physics-animation code that calls
 * its own runnables.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 2:
                HomeActivity homeActivity = (HomeActivity) target;
                int defaultIndex = HomeActivity.DEFAULT_INDEX;
                homeActivity.getClass();
                AppUtils.enableAccessibilityService(homeActivity);
                return;
            default:
                return;
        }
    }
}
