package com.welvelia.shades.widgets.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.welvelia.shades.R;

/**
 * Integer preference edited in a NumberPicker dialog; the summary shows the value.
 */
public class NumberPickerPreference extends DialogPreference {
    public int value;
    public int minValue;
    public int maxValue;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        minValue = a.getInt(R.styleable.NumberPickerPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.NumberPickerPreference_maxValue, 10);
        a.recycle();
        setDialogLayoutResource(R.layout.preference_number_picker);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        value = getPersistedInt(defaultValue == null ? minValue : (Integer) defaultValue);
        setSummary(String.valueOf(value));
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(value);
        setSummary(String.valueOf(value));
        notifyChanged();
    }
}
