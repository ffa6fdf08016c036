/*
 * Dialog button handler that adds one to the showOverrideSystemCounter preference on each press,
 * counting from 0 when the key is unset.
 */
package app.startup;

import android.content.DialogInterface;

public final class OverrideCounterListener implements DialogInterface.OnClickListener {
    public final HomeActivity owner;

    public OverrideCounterListener(HomeActivity homeActivity) {
        this.owner = homeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeActivity activity = this.owner;
        // Example: a stored 2 becomes 3, while the -1 written by OverrideSettingsListener becomes
        // 0.
        activity.prefs.edit().putInt("showOverrideSystemCounter", activity.prefs.getInt("showOverrideSystemCounter", 0) + 1).apply();
    }
}
