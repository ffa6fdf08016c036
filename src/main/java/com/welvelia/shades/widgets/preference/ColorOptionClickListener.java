package com.welvelia.shades.widgets.preference;

import android.view.View;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Colour row of the background dialog: opens a colour picker whose choice goes to the colour
 * panel; the dialog stores it when it closes. A secondary preference keeps its colour.
 */
public final class ColorOptionClickListener implements View.OnClickListener, ColorPickerDialogListener {
    public final BackgroundTypePreferenceDialogFragment fragment;
    public final boolean secondary;

    public ColorOptionClickListener(BackgroundTypePreferenceDialogFragment fragment, boolean secondary) {
        this.fragment = fragment;
        this.secondary = secondary;
    }

    @Override
    public void onClick(View v) {
        if (secondary) {
            return;
        }
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setColor(fragment.colorPanel.getColor())
                .setShowAlphaSlider(false)
                .create();
        dialog.setColorPickerDialogListener(this);
        dialog.show(fragment.getParentFragmentManager(), "scrim_color_picker");
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        fragment.colorPanel.setColor(color | 0xFF000000);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }
}
