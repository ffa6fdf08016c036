package com.welvelia.shades.widgets.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.welvelia.shades.R;

/**
 * Column and row counts stored under two keys of their own, edited in one dialog with a preview.
 * A count of -1 means the dimension is not used.
 */
public class GridPreference extends DialogPreference {
    public String columnsKey;
    public String rowsKey;
    public int columns = -1;
    public int rows = -1;
    public int minColumns;
    public int maxColumns;
    public int minRows;
    public int maxRows;
    private final int defaultColumns;
    private final int defaultRows;

    public GridPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPreference);
        columnsKey = a.getString(R.styleable.GridPreference_columnsKey);
        rowsKey = a.getString(R.styleable.GridPreference_rowsKey);
        minColumns = a.getInt(R.styleable.GridPreference_minColumns, 1);
        maxColumns = a.getInt(R.styleable.GridPreference_maxColumns, 8);
        minRows = a.getInt(R.styleable.GridPreference_minRows, 1);
        maxRows = a.getInt(R.styleable.GridPreference_maxRows, 8);
        defaultColumns = a.getInt(R.styleable.GridPreference_defaultColumns, -1);
        defaultRows = a.getInt(R.styleable.GridPreference_defaultRows, -1);
        a.recycle();
        setPersistent(false);
        setDialogLayoutResource(R.layout.preference_grid);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            columns = columnsKey == null ? -1 : prefs.getInt(columnsKey, defaultColumns);
            rows = rowsKey == null ? -1 : prefs.getInt(rowsKey, defaultRows);
        }
        updateSummary();
    }

    private void updateSummary() {
        if (columns >= 0 && rows >= 0) {
            setSummary(columns + " × " + rows);
        } else {
            setSummary(String.valueOf(Math.max(columns, rows)));
        }
    }

    /**
     * Public notifyChanged for the dialog, which stores the counts itself.
     */
    public void notifyCountsChanged() {
        updateSummary();
        notifyChanged();
    }
}
