/*
 * Dialog button handler that opens SettingsActivity on card 5, scrolled to the override_stock
 * entry, and then stores -1 in showOverrideSystemCounter.
 */
package app.startup;

import android.content.DialogInterface;
import android.content.Intent;

import com.welvelia.shades.activities.SettingsActivity;

public final class OverrideSettingsListener implements DialogInterface.OnClickListener {
    public final HomeActivity owner;

    public OverrideSettingsListener(HomeActivity homeActivity) {
        this.owner = homeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeActivity activity = this.owner;
        activity.getClass();
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("cardNumber", 5);
        intent.putExtra("scrollTo", "override_stock");
        activity.startActivity(intent);
        // Writing -1 replaces the count that OverrideCounterListener increments under the same
        // key.
        activity.prefs.edit().putInt("showOverrideSystemCounter", -1).apply();
    }
}
