/*
 * Edits a preference's column and row counts with two number pickers and a live preview grid. A
 * negative count from the preference marks that dimension as unused: its picker is hidden and the
 * negative value is kept when saving. Counts come from the preference or the saved bundle in
 * onCreate, onBindDialogView configures the pickers and preview, and onDialogClosed either hands
 * the change to the preference's click listener or writes both counts to default shared
 * preferences and updates the preference.
 */
package com.welvelia.shades.widgets.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import androidx.lifecycle.CommonUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.welvelia.shades.R;
import com.welvelia.shades.widgets.GridPreviewLayout;

public class GridPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    public NumberPicker columnsPicker;
    public NumberPicker rowsPicker;
    /**
     * Counts the dialog opened with; onDialogClosed compares the pickers against them to decide
     * whether to save.
     */
    public int columns;
    public int rows;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            columns = ((GridPreference) getPreference()).columns;
            rows = ((GridPreference) getPreference()).rows;
        } else {
            // Missing keys read as 0.
            columns = bundle.getInt("GridPreferenceDialogFragment.columns");
            rows = bundle.getInt("GridPreferenceDialogFragment.rows");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the pickers' current values when bound, so edits not yet confirmed survive
        // recreation.
        bundle.putInt(
                "GridPreferenceDialogFragment.columns",
                columnsPicker != null ? columnsPicker.getValue() : columns);
        bundle.putInt(
                "GridPreferenceDialogFragment.rows",
                rowsPicker != null ? rowsPicker.getValue() : rows);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        final GridPreviewLayout previewLayout = view.findViewById(R.id.preview_area);
        columnsPicker = view.findViewById(R.id.columns);
        rowsPicker = view.findViewById(R.id.rows);
        columnsPicker.setWrapSelectorWheel(false);
        rowsPicker.setWrapSelectorWheel(false);
        if (columns < 0) {
            columnsPicker.setVisibility(View.GONE);
        } else {
            // Range is set before the value so setValue clamps into the new bounds rather than the
            // picker's defaults.
            columnsPicker.setMinValue(((GridPreference) getPreference()).minColumns);
            columnsPicker.setMaxValue(((GridPreference) getPreference()).maxColumns);
            columnsPicker.setValue(columns);
        }
        if (rows < 0) {
            rowsPicker.setVisibility(View.GONE);
        } else {
            rowsPicker.setMinValue(((GridPreference) getPreference()).minRows);
            rowsPicker.setMaxValue(((GridPreference) getPreference()).maxRows);
            rowsPicker.setValue(rows);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The preview draws its cells in the icon shape stored under qs_icon_shape, circle by
        // default.
        previewLayout.setIconShape(CommonUtils.getShapeResId(prefs.getString("qs_icon_shape", "circle")));
        // A hidden dimension is negative, so the preview still draws at least one row and one
        // column.
        previewLayout.rows = Math.max(rows, 1);
        previewLayout.columns = Math.max(columns, 1);
        previewLayout.invalidate();
        // One listener serves both pickers and reads both values, so the preview always reflects
        // the current pair.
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
    public void onPrepareDialogBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
        // Empty
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Clearing focus commits any number typed into a picker's text field before getValue is
        // read.
        columnsPicker.clearFocus();
        rowsPicker.clearFocus();
        if (positiveResult
                && (columnsPicker.getValue() != columns || rowsPicker.getValue() != rows)) {
            // A hidden columns picker keeps the negative marker instead of its unused value.
            int newColumns = columns < 0 ? columns : columnsPicker.getValue();
            int newRows = rows < 0 ? rows : rowsPicker.getValue();
            GridPreference preference = (GridPreference) getPreference();
            Preference.OnPreferenceClickListener listener = preference.getOnPreferenceClickListener();

            // With a click listener set, it receives only the preference; the new counts are
            // neither stored nor assigned here.
            if (listener != null) {
                listener.onPreferenceClick(preference);
            } else {
                SharedPreferences.Editor editor =
                        android.preference.PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
                // A dimension without a key is not written to preferences but is still assigned
                // below.
                if (preference.columnsKey != null) {
                    editor.putInt(preference.columnsKey, newColumns);
                }
                if (preference.rowsKey != null) {
                    editor.putInt(preference.rowsKey, newRows);
                }
                editor.apply();
                // The in-memory counts are updated before notifying so listeners read the new
                // values.
                preference.columns = newColumns;
                preference.rows = newRows;
                preference.notifyCountsChanged();
            }
        }
    }
}
