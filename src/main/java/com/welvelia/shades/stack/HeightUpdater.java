package com.welvelia.shades.stack;

import android.os.Handler;
import android.os.Looper;

import com.welvelia.shades.panel.StatusBarWindowView;

/**
 * Brings back a notification the panel snoozed itself, after the snooze minutes.
 */
public class HeightUpdater {
    public final StatusBarWindowView window;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public HeightUpdater(StatusBarWindowView window) {
        this.window = window;
    }

    public void schedule(NotificationRecord sbn, int minutes) {
        handler.postDelayed(() -> window.addDelayed(sbn, 0), minutes * 60000L);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
