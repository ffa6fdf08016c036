/*
 * Edits one integer preference with a NumberPicker bounded by the preference's min and max, keeps
 * the in-progress value across recreation, and on positive close saves it through the preference's
 * change listener.
 */
package com.welvelia.shades.widgets.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.welvelia.shades.R;

public class NumberPickerPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    public NumberPicker picker;
    public int value;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            value = ((NumberPickerPreference) getPreference()).value;
        } else {
            value = bundle.getInt("NumberPickerPreferenceDialogFragment.value");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the picker's current value when bound, so an unconfirmed edit survives recreation.
        bundle.putInt(
                "NumberPickerPreferenceDialogFragment.value", picker != null ? picker.getValue() : value);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setWrapSelectorWheel(false);
        // Range is set before the value so setValue clamps into these bounds.
        picker.setMinValue(((NumberPickerPreference) getPreference()).minValue);
        picker.setMaxValue(((NumberPickerPreference) getPreference()).maxValue);
        picker.setValue(value);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus commits a number typed into the picker's text field before it is
            // read.
            picker.clearFocus();
            int value = picker.getValue();
            // The change listener can reject the value, leaving the preference unchanged.
            if (((NumberPickerPreference) getPreference()).callChangeListener(value)) {
                ((NumberPickerPreference) getPreference()).setValue(value);
            }
        }
    }
}
