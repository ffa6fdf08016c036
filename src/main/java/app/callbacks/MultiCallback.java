/*
 * Reacts to a boolean preference change by collapsing or expanding the "current_colors" group on
 * the target fragment, using a height animation and a matching state transition, and returns true
 * in every path.
 */
package app.callbacks;

import android.animation.ValueAnimator;

import androidx.preference.Preference;

import app.settings.ColorsFragment;
import app.settings.backup.DisplayUtils;

import com.welvelia.shades.widgets.ColorAnimatorListener;
import com.welvelia.shades.widgets.ColorsTogglePreferenceGroup;

import java.io.Serializable;

/**
 * Change listener of the "auto_dark_mode" switch on the Colors screen; target is the
 * ColorsFragment.
 */
public final class MultiCallback implements Preference.OnPreferenceChangeListener {
    public final Object target;

    public MultiCallback(Object target) {
        this.target = target;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return b((Serializable) newValue);
    }

    public boolean b(Serializable value) {
        ColorsTogglePreferenceGroup mAccentGroup = (ColorsTogglePreferenceGroup) ((ColorsFragment) target).findPreference("current_colors");
        // With no such group there is nothing to animate, but the change is still accepted.
        if (mAccentGroup == null)
            return true;
        // The group is hidden when the switch turns on: a value of true gives newState true, which
        // animates from the stored height down to 0.
        boolean newState = !(Boolean) value;
        if (mAccentGroup.animateChanges && mAccentGroup.contentView != null) {
            // While contentHeight is -3, the view's current height is read and cached, so this
            // collapse and later expansions use that value.
            if (mAccentGroup.contentHeight == -3) {
                mAccentGroup.contentHeight = mAccentGroup.contentView.getHeight();
            }
            ValueAnimator valueAnimator;
            if (newState) {
                valueAnimator = ValueAnimator.ofInt(mAccentGroup.contentHeight, 0);
            } else {
                valueAnimator = ValueAnimator.ofInt(0, mAccentGroup.contentHeight);
            }
            valueAnimator.addUpdateListener(new ColorAnimatorListener(mAccentGroup));
            valueAnimator.start();
            int color = 2131362044;
            // Collapsing always uses the first state id; expanding picks the second id only while
            // night mode is enabled.
            if (newState) {
                mAccentGroup.contentView.transitionToState(2131362044, true);
            } else
                mAccentGroup.contentView.transitionToState(DisplayUtils.isNightModeEnabled(mAccentGroup.getContext().getResources()) ? 2131362045 : color, true);
        }
        return true;
    }
}
