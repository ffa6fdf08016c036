/*
 * Runnable whose kind selects its action: kind 0 calls refresh(false) on the target as an
 * MAccessibilityService, and any other kind invokes the target as a Kotlin Function0.
 */
package app.settings;

import android.net.Uri;

import com.welvelia.shades.MAccessibilityService;

import kotlin.jvm.functions.Function0;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        final int i = kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                MAccessibilityService mAccessibilityService = (MAccessibilityService) obj;
                Uri uri = MAccessibilityService.contentUri;
                mAccessibilityService.refresh(false);
                return;
            // A target whose type does not match its kind fails with ClassCastException when run.
            default:
                Function0 tmp0 = (Function0) obj;
                tmp0.invoke();
        }
    }
}
