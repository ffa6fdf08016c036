/*
 * On a long press, opens the permissions screen, passing whether HomeActivity already holds all
 * permissions.
 */
package app.startup;

import android.view.View;

public final class LongClickToggleListener implements View.OnLongClickListener {
    public final HomeActivity owner;

    public LongClickToggleListener(HomeActivity homeActivity) {
        this.owner = homeActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        HomeActivity activity = this.owner;
        activity.openPermissionsActivity(activity.hasAllPermissions());
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }
}
