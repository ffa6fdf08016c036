/*
 * Shows a draggable edge handle over the settings screen so its vertical position can be set by
 * touch. onCreate reads the handle's look and position from default shared preferences, builds a
 * HandleView and adds it to the content container. The touch listener moves it and keeps the final
 * Y in handleY, which onDestroy writes back.
 */
package com.welvelia.shades.activities;

import a.b.k.x;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.shades.ui.widget.HandleView;

import com.welvelia.ons.R;

public class EdgeTriggerActivity extends SettingsActivity {

    public SharedPreferences preferences;

    public HandleView handleView;
    public int touchStartY;
    /**
     * Handle Y in view coordinates, with the status bar height already taken off.
     */
    public int handleY;
    public boolean handleUse;
    public int statusBarHeight;

    /**
     * The cast assumes the animator yields Integer values; requestLayout makes the new height take
     * effect.
     */
    public void updateHandleHeight(ValueAnimator valueAnimator, ValueAnimator animator) {
        int val = (int) valueAnimator.getAnimatedValue();
        handleView.getLayoutParams().height = val;
        handleView.requestLayout();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        statusBarHeight = x.Y0(getResources());
        handleUse = preferences.getBoolean("handle_use", false);
        // A missing key falls back to "end", giving RIGHT; any other stored value gives LEFT.
        int handleGravity = preferences.getString("handle_position", "end").equals("end")
                ? Gravity.RIGHT : Gravity.LEFT;
        int handleHeight = preferences.getInt("handle_height", x.q0(this, 112));
        // The stored position includes the status bar height
        handleY = preferences.getInt("handle_y",
                x.q0(this, 260)) - statusBarHeight;
        handleView = new HandleView(this);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(x.q0(this, 26), handleHeight);
        layoutParams.gravity = handleGravity;
        handleView.setLayoutParams(layoutParams);
        int color = preferences.getInt("handle_color", 0xceffffff);
        handleView.setup(null, handleGravity,
                preferences.getBoolean("handle_vibrates", true), color);
        handleView.refresh();
        handleView.setY(handleY);
        handleView.setVisibility(handleUse ? View.VISIBLE : View.GONE);
        handleView.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With handleY 400 and a touch down at raw Y 900, a move to 950 gives 450; a
                    // move to 300 gives -200, which is skipped, so the handle stays where it was.
                    int nextY = (int) (motionEvent.getRawY() - touchStartY + handleY);
                    if (nextY > 0)
                        view.setY(nextY);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // handleY changes only when a gesture ends, so each move offset is measured
                    // from the Y the gesture began at.
                    handleY = (int) view.getY();
                    break;
            }
            return true;
        });
        handleView.setTranslationZ(2);
        ((ViewGroup) findViewById(R.id.content)).addView(handleView);
    }

    @Override
    public void onDestroy() {
        // Adds the status bar height back, which onCreate subtracts on load; handleY 400 with a
        // status bar of 60 stores 460.
        preferences.edit()
                .putBoolean("handle_use", handleUse)
                .putInt("handle_y",
                        handleY + statusBarHeight)
                .apply();
        super.onDestroy();
    }
}
