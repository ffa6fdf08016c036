package com.welvelia.ons.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.welvelia.ons.R;
import com.welvelia.ons.util.events.EventBus;
import com.welvelia.ons.util.DisplayUtils;
import com.welvelia.ons.widgets.PanelPreview;

/**
 * Layout settings screen with a PanelPreview reflecting icon shape, corners and header color.
 */
public class LayoutActivity extends SettingsActivity {
    private PanelPreview panel;

    @Override
    protected void onCreate(Bundle bundle) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(bundle);
        int previewHeight = DisplayUtils.dpToPx(this, 152);
        panel = new PanelPreview(this);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(1);
            }
        });
        applyAllSettings();
        ViewGroup container = findViewById(R.id.big_title_container);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
        // A 12dp top margin, unlike the 8dp in ColorsActivity.
        params.topMargin = DisplayUtils.dpToPx(this, 12);
        container.addView(panel, params);
    }

    private void applyAllSettings() {
        updateIconShape();
        updateCornerRadius();
        ensurePrefs();
        panel.setOnlyColorsMode(false);
        panel.setShouldAutoInvalidate(true);
        updateActiveTileColor();
    }

    public void setShadeColor(final int color) {
        panel.setShadeBackgroundColor(color);
    }

    /**
     * Same header-color rule as ColorsActivity: opaque black transparency means fixed alpha 210,
     * else its alpha is reused.
     */
    public void ensurePrefs() {
        int color = prefs.getInt("panel_color", Color.WHITE);
        if (prefs.getBoolean("transparent_header", false)) {
            int transparency = prefs.getInt("panel_transparency", Color.BLACK);
            if (transparency == Color.BLACK)
                color = ColorUtils.setAlphaComponent(color, 210);
            else
                color = Color.argb(Color.alpha(transparency), Color.red(color),
                        Color.green(color), Color.blue(color));
        }
        setShadeColor(color);
    }

    public void updateCornerRadius() {
        // small_corners picks a 2dp radius instead of 24dp, converted to pixels.
        panel.setCornerRadius(DisplayUtils.dpToPx(this,
                prefs.getBoolean("small_corners", false) ? 2 : 24));
    }

    public void updateIconShape() {
        panel.setIconShape(prefs.getString("qs_icon_shape", "circle"));
    }

    public void updateActiveTileColor() {
        panel.setActiveTileColor(prefs.getInt("fg_color", 0));
    }
}
