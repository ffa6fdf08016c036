package com.welvelia.shades.widgets.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.welvelia.shades.R;

/**
 * Background type list (color, live blur, image blur); its dialog adds the scrim and blur options.
 * A secondary preference shows the options without the changer icons.
 */
public class BackgroundTypePreference extends ListPreference {
    public boolean secondary;

    public BackgroundTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackgroundTypePreference);
        secondary = a.getBoolean(R.styleable.BackgroundTypePreference_secondary, false);
        a.recycle();
    }
}
