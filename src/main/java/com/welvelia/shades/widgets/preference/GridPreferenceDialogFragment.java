package com.welvelia.shades.widgets.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import androidx.lifecycle.s_2;
import androidx.preference.Preference;
import androidx.preference.e_2;
import androidx.preference.j_2;

import com.welvelia.shades.R;
import com.welvelia.shades.widgets.GridPreviewLayout;

/**
 * Dialog picking a column and row count with a live preview of the grid.
 */
public class GridPreferenceDialogFragment extends e_2 {
    public NumberPicker columnsPicker;
    public NumberPicker rowsPicker;
    public int columns;
    public int rows;

    @Override
    public final void A(Bundle bundle) {
        super.A(bundle);
        // A fresh dialog reads the preference; a restored one uses the saved picker values.
        if (bundle == null) {
            columns = ((GridPreference) d0()).columns;
            rows = ((GridPreference) d0()).rows;
        } else {
            columns = bundle.getInt("GridPreferenceDialogFragment.columns");
            rows = bundle.getInt("GridPreferenceDialogFragment.rows");
        }
    }

    @Override
    public final void I(Bundle bundle) {
        super.I(bundle);
        // Saves the pickers' current values when they exist so an unsaved change survives
        // recreation.
        bundle.putInt(
                "GridPreferenceDialogFragment.columns",
                columnsPicker != null ? columnsPicker.getValue() : columns);
        bundle.putInt(
                "GridPreferenceDialogFragment.rows",
                rowsPicker != null ? rowsPicker.getValue() : rows);
    }

    @Override
    public final void e0(View view) {
        super.e0(view);
        final GridPreviewLayout previewLayout = view.findViewById(R.id.preview_area);
        columnsPicker = view.findViewById(R.id.columns);
        rowsPicker = view.findViewById(R.id.rows);
        columnsPicker.setWrapSelectorWheel(false);
        rowsPicker.setWrapSelectorWheel(false);
        // A negative count means the dimension is not used, so its picker is hidden.
        if (columns < 0) {
            columnsPicker.setVisibility(View.GONE);
        } else {
            columnsPicker.setMinValue(((GridPreference) d0()).minColumns);
            columnsPicker.setMaxValue(((GridPreference) d0()).maxColumns);
            columnsPicker.setValue(columns);
        }
        if (rows < 0) {
            rowsPicker.setVisibility(View.GONE);
        } else {
            rowsPicker.setMinValue(((GridPreference) d0()).minRows);
            rowsPicker.setMaxValue(((GridPreference) d0()).maxRows);
            rowsPicker.setValue(rows);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(l());
        previewLayout.setIconShape(s_2.h(prefs.getString("qs_icon_shape", "circle")));
        // The preview gets at least one row and column, so a hidden dimension of -1 still draws.
        previewLayout.rows = Math.max(rows, 1);
        previewLayout.columns = Math.max(columns, 1);
        previewLayout.invalidate();
        NumberPicker.OnValueChangeListener picker =
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        int columns = columnsPicker.getValue();
                        int rows = rowsPicker.getValue();
                        previewLayout.rows = Math.max(rows, 1);
                        previewLayout.columns = Math.max(columns, 1);
                        previewLayout.invalidate();
                    }
                };
        columnsPicker.setOnValueChangedListener(picker);
        rowsPicker.setOnValueChangedListener(picker);
    }

    @Override
    public final void g0(androidx.appcompat.app.f_2.a_2 builder) {
        // Empty
    }

    @Override
    public final void f0(boolean positiveResult) {
        // Writes only on a positive result with a real change against the starting values.
        if (positiveResult
                && (columnsPicker.getValue() != columns || rowsPicker.getValue() != rows)) {
            // Clearing focus commits any number still being typed before getValue is read.
            columnsPicker.clearFocus();
            rowsPicker.clearFocus();
            int newColumns = columnsPicker.getValue();
            // A hidden rows picker keeps the negative marker instead of its unused value.
            int newRows = rows < 0 ? rows : rowsPicker.getValue();
            GridPreference preference = (GridPreference) d0();
            Preference.d_2 listener = preference.h;

            // When a change listener is set, it alone is called and nothing is written here.
            if (listener != null) {
                listener.d(preference);
            } else {
                SharedPreferences.Editor editor =
                        j_2.a(preference.c).edit();
                // Each key is optional, so a preference may store columns, rows or both.
                if (preference.columnsKey != null) {
                    editor.putInt(preference.columnsKey, newColumns);
                }
                if (preference.rowsKey != null) {
                    editor.putInt(preference.rowsKey, newRows);
                }
                editor.apply();
                preference.columns = newColumns;
                preference.rows = newRows;
                preference.K();
            }
        }
    }
}
