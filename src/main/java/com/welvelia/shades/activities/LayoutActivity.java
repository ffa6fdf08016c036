/*
 * Shows the same panel preview as the colours screen, above the layout settings. It renders the
 * stored icon shape, corners, header colour, active-tile colour and the top-bar and footer
 * options. Unlike ColorsActivity, it reads only the non-dark colour keys and sets colours
 * directly, without animation. Tapping the preview posts 1 on the shared EventBus.
 */
package com.welvelia.shades.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.welvelia.shades.R;
import com.welvelia.ons.util.events.EventBus;
import com.welvelia.shades.widgets.PanelPreview;

import app.settings.backup.DisplayUtils;

public class LayoutActivity extends SettingsActivity {
    public PanelPreview preview;

    @Override
    protected void onCreate(Bundle bundle) {
        // prefs is assigned before super.onCreate, so it is already set during the base class's
        // creation.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(bundle);
        int previewHeight = DisplayUtils.dpToPx(this, 152);
        preview = new PanelPreview(this);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(1);
            }
        });
        // The settings are applied before the preview is added to the container.
        applyAllSettings();
        ViewGroup container = findViewById(R.id.big_title_container);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
        // The gap above the preview is 12 dp, where the colours screen uses 8 dp.
        params.topMargin = DisplayUtils.dpToPx(this, 12);
        container.addView(preview, params);
    }

    private void applyAllSettings() {
        updateIconShape();
        updateCornerRadius();
        ensurePrefs();
        preview.setOnlyColorsMode(false);
        preview.setShouldAutoInvalidate(true);
        updateActiveTileColor();
        preview.setHideTop(prefs.getBoolean("no_top_bar", false));
        preview.setHasFooterRow(prefs.getBoolean("footer_always_on", false));
    }

    public void setShadeColor(final int color) {
        preview.setShadeBackgroundColor(color);
    }

    public void ensurePrefs() {
        int color = prefs.getInt("panel_color", Color.WHITE);
        // This follows the same alpha rule as ColorsActivity.updateHeaderColor. A missing
        // transparency gives alpha 210, so the default white becomes 0xD2FFFFFF.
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
        // small_corners selects 2 dp, otherwise 24 dp, converted to pixels.
        preview.setCornerRadius(DisplayUtils.dpToPx(this,
                prefs.getBoolean("small_corners", false) ? 2 : 24));
    }

    public void updateIconShape() {
        preview.setIconShape(prefs.getString("qs_icon_shape", "circle"));
    }

    public void updateActiveTileColor() {
        // A missing fg_color gives 0, which is fully transparent.
        preview.setActiveTileColor(prefs.getInt("fg_color", 0));
    }
}
