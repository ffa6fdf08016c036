package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.ToggleSlider;

import app.settings.backup.BrightnessController;
import settings.AppSettings;

/**
 * Footer with the brightness slider and the drag handle. The slider shows while expanded, or
 * always with the brightness header on.
 */
public class QSFooter extends LinearLayout {
    public BrightnessController brightnessController;
    public View brightnessView;
    public View handle;

    public QSFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        brightnessView = findViewById(R.id.brightness_view);
        brightnessView.setVisibility(AppSettings.keyBrightnessHeader ? VISIBLE : INVISIBLE);
        brightnessController = new BrightnessController(getContext());
        brightnessController.setSlider((ToggleSlider) brightnessView);
        handle = findViewById(R.id.qs_footer_handle);
        handle.setBackgroundTintList(ColorStateList.valueOf(QSHost.getForegroundColor(false)));
    }

    /**
     * The old footer stops following the brightness when the panel is built again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        brightnessController.setListening(false);
    }

    public BrightnessController getBrightnessController() {
        return brightnessController;
    }

    public View getBrightnessView() {
        return brightnessView;
    }

    public void setExpanded(boolean expanded) {
        if (AppSettings.keyBrightnessHeader) return;
        brightnessView.setVisibility(expanded ? VISIBLE : INVISIBLE);
    }

    /**
     * The handle shows only while the panel is fully expanded.
     */
    public void setFullyExpanded(boolean fullyExpanded) {
        handle.setVisibility(fullyExpanded ? VISIBLE : INVISIBLE);
    }
}
