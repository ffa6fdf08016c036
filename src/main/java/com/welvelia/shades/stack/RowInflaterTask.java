package com.welvelia.shades.stack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvelia.ons.R;

/**
 * Inflates a row on the next main-loop pass, like an asynchronous inflation, so the entry is
 * registered as pending before its row is bound. A newer task for the same entry aborts this one.
 */
public class RowInflaterTask implements Runnable {
    public interface RowInflationFinishedListener {
        void onInflationFinished(ExpandableNotificationRow row);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private Context context;
    private ViewGroup parent;
    private NotificationEntry entry;
    private RowInflationFinishedListener listener;
    private boolean aborted;

    public void inflate(Context context, ViewGroup parent, NotificationEntry entry,
                        RowInflationFinishedListener listener) {
        this.context = context;
        this.parent = parent;
        this.entry = entry;
        this.listener = listener;
        entry.abortTask();
        entry.inflateTask = this;
        HANDLER.post(this);
    }

    public void abort() {
        aborted = true;
        HANDLER.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (aborted) return;
        entry.inflateTask = null;
        ExpandableNotificationRow row = (ExpandableNotificationRow) LayoutInflater.from(context)
                .inflate(R.layout.status_bar_notification_row, parent, false);
        listener.onInflationFinished(row);
    }
}
