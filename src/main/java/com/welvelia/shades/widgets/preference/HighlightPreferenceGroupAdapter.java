/*
 * Preference list adapter that flashes one row, found by key, to draw the eye to it.
 * requestHighlight finds the row's position, scrolls there and rebinds it; onBindViewHolder then
 * animates the background to a translucent accent, tags the view and schedules updateHighlight to
 * fade it back after 15 seconds. highlightApplied stops the bind-time block once a highlight has
 * been applied, and the view tag marks rows whose background must be restored.
 */
package com.welvelia.shades.widgets.preference;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.PreferenceGroup;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.shades.R;


@SuppressLint("RestrictedApi")
public final class HighlightPreferenceGroupAdapter extends PreferenceGroupAdapter {

    public final String highlightKey;
    /**
     * Resource id of the theme's selectableItemBackground, restored once a highlight ends.
     */
    public final int normalBackgroundRes;
    public final int highlightColor;
    public int highlightedPosition = -1;
    public boolean highlightApplied;
    public boolean animating;
    public boolean highlightEnabled;

    public HighlightPreferenceGroupAdapter(
            PreferenceGroup preferenceGroup, String highlightKey, boolean highlightEnabled) {
        super(preferenceGroup);
        this.highlightKey = highlightKey;
        this.highlightEnabled = highlightEnabled;

        TypedValue typedValue = new TypedValue();
        Context context = preferenceGroup.getContext();
        context.getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        normalBackgroundRes = typedValue.resourceId;

        // Accent color with its alpha replaced by 66 of 255, about 26% opacity.
        int baseColor = context.getResources().getColor(R.color.accent_device_default_light);
        int alpha = 66;
        highlightColor = ColorUtils.setAlphaComponent(baseColor, alpha);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (!highlightApplied) {
            View view = holder.itemView;

            if (position == highlightedPosition) {
                // The first bind runs the flash animation; a bind while animating is set just
                // applies the final color.
                boolean shouldAnimate = !animating;
                view.setTag(R.id.preference_highlighted, true);
                int endColor = highlightColor;
                if (shouldAnimate) {
                    animating = true;
                    ValueAnimator animator =
                            ValueAnimator.ofObject(new ArgbEvaluator(), -1, endColor);
                    animator.setDuration(200);
                    animator.addUpdateListener(
                            animation -> view.setBackgroundColor((Integer) animation.getAnimatedValue()));
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                    animator.setRepeatCount(4);
                    animator.start();
                    // After 15 seconds the row fades back, provided its tag still marks it
                    // highlighted.
                    view.postDelayed(
                            () -> updateHighlight(view, true),
                            15000);
                } else {
                    view.setBackgroundColor(endColor);
                    view.postDelayed(() -> updateHighlight(view, true), 15000);
                }
                highlightApplied = true;
            } else if (Boolean.TRUE.equals(view.getTag(R.id.preference_highlighted))) {
                updateHighlight(view, false);
            }
        }
    }

    /**
     * Finds the row of highlightKey, scrolls to it and rebinds it so it flashes once.
     */
    public final void requestHighlight(RecyclerView list) {
        // A true highlightEnabled, from the constructor or an earlier call, makes this a no-op, so
        // an adapter highlights at most once.
        if (highlightEnabled || highlightKey == null) {
            return;
        }
        // Negative when no preference in the list has that key.
        int position = getPreferenceAdapterPosition(highlightKey);
        if (position < 0) {
            return;
        }
        highlightEnabled = true;
        highlightedPosition = position;
        list.smoothScrollToPosition(position);
        notifyItemChanged(position);
    }

    /**
     * Non-animated calls reset immediately; animated calls fade the accent to white over 500 ms
     * and then restore the theme background.
     */
    public final void updateHighlight(View view, boolean animated) {
        if (!animated) {
            view.setTag(R.id.preference_highlighted, false);
            view.setBackgroundResource(normalBackgroundRes);
            return;
        }
        // Skips views already reset or rebound elsewhere, so a scheduled fade cannot run on a row
        // that is no longer highlighted.
        if (!Boolean.TRUE.equals(view.getTag(R.id.preference_highlighted))) {
            return;
        }
        view.setTag(R.id.preference_highlighted, false);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), highlightColor, -1);
        animator.setDuration(500);
        animator.addUpdateListener(
                animation -> view.setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Replaces the plain white left by the animation with the theme's
                        // touch-feedback background.
                        view.setBackgroundResource(normalBackgroundRes);
                    }
                });
        animator.start();
    }
}
