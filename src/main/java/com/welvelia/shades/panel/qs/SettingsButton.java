package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The settings button. A long press is its alternate click: onClick asks isAlternateClick, which
 * answers once.
 */
public class SettingsButton extends Button {
    public boolean alternateClick;

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(v -> {
            alternateClick = true;
            performClick();
            return true;
        });
    }

    public boolean isAlternateClick() {
        boolean alternate = alternateClick;
        alternateClick = false;
        return alternate;
    }
}
