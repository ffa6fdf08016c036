/*
 * Does one of two jobs, depending on the type of target. As a view action, target is an Icon shown
 * in an image view. As a preference click listener, target is an AccountSettingsFragment.
 */
package settings;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.A_2;
import androidx.preference.Preference;

import com.welvelia.shades.config.Icon;
import com.welvelia.shades.config.ViewActions;
import com.welvelia.shades.widgets.CachingIconView;

import account.AccountSettingsFragment;
import account.PreferenceClickTask;
import coroutines.ScopeProvider;

public final class IconBinder implements ViewActions.Action, Preference.OnPreferenceClickListener {
    public final Object target;
    
    public IconBinder(Object target) {
        this.target = target;
    }
    
    @Override
    public final void apply(View view) {
        Icon icon = (Icon) target;
        // A CachingIconView takes the Icon directly. Any other view must be an ImageView, which
        // gets the drawable loaded from the view's context, or null when the icon is null.
        if (view instanceof CachingIconView) {
            ((CachingIconView)view).setImageIcon(icon);
        } else {
            ((ImageView)view).setImageDrawable(icon == null ? null : icon.loadDrawable(view.getContext()));
        }
    }
    
    @Override
    public final boolean onPreferenceClick(@NonNull Preference it) {
        AccountSettingsFragment fragment = (AccountSettingsFragment) this.target;
        // Passes the fragment's scope from ScopeProvider and a new PreferenceClickTask for the
        // fragment to A_2.h.
        A_2.h(ScopeProvider.getScope(fragment), null, new PreferenceClickTask(fragment, null), 3);
        // Returning true marks the click as handled.
        return true;
    }
}
