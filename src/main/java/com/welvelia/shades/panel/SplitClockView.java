package com.welvelia.shades.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextClock;

import androidx.preference.PreferenceManager;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QsHolder;

/**
 * The big clock: the time and, with a 12-hour clock, a smaller AM/PM next to it.
 */
public class SplitClockView extends LinearLayout {
    public TextClock timeView;
    public TextClock amPmView;

    public SplitClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the big clock of the container's panel; nothing happens before it is built.
     */
    public static void setShowSeconds(QsHolder container, boolean showSeconds) {
        if (container == null || container.qsPanel == null) return;
        View bigClock = container.qsPanel.getBigClock();
        if (bigClock instanceof ViewGroup && ((ViewGroup) bigClock).getChildAt(0) instanceof SplitClockView) {
            ((SplitClockView) ((ViewGroup) bigClock).getChildAt(0)).setShowSeconds(showSeconds);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = findViewById(R.id.time_view);
        amPmView = findViewById(R.id.am_pm_view);
        amPmView.setFormat12Hour("a");
        amPmView.setFormat24Hour("");
        setShowSeconds(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("show_seconds", false));
    }

    public void setShowSeconds(boolean showSeconds) {
        timeView.setFormat12Hour(showSeconds ? "h:mm:ss" : "h:mm");
        timeView.setFormat24Hour(showSeconds ? "H:mm:ss" : "H:mm");
    }

    /**
     * Size of the time in sp; AM/PM is shown at half of it.
     */
    public void setTextSize(int size) {
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 2f);
    }
}
