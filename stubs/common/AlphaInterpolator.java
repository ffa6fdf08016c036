// Stand-in for the premium helper library's (com.zipoapps) premium state and analytics: never premium;
// events are only written to the log.
package common;

import android.os.Bundle;
import android.util.Log;

import helper.AppHelper;

public final class AlphaInterpolator {
    private static final AlphaInterpolator instance = new AlphaInterpolator();

    public static AlphaInterpolator getInstance() {
        return instance;
    }

    public static boolean isPremium() {
        return AppHelper.Companion.getInstance().isPremium();
    }

    public void logEvent(String name, Bundle... params) {
        Log.d("Analytics", name);
    }
}
