package com.welvelia.shades.notificationpanel.qs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welvelia.ons.R;
import com.welvelia.shades.config.Config;
import com.welvelia.shades.config.ColorUtil;
import com.welvelia.shades.util.BrightnessController;
import com.welvelia.shades.notificationpanel.SliderController;
import com.welvelia.shades.notificationpanel.ToggleSlider;

/**
 * Footer that holds the brightness slider, shows or hides it with the panel expansion, and styles
 * it together with its mirror.
 */
public class QSFooter extends LinearLayout {
    private BrightnessController brightnessController;
    private View brightnessView;

    public QSFooter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void tintSlider(SeekBar seekBar, int color) {
        // From API 23 onward the custom progress drawable replaces the default one before it is
        // tinted.
        if (Build.VERSION.SDK_INT >= 23) {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.brightness_progress_drawable));
        }
        // The track behind the progress uses a dimmed version of the same colour.
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(ColorUtil.dimColor(color, 2)));
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void bindMirror(SliderController sliderController, int max, int min) {
        ToggleSlider slider = (ToggleSlider) brightnessView;
        ToggleSlider mirrorSlider = (ToggleSlider) sliderController.getMirror();
        slider.setMirror(mirrorSlider);
        slider.setMirrorController(sliderController);
        // When max is 0 only the mirror link is set up, and the slider keeps its current styling.
        if (max == 0) {
            return;
        }
        Drawable thumb = getResources().getDrawable(R.drawable.brightness_slider_thumb);
        // The value passed as min is used as the tint colour for the slider, its toggle and its
        // thumb.
        tintSlider(slider.getSlider(), min);
        slider.setToggleTint(min);
        slider.getSlider().setThumb(thumb);
        slider.getSlider().setThumbTintList(ColorStateList.valueOf(min));
        if (mirrorSlider != null) {
            tintSlider(mirrorSlider.getSlider(), min);
            // The mirror's thumb is made transparent, so only the mirror's track is visible.
            mirrorSlider.getSlider().setThumb(new ColorDrawable(Color.TRANSPARENT));
            mirrorSlider.setToggleTint(min);
        }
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
        brightnessView.setVisibility(Config.brightnessAlwaysShown ? View.VISIBLE : View.INVISIBLE);
        brightnessController = new BrightnessController(mContext);
        brightnessController.setToggleSlider((ToggleSlider) brightnessView);
        findViewById(R.id.qs_footer_handle).setBackgroundTintList(
                ColorStateList.valueOf(QSHost.getForegroundColor(false)));
    }

    public void setExpanded(boolean expanded) {
        // If the slider is always shown, expansion never changes its visibility.
        if (Config.brightnessAlwaysShown) return;
        brightnessView.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
    }
}
