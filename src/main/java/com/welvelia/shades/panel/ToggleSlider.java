package com.welvelia.shades.panel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welvelia.shades.R;

/**
 * Brightness slider with its icon. The icon shows whether automatic brightness is on; touching
 * the slider reports -1 first, which switches automatic brightness off.
 */
public class ToggleSlider extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public ImageView icon;
    public SeekBar slider;
    public OnChangedListener listener;
    public boolean checked;

    public ToggleSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.brightness_icon);
        slider = findViewById(R.id.brightness_slider);
        slider.setOnSeekBarChangeListener(this);
    }

    public SeekBar getSlider() {
        return slider;
    }

    public int getValue() {
        return slider.getProgress();
    }

    public void setValue(int value) {
        slider.setProgress(value);
    }

    public int getMax() {
        return slider.getMax();
    }

    public void setMax(int max) {
        slider.setMax(max);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        icon.setActivated(checked);
        icon.setImageResource(checked ? R.drawable.ic_qs_brightness_auto_on_new : R.drawable.ic_qs_brightness_auto_off_new);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setToggleTint(int color) {
        icon.setImageTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.setBrightness(progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.setBrightness(-1, true);
        }
        setChecked(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.setBrightness(seekBar.getProgress(), false);
        }
    }

    public interface OnChangedListener {
        void setBrightness(int value, boolean fromUser);
    }
}
