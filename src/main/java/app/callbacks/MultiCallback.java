package app.callbacks;

import android.animation.ValueAnimator;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.preference.Preference;

import app.settings.ColorsFragment;
import app.settings.backup.DisplayUtils;
import app.settings.backup.ThemeUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvelia.shades.widgets.ColorAnimatorListener;
import com.welvelia.shades.widgets.ColorsTogglePreferenceGroup;

import java.io.Serializable;

/**
 * One object serves three callback interfaces. Each method casts target to the type that interface
 * needs, so the target passed in must match the role this instance is registered for, or the cast
 * throws ClassCastException.
 */
public final class MultiCallback implements OnSuccessListener, DisplayUtils.NodeCallback, Preference.c_2 {
    public final Object target;

    public MultiCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onSuccess(Object resultObj) {
        TopicSyncer result = (TopicSyncer) resultObj;
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) target;
        if (firebaseMessaging.g.b()) {
            // Nothing is scheduled when the store has no next operation.
            if (result.store.nextOperation() == null) {
                return;
            }
            // The syncing flag is read under the result's own monitor, so a sync already in
            // progress is not started a second time.
            synchronized (result) {
                if (result.syncing) {
                    return;
                }
            }
            result.scheduleSync(0L);
        }
    }

    
    @Override
    public boolean clickSwitchNode(AccessibilityNodeInfo mNode) {
        DisplayUtils obj = (DisplayUtils) target;
        // Lower-casing lets both "Switch" and "CheckBox" class names match. A node with no class
        // name matches nothing and returns false.
        String nodeName = mNode.getClassName() == null ? null : ((String) mNode.getClassName()).toLowerCase();
        if (nodeName != null && (nodeName.contains("switch") || nodeName.contains("checkbox"))) {
            // A switch that is not clickable itself is clicked through its parent.
            if (mNode.isClickable())
                DisplayUtils.click(mNode);
            else
                DisplayUtils.click(mNode.getParent());
            // clickPending is cleared only when a switch or checkbox was actually clicked.
            obj.clickPending = false;
            return true;
        }
        return false;
    }

    

    @Override
    public boolean b(Serializable value) {
        ColorsTogglePreferenceGroup mAccentGroup = (ColorsTogglePreferenceGroup) ((ColorsFragment) target).b("current_colors");
        // With no "current_colors" preference, the change is still accepted without animating.
        if (mAccentGroup == null)
            return true;
        // value must be a non-null Boolean. True animates the content from its stored height down
        // to 0, and false animates it from 0 back up.
        boolean newState = !(Boolean) value;
        if (mAccentGroup.animateChanges && mAccentGroup.contentView != null) {
            // -3 marks a height not yet measured. The first animated change stores the view's
            // current height, and later changes reuse that value.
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
            if (newState) {
                mAccentGroup.contentView.transitionToState(2131362044, true);
            } else
                mAccentGroup.contentView.transitionToState(ThemeUtils.isNightModeEnabled(mAccentGroup.c.getResources()) ? 2131362045 : color, true);
        }
        return true;
    }

    

}
