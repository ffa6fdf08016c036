package com.welvelia.shades.widgets.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.preference.e_2;

import com.welvelia.shades.R;

public class NumberPickerPreferenceDialogFragment extends e_2 {
    public NumberPicker picker;
    public int value;

    /**
     * A fresh dialog reads the preference value; a restored one uses the saved picker value.
     */
    @Override
    public final void A(Bundle bundle) {
        super.A(bundle);
        if (bundle == null) {
            value = ((NumberPickerPreference) d0()).value;
        } else {
            value = bundle.getInt("NumberPickerPreferenceDialogFragment.value");
        }
    }

    @Override
    public final void I(Bundle bundle) {
        super.I(bundle);
        // Saves the picker value when present so an unconfirmed change survives recreation.
        bundle.putInt(
                "NumberPickerPreferenceDialogFragment.value", picker != null ? picker.getValue() : value);
    }

    @Override
    public final void e0(View view) {
        super.e0(view);
        picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setWrapSelectorWheel(false);
        // Bounds are set before the value so the value isn't clamped to the picker's old range.
        picker.setMinValue(((NumberPickerPreference) d0()).minValue);
        picker.setMaxValue(((NumberPickerPreference) d0()).maxValue);
        picker.setValue(value);
    }

    @Override
    public final void f0(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus commits any typed number before it is read.
            picker.clearFocus();
            int value = picker.getValue();
            if (((NumberPickerPreference) d0()).b(value)) {
                ((NumberPickerPreference) d0()).setValue(value);
            }
        }
    }
}
