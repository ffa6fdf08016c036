package com.welvelia.shades.widgets.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * List preference whose dialog shows an icon next to each entry.
 */
public class ImageListPreference extends ListPreference {
    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
