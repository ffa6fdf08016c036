// Stand-in for the premium helper library's (com.zipoapps) rate-flow end callback: the exit that was asked for goes on.
package helper;

import android.app.Activity;

public final class FinishAfterRateFlow implements Runnable {
    private final Activity activity;
    private final AppHelper helper;

    public FinishAfterRateFlow(Activity activity, AppHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public void run() {
        if (helper.exitHandler.canExit(activity)) {
            activity.finish();
        }
    }
}
