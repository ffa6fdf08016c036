/*
 * Opens SettingsActivity with cardNumber 5 when the HomeActivity view is tapped; the sibling
 * listeners differ only in this number.
 */
package app.startup;

import android.content.Intent;
import android.view.View;

import com.welvelia.shades.activities.SettingsActivity;

public final class SettingsCardFiveListener implements View.OnClickListener {
    public final HomeActivity owner;

    public SettingsCardFiveListener(HomeActivity homeActivity) {
        this.owner = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.owner;
        activity.getClass();
        // Disabled first so repeated taps cannot start the activity twice; this listener never
        // enables it again.
        view.setEnabled(false);
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("cardNumber", 5);
        activity.startActivity(intent);
    }
}
