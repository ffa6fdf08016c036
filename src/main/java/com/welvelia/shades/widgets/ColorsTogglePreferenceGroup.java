package com.welvelia.shades.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.welvelia.shades.R;

/**
 * Group of the colour preferences with a Light / Dark toggle row: the selected state shows the
 * plain keys (index 0) or the "_dark" keys (index 1). The row shows only with auto dark mode.
 */
public class ColorsTogglePreferenceGroup extends PreferenceCategory {
    public boolean animateChanges = true;
    public ContentView contentView;
    public int contentHeight = -3;
    public int selectedIndex;

    public ColorsTogglePreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_colors_toggle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
        contentView = (ContentView) holder.itemView;
        contentView.group = this;
        contentView.select(selectedIndex);
        boolean autoDark = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("auto_dark_mode", false);
        if (!autoDark && contentHeight == -3) {
            // Hidden now: keep the height it will open to.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            contentHeight = contentView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = autoDark ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        contentView.setLayoutParams(params);
        applySelection();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        applySelection();
    }

    private void applySelection() {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference pref = getPreference(i);
            String key = pref.getKey();
            if (key != null) {
                pref.setVisible(key.endsWith("_dark") == (selectedIndex == 1));
            }
        }
    }

    /**
     * The Light / Dark toggle row.
     */
    public static class ContentView extends LinearLayout {
        public ColorsTogglePreferenceGroup group;

        public ContentView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            findViewById(R.id.colors_state_light).setOnClickListener(v -> transitionToState(R.id.colors_state_light, true));
            findViewById(R.id.colors_state_dark).setOnClickListener(v -> transitionToState(R.id.colors_state_dark, true));
        }

        public void transitionToState(int stateId, boolean animate) {
            int index = stateId == R.id.colors_state_dark ? 1 : 0;
            select(index);
            if (group != null) {
                group.setSelectedIndex(index);
            }
        }

        void select(int index) {
            View light = findViewById(R.id.colors_state_light);
            View dark = findViewById(R.id.colors_state_dark);
            light.setSelected(index == 0);
            dark.setSelected(index == 1);
        }
    }
}
