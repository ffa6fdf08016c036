/*
 * Does one of three jobs, depending on the type of target. As a view action, target is text for a
 * TextView. For cancelAnimations, target is a SpringAnimator whose spring and fling animations are
 * ended per property. As a preference click listener, target is an AccountSettingsFragment whose
 * user id is passed to its delete-account helper.
 */
package settings;

import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.welvelia.shades.config.ViewActions;
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity;

import java.util.Set;

import account.AccountSettingsFragment;
import account.UserAccount;
import animation.AnimatedProperty;
import animation.FlingPhysicsAnimation;
import animation.SpringPhysicsAnimation;
import motion.SpringAnimator;

public final class SpringTracker implements ViewActions.Action, Preference.OnPreferenceClickListener {
    public final Object target;

    public SpringTracker(Object target) {
        this.target = target;
    }

    /**
     * Any view that is not a TextView, or a target that is not a CharSequence, makes a cast throw
     * ClassCastException.
     */
    @Override
    public final void apply(View view) {
        CharSequence text = (CharSequence) this.target;
        ((TextView)view).setText(text);
    }

    /**
     * The argument must be a Set of AnimatedProperty. Each property's spring and fling animations
     * are looked up in the animator's maps, and those that are running are ended with
     * endAnimation(true).
     */
    public final void cancelAnimations(Object valueObjects) {
        SpringAnimator animator = (SpringAnimator)target;
        Set valueObject = (Set)valueObjects;
        Set<AnimatedProperty> animatingProperties = (Set<AnimatedProperty>)valueObject;
        for (AnimatedProperty floatValueHolderMapKey : animatingProperties) {
            SpringPhysicsAnimation spring = (SpringPhysicsAnimation) animator.springAnimations.get(floatValueHolderMapKey);
            if (spring != null) {
                // The main-thread check runs only when an animation exists for the key. A call off
                // the main thread with no matching animations therefore returns without throwing.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new AndroidRuntimeException("Animations may only be canceled on the main thread");
                }
                if (spring.running) {
                    spring.endAnimation(true);
                }
            }
            // The fling is handled separately from the spring, so a property that has both gets
            // both ended.
            FlingPhysicsAnimation fling = (FlingPhysicsAnimation) animator.flingAnimations.get(floatValueHolderMapKey);
            if (fling != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new AndroidRuntimeException("Animations may only be canceled on the main thread");
                }
                if (fling.running) {
                    fling.endAnimation(true);
                }
            }
        }
    }

    /**
     * Returns true whether or not anything was done.
     */
    @Override
    public final boolean onPreferenceClick(@NonNull Preference it) {
        AccountSettingsFragment fragment = (AccountSettingsFragment) this.target;
        UserAccount user = fragment.userAccount;
        // Nothing happens unless a user account exists and has a non-null uid.
        if (user != null) {
            String uid = user.uid;
            if (uid != null) {
                PhDeleteAccountActivity.b_2 deleteAccountHelper = fragment.deleteAccountHelper;
                deleteAccountHelper.b(uid);
            }
        }
        return true;
    }

}
