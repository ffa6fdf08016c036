/*
 * Lets the user place and style the edge handle on a live copy. It builds an EdgeTriggerView from
 * the stored handle preferences and lets it be dragged vertically. Its public setters change side,
 * colour, vibration, height and visibility in place. The dragged position and visibility are
 * written back in onDestroy, with the status-bar height added back so the stored handle_y counts
 * from the screen top.
 */
package com.welvelia.shades.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welvelia.shades.R;
import com.welvelia.shades.stack.StackInterpolators;

import app.settings.backup.DisplayUtils;
import ui.trigger.EdgeTriggerView;

public class HandleConfigActivity extends SettingsActivity {
    private int statusBarOffset;
    private EdgeTriggerView handleView;
    private int touchStartY;
    private int handleY;
    private boolean handleUsed;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(bundle);
        statusBarOffset = DisplayUtils.getStatusBarHeight(this);
        handleUsed = prefs.getBoolean("handle_use", false);
        int gravity = prefs.getString("handle_position", "end").equals("end") ? Gravity.END : Gravity.START;
        int handleHeight = prefs.getInt("handle_height", DisplayUtils.dpToPx(this, 112));
        // The view sits below the status bar, so its height is subtracted here and added back in
        // onDestroy. For example, the default of 260 dp with a 24 dp status bar places the view at
        // 236 dp.
        handleY = prefs.getInt("handle_y", DisplayUtils.dpToPx(this, 260)) - statusBarOffset;
        handleView = new EdgeTriggerView(this);
        // The handle is 12 dp wide and uses the stored height in pixels, 112 dp by default.
        CoordinatorLayout.LayoutParams params =
                new CoordinatorLayout.LayoutParams(DisplayUtils.dpToPx(this, 12),
                        handleHeight);
        params.gravity = gravity;
        handleView.setLayoutParams(params);
        int handleColor = prefs.getInt("handle_color", Color.WHITE);
        handleView.setTriggerGravity(gravity);
        handleView.setShouldVibrate(prefs.getBoolean("handle_vibrates", true));
        handleView.setColor(handleColor);
        handleView.invalidate();
        handleView.setY(handleY);
        handleView.setVisibility(handleUsed ? View.VISIBLE : View.GONE);
        // drag the handle vertically and remember where it was dropped
        // The trigger view hands its touches to its target view; here the target drags the handle.
        View dragTarget = new View(this);
        handleView.setTargetView(dragTarget);
        dragTarget.setOnTouchListener((target, motionEvent) -> {
            View view = handleView;
            switch (motionEvent.getAction()) {
                // These are MotionEvent action codes: 0 is DOWN, 2 is MOVE, 1 is UP and 3 is
                // CANCEL.
                case 0:
                    // Raw screen coordinates are used because the handle moves during the drag,
                    // which would shift coordinates relative to the view.
                    touchStartY = (int) motionEvent.getRawY();
                    break;
                case 2:
                    // The offset is measured from the drag start, and handleY stays fixed until
                    // release. For example, handleY 400 and a finger moving from 900 to 850 gives
                    // 350. Moves that would reach 0 or above the top are ignored.
                    int newY = (int) (handleY + (motionEvent.getRawY() - touchStartY));
                    if (newY > 0)
                        view.setY(newY);
                    return true;
                case 3:
                case 1:
                    // Cancel falls through to up, and both commit the view's final Y as the base
                    // for the next drag and for saving.
                    handleY = (int) view.getY();
            }
            return true;
        });
        // Raising the handle on Z makes it draw above the container's other children.
        handleView.setTranslationZ(2);
        ((ViewGroup) findViewById(R.id.container)).addView(handleView);
    }

    public void setHandlePosition(String position) {
        int gravity = position.equals("end") ? Gravity.END : Gravity.START;
        ((CoordinatorLayout.LayoutParams) handleView.getLayoutParams()).gravity = gravity;
        handleView.setTriggerGravity(gravity);
        handleView.invalidate();
    }

    public void setHandleColor(final int color) {
        // A colour of 0 is ignored, so the handle keeps its current colour.
        if (color == 0)
            return;
        handleView.setColor(color);
    }

    public void setHandleVibrates(boolean vibrate) {
        handleView.setShouldVibrate(vibrate);
    }

    public void animateHandleHeight(int height) {
        // The animation starts from the measured height, which is 0 if the view has not been laid
        // out yet.
        ValueAnimator oa = ValueAnimator.ofInt(handleView.getHeight(), height);
        oa.addUpdateListener(animator -> {
            // Each frame writes the height into the layout params and requests a layout, because
            // changing the params alone does not re-measure the view.
            handleView.getLayoutParams().height = (int) oa.getAnimatedValue();
            handleView.requestLayout();
        });
        oa.setInterpolator(StackInterpolators.DEFAULT);
        oa.start();
    }

    public void ensurePrefs() {
        prefs.edit().putBoolean("handle_use", false).apply();
    }

    public void setHandleEnabled(boolean enabled) {
        // Repeated calls with the same state do nothing.
        if (handleUsed == enabled) {
            return;
        }
        handleUsed = enabled;
        handleView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        handleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Whatever the new state, the stored handle_use is written false 200 ms later; the
                // actual state is stored by onDestroy.
                prefs.edit().putBoolean("handle_use", false).apply();
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        // Position and visibility are saved only here, so a drag or toggle is stored only when the
        // activity is destroyed.
        prefs.edit().putBoolean("handle_use", handleUsed)
                .putInt("handle_y", handleY + statusBarOffset).apply();
        super.onDestroy();
    }
}
