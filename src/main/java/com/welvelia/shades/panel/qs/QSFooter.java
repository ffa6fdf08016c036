package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.ons.R;
import com.welvelia.shades.panel.ToggleSlider;

import app.settings.backup.BrightnessController;
import settings.AppSettings;

/**
 * Footer that holds the brightness slider and shows or hides it with the panel expansion.
 */
public class QSFooter extends LinearLayout {
    private BrightnessController brightnessController;
    private View brightnessView;

    public QSFooter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BrightnessController getBrightnessController() {
        return brightnessController;
    }

    public View getBrightnessView() {
        return brightnessView;
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        brightnessView = findViewById(R.id.brightness_view);
        brightnessView.setVisibility(AppSettings.keyBrightnessHeader ? View.VISIBLE : View.INVISIBLE);
        brightnessController = new BrightnessController(mContext);
        brightnessController.setSlider((ToggleSlider) brightnessView);
        findViewById(R.id.qs_footer_handle).setBackgroundTintList(
                ColorStateList.valueOf(QSHost.getForegroundColor(false)));
    }

    /**
     * The old footer stops following the brightness when the panel is built again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        brightnessController.setListening(false);
    }

    public void setExpanded(boolean expanded) {
        // If the slider is always shown, expansion never changes its visibility.
        if (AppSettings.keyBrightnessHeader) return;
        brightnessView.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The handle shows only while the panel is fully expanded.
     */
    public void setFullyExpanded(boolean fullyExpanded) {
        findViewById(R.id.qs_footer_handle).setVisibility(fullyExpanded ? VISIBLE : INVISIBLE);
    }
}
