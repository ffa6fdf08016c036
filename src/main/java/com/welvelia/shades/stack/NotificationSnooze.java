package com.welvelia.shades.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.ons.R;

/**
 * The snooze guts: 15 minutes, 1 hour or 2 hours.
 */
public class NotificationSnooze extends LinearLayout {
    public interface SnoozeListener {
        void snooze(NotificationRecord sbn, NotificationSuppressor.Result result);
    }

    public SnoozeListener snoozeListener;
    public NotificationRecord sbn;

    public NotificationSnooze(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSnoozeListener(SnoozeListener listener) {
        snoozeListener = listener;
    }

    public void bind(NotificationRecord sbn, int backgroundColor, int iconColor) {
        this.sbn = sbn;
        setBackgroundColor(backgroundColor);
        bindOption(R.id.snooze_15, 15);
        bindOption(R.id.snooze_60, 60);
        bindOption(R.id.snooze_120, 120);
    }

    private void bindOption(int id, int minutes) {
        View option = findViewById(id);
        option.setOnClickListener(v -> snoozeListener.snooze(sbn, new NotificationSuppressor.Result(null, minutes)));
    }
}
