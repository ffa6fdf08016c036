/*
 * Builds and holds the quick settings panel's big clock, placing it by a stored preference and
 * coloring its texts to suit the panel color. The page indicator reuses the clock's time color.
 * Each visibility update marks the parent QSContainer so that it resets its header on the clock's
 * next layout change.
 */
package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.welvelia.ons.R;

import settings.AppSettings;
import settings.ColorUtils;

public class QSPanel extends QSBasePanel {
    private View bigClock;

    public QSPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public View getBigClock() {
        return bigClock;
    }

    @Override // com.welvelia.shades.notificationpanel.qs.QSBasePanel
    protected void initBigClock() {
        int gravity;
        LayoutInflater from = LayoutInflater.from(mContext);
        bigClock = from.inflate(R.layout.qs_big_clock, this, false);
        // Reads big_clock_gravity: start maps to LEFT, end maps to RIGHT, and center or any other
        // value maps to CENTER_HORIZONTAL; vertical centering is always added.
        String position = PreferenceManager.getDefaultSharedPreferences(mContext).getString("big_clock_gravity", "center");
        switch (position) {
            case "start":
                gravity = Gravity.LEFT;
                break;
            case "end":
                gravity = Gravity.RIGHT;
                break;
            case "center":
            default:
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
        }
        ((LinearLayout) bigClock).setGravity(gravity | Gravity.CENTER_VERTICAL);
        int foreground;
        double contrast = ColorUtils.calculateLuminance(AppSettings.panelColor);
        // A luminance below 0.40 gives white text and anything else black; a set key text color
        // overrides both.
        boolean isLight = contrast < 0.40f;
        if (AppSettings.hasKeyTextColor()) 
            foreground = AppSettings.keyTextColor;
        else if (isLight) 
            foreground = Color.WHITE;
        else 
            foreground = Color.BLACK;
        
        ((TextView) bigClock.findViewById(R.id.time_view)).setTextColor(foreground);
        ((TextView) bigClock.findViewById(R.id.am_pm_view)).setTextColor(foreground);
        ((TextView) bigClock.findViewById(R.id.date)).setTextColor(foreground);
        addView(bigClock);
    }

    @Override // com.welvelia.shades.notificationpanel.qs.QSBasePanel
    public void setPageIndicator(View indicatorView) {
        // The indicator takes the clock's time color, so initBigClock must have run before this
        // call.
        super.setPageIndicator(indicatorView);
        ((PageIndicator) pageIndicator).setTintColor(
                ((TextView) bigClock.findViewById(R.id.time_view)).getCurrentTextColor());
    }

    @Override // com.welvelia.shades.notificationpanel.qs.QSBasePanel
    public void updateBigClockVisibility() {
        super.updateBigClockVisibility();
        // Requires the parent to be a QSContainer; that container's layout listener consumes the
        // mark.
        if (bigClock != null) {
            ((QSContainer) getParent()).markShadeEmpty();
        }
    }
}
