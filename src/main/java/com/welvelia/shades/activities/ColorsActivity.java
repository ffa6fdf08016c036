/*
 * Shows a live panel preview above the colour settings and repaints it from stored preferences.
 * Panel, header, active-tile and notification colours are read through key(), so the "_dark"
 * variants apply in night mode with auto dark mode on. Shade and notification colour changes
 * animate from the preview's current colour, while the active-tile colour is set at once. Tapping
 * the preview posts 1 on the shared EventBus.
 */
package com.welvelia.shades.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

import com.welvelia.shades.R;
import com.welvelia.ons.util.events.EventBus;
import com.welvelia.shades.widgets.PanelPreview;

import app.settings.backup.DisplayUtils;
import app.startup.ColorUpdateListener;
import app.startup.ColorsInitRunnable;

public class ColorsActivity extends SettingsActivity {
    public PanelPreview preview;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle bundle) {
        // prefs is assigned before super.onCreate, so it is already set during the base class's
        // creation.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(bundle);
        preview = new PanelPreview(this);
        // Runs at once on this thread rather than being posted, after the preview has been
        // created.
        new ColorsInitRunnable(this).run();
    }

    public void initColorViews() {
        applyAllSettings();
    }

    public void initPreview() {
        // The preview fills the width, is 152 dp tall and sits 8 dp below the container's earlier
        // content.
        int previewHeight = DisplayUtils.dpToPx(this, 152);
        ViewGroup container = findViewById(R.id.big_title_container);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
        params.topMargin = DisplayUtils.dpToPx(this, 8);
        container.addView(preview, params);
    }

    public void initListeners() {
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CreateShortcut posts the same value when it is launched with any action other
                // than shortcut creation.
                EventBus.getInstance().post(1);
            }
        });
    }

    /**
     * The colour keys edited for the current mode: the "_dark" ones when auto dark mode is on
     * and the night theme is active.
     */
    private String key(String key) {
        boolean dark = prefs.getBoolean("auto_dark_mode", false)
                && DisplayUtils.isNightModeEnabled(getResources());
        return dark ? key + "_dark" : key;
    }

    public void updateForegroundColor() {
        updateActiveTileColor();
    }

    public void updatePanelColor() {
        updateHeaderColor();
    }

    private void applyAllSettings() {
        preview.setIconShape(prefs.getString("qs_icon_shape", "circle"));
        preview.setCornerRadius(DisplayUtils.dpToPx(this,
                prefs.getBoolean("small_corners", false) ? 2 : 24));
        updateHeaderColor();
        updateActiveTileColor();
        preview.setShouldAutoInvalidate(true);
        animateNotificationColor();
    }

    public void animateShadeColor(final int color) {
        int currColor = preview.getShadeBackgroundColor();
        // ArgbEvaluator interpolates each ARGB channel separately, from the preview's current
        // shade colour to the target.
        ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(), currColor, color);
        animation.addUpdateListener(
                animator -> preview.setShadeBackgroundColor((Integer) animator.getAnimatedValue()));
        animation.setInterpolator(new DecelerateInterpolator(0.4f));
        // The colour waits 340 ms, then eases out; a factor of 0.4 decelerates more gently than
        // the default of 1.
        animation.setStartDelay(340);
        // When the current colour is 1 or opaque black, end() jumps straight to the target, so the
        // listener applies the final colour without a visible fade.
        if (currColor != 1 && currColor != Color.BLACK)
            animation.start();
        else
            animation.end();
    }

    public void ensurePrefs() {
        // Unlike updateHeaderColor, this ignores transparent_header and animates to the stored
        // panel colour as it is.
        animateShadeColor(prefs.getInt(key("panel_color"), Color.WHITE));
    }

    public void updateHeaderColor() {
        int color = prefs.getInt(key("panel_color"), Color.WHITE);
        // With transparent_header on, panel_transparency supplies only the alpha. A missing or
        // opaque-black value gives alpha 210 instead. For example, panel colour 0xFF2196F3 with
        // transparency 0x80000000 becomes 0x802196F3.
        if (prefs.getBoolean("transparent_header", false)) {
            int transparency = prefs.getInt("panel_transparency", Color.BLACK);
            if (transparency == Color.BLACK)
                color = ColorUtils.setAlphaComponent(color, 210);
            else
                color = Color.argb(Color.alpha(transparency), Color.red(color), Color.green(color),
                        Color.blue(color));
        }
        animateShadeColor(color);
    }

    public void updateActiveTileColor() {
        // A missing fg_color reads as 0, which is fully transparent.
        preview.setActiveTileColor(prefs.getInt(key("fg_color"), 0));
    }

    public void animateNotificationColor() {
        int color = prefs.getInt(key("key_notif_bg"), 0);
        // A stored pure white is removed from preferences, but the local colour stays white for
        // this pass.
        if (color == Color.WHITE)
            prefs.edit().remove(key("key_notif_bg")).apply();
        // The alpha becomes 210 of 255 and the RGB is kept, so white 0xFFFFFFFF becomes
        // 0xD2FFFFFF.
        if (prefs.getBoolean("transparent_notifications", false))
            color = ColorUtils.setAlphaComponent(color, 210);
        int currColor = preview.getNotificationsColor();
        ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(), currColor, color);
        animation.addUpdateListener(new ColorUpdateListener(this));
        animation.setInterpolator(new DecelerateInterpolator(0.4f));
        animation.setStartDelay(340);
        if (currColor != 1 && currColor != Color.BLACK)
            animation.start();
        else
            animation.end();
    }

    /**
     * Uses the same colour rules as animateNotificationColor, but sets the result at once with no
     * animation.
     */
    public void updateNotificationBackground() {
        int color = prefs.getInt(key("key_notif_bg"), 0);
        if (color == Color.WHITE)
            prefs.edit().remove(key("key_notif_bg")).apply();
        if (prefs.getBoolean("transparent_notifications", false))
            color = ColorUtils.setAlphaComponent(color, 210);
        preview.setNotificationBackgroundColor(color);
    }
}
